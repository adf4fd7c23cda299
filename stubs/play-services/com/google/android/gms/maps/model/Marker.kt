// Stand-in for Google Maps' Marker (the maps SDK comes with Google Play services, a program of the
// device, which no registry serves): a marker on a GoogleMap until remove() takes it off.
package com.google.android.gms.maps.model

class Marker internal constructor(
    private val onRemove: (Marker) -> Unit,
    internal val position: LatLng,
    internal val title: String?
) {
    fun remove() {
        onRemove(this)
    }
}
