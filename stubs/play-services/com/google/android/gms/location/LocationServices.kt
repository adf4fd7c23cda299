// Stand-in for Google Play services' location entry points (Google Play services is a program of
// the device, which no registry serves).
package com.google.android.gms.location

import android.content.Context
import com.google.android.gms.common.api.Api

object LocationServices {

    @JvmField
    val API = Api()

    @JvmField
    val FusedLocationApi = FusedLocationProviderApi()

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
