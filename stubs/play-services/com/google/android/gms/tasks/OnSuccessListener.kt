// Stand-in for Google Play services' task success listener (Google Play services is a program of
// the device, which no registry serves).
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T?)
}
