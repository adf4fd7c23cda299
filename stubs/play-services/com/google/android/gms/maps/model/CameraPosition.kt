// Stand-in for Google Maps' CameraPosition (the maps SDK comes with Google Play services, a program
// of the device, which no registry serves): where the map looks, at what zoom, tilt and bearing.
package com.google.android.gms.maps.model

data class CameraPosition(internal val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float)
