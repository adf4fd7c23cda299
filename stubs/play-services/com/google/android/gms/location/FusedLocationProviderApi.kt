// Stand-in for Google Play services' older fused location API reached through a GoogleApiClient
// (Google Play services is a program of the device, which no registry serves); it hands on to
// Android's LocationManager through FusedLocationEngine. A new request gets the newest fix the
// providers already know at once, as the fused provider hands a recent fix to a new request, then
// their updates.
package com.google.android.gms.location

import android.os.Looper
import com.google.android.gms.common.api.GoogleApiClient

class FusedLocationProviderApi internal constructor() {

    fun requestLocationUpdates(client: GoogleApiClient?, request: LocationRequest?, listener: LocationListener) {
        val context = client!!.context
        FusedLocationEngine.request(context, listener, request!!, Looper.myLooper() ?: Looper.getMainLooper()) {
            listener.onLocationChanged(it)
        }
        FusedLocationEngine.lastLocation(context)?.let { listener.onLocationChanged(it) }
    }

    fun removeLocationUpdates(client: GoogleApiClient?, listener: LocationListener) {
        FusedLocationEngine.remove(listener)
    }
}
