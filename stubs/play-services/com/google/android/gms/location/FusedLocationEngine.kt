// Part of the stand-in for Google Play services' fused location provider (Google Play services is a
// program of the device, which no registry serves): it hands on to Android's own LocationManager,
// reading the last known fixes of the gps, network and fused providers and registering a listener
// on each of them for updates.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper

internal object FusedLocationEngine {

    private val registrations = HashMap<Any, Pair<LocationManager, android.location.LocationListener>>()

    private fun manager(context: Context) =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun providers(manager: LocationManager): List<String> {
        val all = manager.allProviders
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER)
            .filter { it in all }
    }

    /** The newest of the providers' last known fixes, or null when none has one. */
    fun lastLocation(context: Context): Location? {
        val manager = manager(context)
        return providers(manager).mapNotNull { manager.getLastKnownLocation(it) }
            .maxWithOrNull(compareBy<Location>({ it.elapsedRealtimeNanos }, { it.time }))
    }

    /** Registers key for updates, replacing an earlier registration of the same key. */
    @Synchronized
    fun request(context: Context, key: Any, request: LocationRequest, looper: Looper, deliver: (Location) -> Unit) {
        remove(key)
        val manager = manager(context)
        val listener = android.location.LocationListener { deliver(it) }
        for (provider in providers(manager)) {
            manager.requestLocationUpdates(provider, request.fastestInterval, 0f, listener, looper)
        }
        registrations[key] = manager to listener
    }

    @Synchronized
    fun remove(key: Any) {
        registrations.remove(key)?.let { (manager, listener) -> manager.removeUpdates(listener) }
    }
}
