// Stand-in for Google Maps' GoogleMap (the maps SDK comes with Google Play services, a program of the
// device, which no registry serves). It keeps what the app gives it: the markers on it, the camera
// position, control and my-location flags; it draws no tiles, so any map style applies.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {

    val uiSettings = UiSettings()

    var isMyLocationEnabled = false

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f, 0f, 0f)
        private set

    internal val markers = ArrayList<Marker>()

    fun setMapStyle(style: MapStyleOptions?): Boolean = true

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker({ markers.remove(it) }, options.position!!, options.title)
        markers.add(marker)
        return marker
    }

    fun animateCamera(update: CameraUpdate) {
        cameraPosition = update.resolve(cameraPosition)
    }
}
