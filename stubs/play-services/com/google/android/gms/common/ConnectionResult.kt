// Stand-in for Google Play services' ConnectionResult. Google Play services is a program of the
// device, which no registry serves; the stand-in client always connects, so none is ever made.
package com.google.android.gms.common

class ConnectionResult internal constructor()
