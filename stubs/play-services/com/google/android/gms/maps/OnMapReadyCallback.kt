// Stand-in for Google Maps' map-ready callback (the maps SDK comes with Google Play services, a
// program of the device, which no registry serves).
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
