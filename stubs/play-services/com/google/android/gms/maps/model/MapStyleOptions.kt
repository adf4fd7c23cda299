// Stand-in for Google Maps' MapStyleOptions (the maps SDK comes with Google Play services, a program
// of the device, which no registry serves): the JSON text of a map style.
package com.google.android.gms.maps.model

import android.content.Context

class MapStyleOptions(internal val json: String) {

    companion object {
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions =
            context.resources.openRawResource(resourceId).bufferedReader().use { MapStyleOptions(it.readText()) }
    }
}
