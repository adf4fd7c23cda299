/*
 * Background service that checks that the SQLite database opens and closes, then starts a Timer
 * whose task fires at once and afterwards every timeDelay minutes. Each tick runs on the Timer
 * thread and only posts an empty message to toastHandler. A Handler built with no looper argument
 * uses the thread that constructs the service, so handleMessage runs there and just logs the call.
 * onDestroy cancels the timer.
 */
package br.com.jalvetec.pg_promotores.regras.servicos

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log

import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper

import java.util.Date
import java.util.Timer
import java.util.TimerTask

class Servicos: Service(){
    /**
     * Period in minutes: 60 gives 60 * 60 * 1000 = 3,600,000 ms, so ticks are one hour apart. The
     * product is computed as Int, so it stays correct only up to 35,791 minutes.
     */
    private var timeDelay: Int? = 60
    private var timer: Timer? = null
    @SuppressLint("HandlerLeak")
    private val toastHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            try{

                Log.e("CHECKOUT", "CHAMOU TASK")                

            }catch (e: Exception){
                LogTrace.logCatch(applicationContext, applicationContext.javaClass, e, false)
            }

        }
    }
    private val TAG = "SERVER START"
    override fun onCreate() {
        super.onCreate()
        startService()
    }

    /**
     * Scheduling sits outside the try, so a database failure is logged and the timer still starts.
     */
    private fun startService() {
        val timer = Timer()
        this.timer = timer

        try {
            Log.i(TAG, "STARTADO")
            val abrirBanco = SqliteDataBaseHelper.openDB(applicationContext)
            SqliteDataBaseHelper.closeDB(abrirBanco)
        } catch (e: Exception) {
            LogTrace.logCatch(applicationContext, javaClass, e, false)
        }

        //Timer inicializado/running a cada minutos, 60*1000 = 1 min
        timer.scheduleAtFixedRate(mainTask(), Date(), (timeDelay!! * 60 * 1000).toLong())
    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    override fun unbindService(conn: ServiceConnection) {
        super.unbindService(conn)
    }

    /**
     * Returning null means clients cannot bind to this service, only start it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private inner class mainTask : TimerTask() {
        override fun run() {
            toastHandler.sendEmptyMessage(0)
        }
    }
}
