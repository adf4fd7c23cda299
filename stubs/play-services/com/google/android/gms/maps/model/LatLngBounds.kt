// Stand-in for Google Maps' LatLngBounds (the maps SDK comes with Google Play services, a program of
// the device, which no registry serves): the smallest box holding the points given to its Builder.
package com.google.android.gms.maps.model

class LatLngBounds internal constructor(internal val southwest: LatLng, internal val northeast: LatLng) {

    class Builder {
        private var south = Double.MAX_VALUE
        private var north = -Double.MAX_VALUE
        private var west = Double.MAX_VALUE
        private var east = -Double.MAX_VALUE

        fun include(point: LatLng): Builder {
            south = minOf(south, point.latitude)
            north = maxOf(north, point.latitude)
            west = minOf(west, point.longitude)
            east = maxOf(east, point.longitude)
            return this
        }

        fun build(): LatLngBounds = LatLngBounds(LatLng(south, west), LatLng(north, east))
    }
}
