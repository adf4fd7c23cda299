// Stand-in for Google Maps' BitmapDescriptor (the maps SDK comes with Google Play services, a
// program of the device, which no registry serves): the image of a marker, which the map stand-in
// does not draw.
package com.google.android.gms.maps.model

class BitmapDescriptor internal constructor()
