// Stand-in for Google Maps' Marker (the maps SDK comes with Google Play services, a program of the
// device, which no registry serves): a marker on a GoogleMap until remove() takes it off.
package com.google.android.gms.maps.model

class Marker internal constructor(
    private val onRemove: (Marker) -> Unit,
    val position: LatLng,
    val title: String?,
    internal val icon: BitmapDescriptor?
) {
    fun remove() {
        onRemove(this)
    }
}
