/*
 * Reads the last known position once from the fused location provider and caches it. Construction
 * creates the client and immediately asks for the last location. The answer arrives asynchronously
 * through a success listener, so `location` and pegarlocalizacao return null until that callback
 * fires, and also when the provider has no stored fix.
 */
package br.com.jalvetec.pg_promotores.gps

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener

class GPSTrackerNew(context: Context) {


    var location: Location? = null

    private var context: Context? = null

    private var mFusedLocationClient: FusedLocationProviderClient? = null



    init {
        try {
            this.context = context
            buildGoogleApiCliente(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    protected fun buildGoogleApiCliente(context: Context) {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        fetchLastLocation()
    }


    private fun fetchLastLocation() {
        if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context!! as Activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST_CODE)
        }

        if (mFusedLocationClient == null)
            return

        // Only the last stored fix is read and no ongoing updates are requested here, so this
        // class does not refresh the value after the first callback.
        val task = mFusedLocationClient!!.getLastLocation()
        if (task == null) return
        task.addOnSuccessListener(object : OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                this@GPSTrackerNew.location = location
            }
        })

    }



    /**
     * Returns the cached value without querying the provider again.
     */
    fun pegarlocalizacao() : Location?{
        return location
    }



    fun destruir() {
    }



    companion object {
        private val LOCATION_REQUEST_CODE = 1
    }
}
