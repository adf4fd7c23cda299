// Stand-in for Google Maps' LatLngBounds (the maps SDK comes with Google Play services, a program of
// the device, which no registry serves): the smallest box holding the points given to its Builder.
package com.google.android.gms.maps.model

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    class Builder {
        private var south = Double.NaN
        private var north = Double.NaN
        private var west = Double.NaN
        private var east = Double.NaN

        fun include(point: LatLng): Builder {
            if (south.isNaN()) {
                south = point.latitude
                north = point.latitude
                west = point.longitude
                east = point.longitude
            } else {
                south = minOf(south, point.latitude)
                north = maxOf(north, point.latitude)
                west = minOf(west, point.longitude)
                east = maxOf(east, point.longitude)
            }
            return this
        }

        fun build(): LatLngBounds {
            check(!south.isNaN()) { "no included points" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }
    }
}
