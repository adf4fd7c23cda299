// Stand-in for Google Maps' BitmapDescriptorFactory (the maps SDK comes with Google Play services, a
// program of the device, which no registry serves). It decodes app resources, so it works once a
// SupportMapFragment has been attached (as the real one needs the maps to be initialized), and
// refuses a resource that is not a bitmap.
package com.google.android.gms.maps.model

import android.content.Context
import android.graphics.BitmapFactory

object BitmapDescriptorFactory {

    internal var context: Context? = null

    @JvmStatic
    fun fromResource(resourceId: Int): BitmapDescriptor {
        val context = checkNotNull(context) { "Maps have not been initialized" }
        val bitmap = BitmapFactory.decodeResource(context.resources, resourceId)
            ?: throw IllegalArgumentException("Resource is not a bitmap: " + context.resources.getResourceName(resourceId))
        return BitmapDescriptor(bitmap)
    }
}
