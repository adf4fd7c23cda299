// Stand-in for Google Maps' BitmapDescriptorFactory (the maps SDK comes with Google Play services, a
// program of the device, which no registry serves): the marker images the app names, which the map
// stand-in does not draw.
package com.google.android.gms.maps.model

object BitmapDescriptorFactory {

    @JvmStatic
    fun fromResource(resourceId: Int): BitmapDescriptor = BitmapDescriptor()
}
