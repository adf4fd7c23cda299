// Stand-in for Google Maps' GoogleMap (the maps SDK comes with Google Play services, a program of the
// device, which no registry serves). It keeps what the app gives it: markers, camera position, map
// style (accepted only when its JSON parses), control and my-location flags; it draws no tiles.
package com.google.android.gms.maps

import android.util.Log
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import org.json.JSONArray
import org.json.JSONException

class GoogleMap internal constructor(private val fragment: SupportMapFragment) {

    val uiSettings = UiSettings()

    var isMyLocationEnabled = false

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f, 0f, 0f)
        private set

    private val markers = ArrayList<Marker>()
    private var mapStyle: MapStyleOptions? = null

    internal val density: Float
        get() = fragment.resources.displayMetrics.density

    /** The map view's size, or the screen's while the view is not laid out. */
    internal val widthPixels: Int
        get() = fragment.view?.width?.takeIf { it > 0 } ?: fragment.resources.displayMetrics.widthPixels

    internal val heightPixels: Int
        get() = fragment.view?.height?.takeIf { it > 0 } ?: fragment.resources.displayMetrics.heightPixels

    fun setMapStyle(style: MapStyleOptions?): Boolean {
        if (style != null) {
            try {
                JSONArray(style.json)
            } catch (e: JSONException) {
                Log.e("GoogleMap", "Map style could not be parsed", e)
                return false
            }
        }
        mapStyle = style
        return true
    }

    fun addMarker(options: MarkerOptions): Marker {
        val position = requireNotNull(options.markerPosition) { "latlng cannot be null - a position is required." }
        val marker = Marker({ markers.remove(it) }, position, options.markerTitle, options.markerIcon)
        markers.add(marker)
        return marker
    }

    fun animateCamera(update: CameraUpdate) {
        cameraPosition = update.resolve(this)
    }
}
