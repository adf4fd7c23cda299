// Stand-in for Anko's doAsync/uiThread helpers, which no registry here serves (the library is
// discontinued). doAsync runs the block on a background thread; uiThread hands the receiver to its
// block on the main thread, unless the receiver has been collected meanwhile.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T> internal constructor(internal val weakRef: WeakReference<T>)

private val backgroundExecutor = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<*> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit(Runnable {
        try {
            context.task()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    })
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        Handler(Looper.getMainLooper()).post { f(ref) }
    }
    return true
}
