// Stand-in for Google Maps' CameraUpdateFactory (the maps SDK comes with Google Play services, a
// program of the device, which no registry serves). newLatLngBounds centres the camera on the
// bounds; as the map draws no tiles, it keeps the zoom it has.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object CameraUpdateFactory {

    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition) = CameraUpdate { cameraPosition }

    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { atual ->
        atual.copy(target = LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
            (bounds.southwest.longitude + bounds.northeast.longitude) / 2))
    }
}
