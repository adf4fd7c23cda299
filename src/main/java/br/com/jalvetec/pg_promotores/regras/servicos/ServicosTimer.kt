/*
 * Service that, on creation, gives the shared CountUpTimer a 1000 ms interval, the application
 * context and this service, then starts it. On destruction it sends a broadcast to
 * SensorRestartServico and stops the timer.
 */
package br.com.jalvetec.pg_promotores.regras.servicos

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import br.com.jalvetec.pg_promotores.util.CountUpTimer
import br.com.jalvetec.pg_promotores.util.servicos.broadcast.SensorRestartServico

class ServicosTimer : Service() {
    override fun onCreate() {
        super.onCreate()
        startService()
    }

    private fun startService() {
        try {
            Log.e("SERVER_TIMER", "INICIADO")
            var tempo:Long = 1000
            CountUpTimer.interval = tempo
                CountUpTimer.context = applicationContext
            CountUpTimer.service = this
            // All three properties are assigned before start. A failure is only printed, with no
            // LogTrace entry.
            CountUpTimer.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("SERVER_TIMER", "SERVICO DESTRUIDO")
        val broadcast: Intent = Intent(this, SensorRestartServico::class.java)
        // The intent names the SensorRestartServico class, so the broadcast is explicit, and it is
        // sent before CountUpTimer.stop.
        sendBroadcast(broadcast)
        CountUpTimer.stop()
    }

    @Override
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    @Override
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With START_STICKY the system may recreate the service after its process is killed and
        // call this again with a null intent, hence the nullable parameter.
        return START_STICKY;
    }

}
