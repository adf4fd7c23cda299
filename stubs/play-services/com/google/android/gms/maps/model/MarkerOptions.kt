// Stand-in for Google Maps' MarkerOptions (the maps SDK comes with Google Play services, a program
// of the device, which no registry serves): what a new marker looks like, set through chained calls.
package com.google.android.gms.maps.model

class MarkerOptions {

    internal var markerPosition: LatLng? = null
    internal var markerTitle: String? = null
    internal var markerIcon: BitmapDescriptor? = null

    fun position(latLng: LatLng): MarkerOptions {
        markerPosition = latLng
        return this
    }

    fun title(title: String?): MarkerOptions {
        markerTitle = title
        return this
    }

    fun icon(icon: BitmapDescriptor?): MarkerOptions {
        markerIcon = icon
        return this
    }
}
