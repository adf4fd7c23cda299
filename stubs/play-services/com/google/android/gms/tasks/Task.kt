// Stand-in for Google Play services' Task (Google Play services is a program of the device, which
// no registry serves): a finished operation whose result reaches each success listener on the main
// thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<T> internal constructor(private val result: T?) {

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onSuccess(result) }
        return this
    }
}
