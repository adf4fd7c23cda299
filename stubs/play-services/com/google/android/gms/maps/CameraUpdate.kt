// Stand-in for Google Maps' CameraUpdate (the maps SDK comes with Google Play services, a program of
// the device, which no registry serves): a move of the camera, worked out against the map it is
// applied to.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val resolve: (GoogleMap) -> CameraPosition)
