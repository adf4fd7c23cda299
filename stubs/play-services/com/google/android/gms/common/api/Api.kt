// Stand-in for Google Play services' API token (Google Play services is a program of the device,
// which no registry serves), which a GoogleApiClient is built with.
package com.google.android.gms.common.api

class Api internal constructor()
