// Stand-in for Google Play services' location request (Google Play services is a program of the
// device, which no registry serves): how often fixes are wanted (interval) and accepted
// (fastestInterval), in milliseconds. Set through properties or through chained setters.
package com.google.android.gms.location

class LocationRequest {

    @set:JvmName("changeInterval")
    var interval: Long = 0L

    @set:JvmName("changeFastestInterval")
    var fastestInterval: Long = 0L

    @set:JvmName("changePriority")
    var priority: Int = PRIORITY_HIGH_ACCURACY

    fun setInterval(millis: Long): LocationRequest {
        interval = millis
        return this
    }

    fun setFastestInterval(millis: Long): LocationRequest {
        fastestInterval = millis
        return this
    }

    fun setPriority(priority: Int): LocationRequest {
        this.priority = priority
        return this
    }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}
