// Stand-in for Google Play services' batch of fixes (Google Play services is a program of the
// device, which no registry serves); oldest first.
package com.google.android.gms.location

import android.location.Location

class LocationResult internal constructor(val locations: List<Location>)
