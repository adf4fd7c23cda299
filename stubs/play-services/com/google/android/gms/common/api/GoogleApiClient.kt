// Stand-in for Google Play services' GoogleApiClient (Google Play services is a program of the
// device, which no registry serves). connect() always succeeds: onConnected reaches the callbacks
// afterwards on the main thread unless disconnect() came first, so no connection-failed listener
// is ever called.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult

class GoogleApiClient private constructor(
    internal val context: Context,
    private val connectionCallbacks: List<ConnectionCallbacks>
) {

    private var connected = false

    fun connect() {
        connected = true
        Handler(Looper.getMainLooper()).post { if (connected) connectionCallbacks.forEach { it.onConnected(null) } }
    }

    fun disconnect() {
        connected = false
    }

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    class Builder(context: Context) {
        private val context = context.applicationContext ?: context
        private val callbacks = ArrayList<ConnectionCallbacks>()

        fun addConnectionCallbacks(listener: ConnectionCallbacks): Builder {
            callbacks.add(listener)
            return this
        }

        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener): Builder = this

        fun addApi(api: Api): Builder = this

        fun build(): GoogleApiClient = GoogleApiClient(context, ArrayList(callbacks))
    }
}
