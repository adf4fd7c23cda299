/*
 * Runs a repeating tick on a Handler, which stops itself and the configured service once
 * Util.checkAppIsRunning reports that the app is no longer running. start posts the first message
 * immediately, and each handled message schedules the next one after interval milliseconds, until
 * stop removes the pending message. context and service must be assigned before start, since the
 * handler reads both on every tick.
 */
package br.com.jalvetec.pg_promotores.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.Log

import br.com.jalvetec.pg_promotores.regras.servicos.ServicosTimer

object CountUpTimer {
    private const val MSG = 1
    /**
     * Delay in milliseconds between ticks; at the default of 0, each tick is queued again right
     * away.
     */
    var interval: Long = 0
    private var base: Long = 0
    lateinit var context: Context
    lateinit var service: ServicosTimer

    // handles counting up
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        @SuppressLint("MissingPermission")
        override fun handleMessage(msg: Message) {
            // Locks the same object as reset, so a tick and a reset never run at the same time.
            synchronized(this@CountUpTimer) {
                try {
                    Log.e("SERVER_TIMER_CONT", "RODANDO")
                    if(!Util.checkAppIsRunning(context)) {

                        stop()
                        context.stopService(Intent(context, service::class.java))
                        return
                    }
                    val currentTime = System.currentTimeMillis()
                    onTick(currentTime)
                    sendMessageDelayed(obtainMessage(MSG), interval)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Starts the timer. [onTick] is called periodically, every [interval]
     * milliseconds.
     */
    fun start() {
        base = SystemClock.elapsedRealtime()
        handler.sendMessage(handler.obtainMessage(MSG))
    }

    /**
     * Stops the timer.
     */
    fun stop() {
        handler.removeMessages(MSG)
    }

    /**
     * Resets the count.
     */
    fun reset() {
        synchronized(this) { base = SystemClock.elapsedRealtime() }
    }

    /**
     * Called on every tick; does nothing.
     * @param elapsedTime - current time in milliseconds.
     */
    fun onTick(elapsedTime: Long) {

    }
}
