// Stand-in for Google Play services' GoogleApiClient (Google Play services is a program of the
// device, which no registry serves). connect() always succeeds: onConnected reaches the callbacks
// afterwards on the main thread, once per connection.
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

    private var state = DISCONNECTED

    internal val isConnected: Boolean
        get() = state == CONNECTED

    fun connect() {
        if (state != DISCONNECTED) return
        state = CONNECTING
        Handler(Looper.getMainLooper()).post {
            if (state == CONNECTING) {
                state = CONNECTED
                connectionCallbacks.forEach { it.onConnected(null) }
            }
        }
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
        private val failedListeners = ArrayList<OnConnectionFailedListener>()
        private val apis = ArrayList<Api>()

        fun addConnectionCallbacks(listener: ConnectionCallbacks): Builder {
            callbacks.add(listener)
            return this
        }

        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener): Builder {
            failedListeners.add(listener)
            return this
        }

        fun addApi(api: Api): Builder {
            apis.add(api)
            return this
        }

        fun build(): GoogleApiClient {
            check(apis.isNotEmpty()) { "must call addApi() to add at least one API" }
            return GoogleApiClient(context, ArrayList(callbacks))
        }
    }

    private companion object {
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
    }
}
