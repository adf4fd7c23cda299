// Stand-in for Google Play services' fused location listener (Google Play services is a program of
// the device, which no registry serves).
package com.google.android.gms.location

import android.location.Location

interface LocationListener {
    fun onLocationChanged(location: Location?)
}
