// Stand-in for Google Maps' MarkerOptions (the maps SDK comes with Google Play services, a program
// of the device, which no registry serves): where a new marker goes and its title, set through
// chained calls; the icon is not drawn.
package com.google.android.gms.maps.model

class MarkerOptions {

    internal var position: LatLng? = null
    internal var title: String? = null

    fun position(latLng: LatLng): MarkerOptions {
        position = latLng
        return this
    }

    fun title(title: String?): MarkerOptions {
        this.title = title
        return this
    }

    fun icon(icon: BitmapDescriptor?): MarkerOptions = this
}
