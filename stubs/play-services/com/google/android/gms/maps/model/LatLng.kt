// Stand-in for Google Maps' LatLng (the maps SDK comes with Google Play services, a program of the
// device, which no registry serves): a point in degrees.
package com.google.android.gms.maps.model

data class LatLng(internal val latitude: Double, internal val longitude: Double)
