/*
 * Keeps the most recent device position from the Google Play services fused location provider in
 * `location`. Construction builds a GoogleApiClient and starts connecting. Once the connection
 * callback runs, onConnected asks for updates every second at high accuracy, and each non-null fix
 * delivered to onLocationChanged replaces the stored one. Readers poll `location`, which stays
 * null until the first fix arrives. destruir and onDestroy both unregister this listener and
 * disconnect, and one of them must run to stop the updates.
 */
package br.com.jalvetec.pg_promotores.gps

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

class GPSTracker(context: Context) : Service(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {


    /**
     * Latest fix; only onLocationChanged writes it, so outside code can read it but not replace
     * it.
     */
    var location: Location? = null
        private set
    private var context: Context? = null

    private var mGClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null


    init {
        try {
            this.context = context
            // Any exception from building or connecting is printed and swallowed, which can leave
            // mGClient null; the later methods check it before use.
            buildGoogleApiCliente(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    @Synchronized
    @Throws(Exception::class)
    protected fun buildGoogleApiCliente(context: Context) {
        mGClient = GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
        // connect is asynchronous, and its outcome comes back through onConnected or
        // onConnectionFailed on this same object.
        mGClient?.connect()
    }

    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            // A null callback value is ignored, so the previous fix is kept rather than cleared.
            this.location = location
        }
    }

    override fun onConnected(bundle: Bundle?) {
        mLocationRequest = LocationRequest()

        // Both intervals are 1000 ms, so the provider delivers at most about one fix per second.
        mLocationRequest!!.interval = 1000
        mLocationRequest!!.fastestInterval = 1000
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        // Permission is requested only when neither fine nor coarse location is granted, and only
        // an activity can ask for it. In that case no updates are requested in this call.
        if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (context is Activity) ActivityCompat.requestPermissions(context as Activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST_CODE)
            return
        }
        // This instance is registered as the listener, and removeLocationUpdates must be given the
        // same instance to unregister it.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGClient,
                mLocationRequest,
                this)
    }

    /**
     * Stops location updates and disconnects the client.
     */
    fun destruir() {
        if (mGClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGClient,
                    this)
            mGClient!!.disconnect()
        }
    }

    /**
     * Reconnecting here leads to onConnected running again, which registers for updates once more.
     */
    override fun onStart(intent: Intent, startId: Int) {
        super.onStart(intent, startId)
        if (mGClient != null) {
            mGClient!!.connect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mGClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGClient,
                    this)
            mGClient!!.disconnect()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }


    companion object {
        private val LOCATION_REQUEST_CODE = 1
    }
}
