// Stand-in for Google Maps' CameraUpdateFactory (the maps SDK comes with Google Play services, a
// program of the device, which no registry serves). newLatLngBounds centres the bounds and picks
// the largest zoom at which they fit the map's size less the padding, in the Web Mercator
// projection (256 dp tiles).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.tan

object CameraUpdateFactory {

    private const val MAX_ZOOM = 21f
    private const val MAX_LATITUDE = 85.05112878

    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition) = CameraUpdate { cameraPosition }

    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { map ->
        val ySouth = mercatorY(bounds.southwest.latitude)
        val yNorth = mercatorY(bounds.northeast.latitude)
        val centre = LatLng(latitude((ySouth + yNorth) / 2), (bounds.southwest.longitude + bounds.northeast.longitude) / 2)

        val tile = 256.0 * map.density
        val width = (map.widthPixels - 2 * padding).coerceAtLeast(1)
        val height = (map.heightPixels - 2 * padding).coerceAtLeast(1)
        val lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0
        val latFraction = (yNorth - ySouth) / (2 * PI)
        val zoomX = if (lngFraction > 0) log2(width / tile / lngFraction) else MAX_ZOOM.toDouble()
        val zoomY = if (latFraction > 0) log2(height / tile / latFraction) else MAX_ZOOM.toDouble()
        val zoom = minOf(zoomX, zoomY).toFloat().coerceIn(0f, MAX_ZOOM)
        CameraPosition(centre, zoom, 0f, 0f)
    }

    private fun mercatorY(latitude: Double): Double {
        val rad = latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE) * PI / 180
        return ln(tan(PI / 4 + rad / 2))
    }

    private fun latitude(y: Double) = (2 * atan(exp(y)) - PI / 2) * 180 / PI
}
