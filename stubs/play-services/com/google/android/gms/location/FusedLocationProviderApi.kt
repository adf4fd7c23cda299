// Stand-in for Google Play services' older fused location API reached through a connected
// GoogleApiClient (Google Play services is a program of the device, which no registry serves);
// it hands on to Android's LocationManager through FusedLocationEngine.
package com.google.android.gms.location

import android.os.Looper
import com.google.android.gms.common.api.GoogleApiClient

class FusedLocationProviderApi internal constructor() {

    fun requestLocationUpdates(client: GoogleApiClient?, request: LocationRequest?, listener: LocationListener) {
        requireNotNull(client) { "GoogleApiClient must not be null" }
        requireNotNull(request) { "LocationRequest must not be null" }
        check(client.isConnected) { "GoogleApiClient is not connected yet." }
        FusedLocationEngine.request(client.context, listener, request, Looper.myLooper() ?: Looper.getMainLooper()) {
            listener.onLocationChanged(it)
        }
    }

    fun removeLocationUpdates(client: GoogleApiClient?, listener: LocationListener) {
        requireNotNull(client) { "GoogleApiClient must not be null" }
        FusedLocationEngine.remove(listener)
    }
}
