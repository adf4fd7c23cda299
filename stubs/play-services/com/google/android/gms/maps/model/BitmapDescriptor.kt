// Stand-in for Google Maps' BitmapDescriptor (the maps SDK comes with Google Play services, a
// program of the device, which no registry serves): the image of a marker.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(internal val bitmap: Bitmap)
