// Stand-in for Google Maps' MapStyleOptions (the maps SDK comes with Google Play services, a program
// of the device, which no registry serves): a map style read from a raw resource, which the map
// stand-in, drawing no tiles, does not apply.
package com.google.android.gms.maps.model

import android.content.Context

class MapStyleOptions(json: String) {

    companion object {
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions =
            context.resources.openRawResource(resourceId).bufferedReader().use { MapStyleOptions(it.readText()) }
    }
}
