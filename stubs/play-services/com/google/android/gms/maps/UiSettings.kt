// Stand-in for Google Maps' UiSettings (the maps SDK comes with Google Play services, a program of
// the device, which no registry serves): which map controls are shown.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isCompassEnabled = true
    var isMyLocationButtonEnabled = true
    var isMapToolbarEnabled = true
}
