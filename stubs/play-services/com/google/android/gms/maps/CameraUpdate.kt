// Stand-in for Google Maps' CameraUpdate (the maps SDK comes with Google Play services, a program of
// the device, which no registry serves): a move of the camera from where it is.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val resolve: (CameraPosition) -> CameraPosition)
