// Stand-in for Google Play services' fused location client (Google Play services is a program of
// the device, which no registry serves), handing on to Android's LocationManager through
// FusedLocationEngine. The last location is offered as lastLocation or getLastLocation().
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.tasks.Task

class FusedLocationProviderClient internal constructor(private val context: Context) {

    @get:JvmName("lastLocationTask")
    val lastLocation: Task<Location>
        get() = Task(FusedLocationEngine.lastLocation(context))

    fun getLastLocation(): Task<Location> = lastLocation

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        FusedLocationEngine.request(context, callback, request, looper ?: Looper.getMainLooper()) {
            callback.onLocationResult(LocationResult(listOf(it)))
        }
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        FusedLocationEngine.remove(callback)
    }
}
