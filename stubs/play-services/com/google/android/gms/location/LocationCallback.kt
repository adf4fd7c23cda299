// Stand-in for Google Play services' fused location callback (Google Play services is a program of
// the device, which no registry serves).
package com.google.android.gms.location

open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}
