/*
 * Background service that regularly calls ConfiguracaoViewModel.loadConfiguracao. On creation it
 * reads the DADOS_CONFIGURACAO setting from SQLite as the period in minutes, keeping 60 when no
 * row exists. It then schedules a Timer that fires at once and then at that fixed rate. Each Timer
 * tick posts an empty message, and toastHandler handles it on the service's thread and triggers
 * the load. onDestroy cancels the timer and clears the handler's queue.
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

import br.com.jalvetec.pg_promotores.rx.configuracao.viewmodel.ConfiguracaoViewModel
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import org.koin.android.ext.android.inject

class ServicosConfiguracao: Service(){
    /**
     * Resolved lazily by Koin, on the first tick inside the handler's try.
     */
    private val viewModelConfiguracao: ConfiguracaoViewModel by inject()
    private var timeDelay: Int? = 60
    /**
     * Set only in startService and cleared in onDestroy, so cancel is a no-op if the service never
     * started.
     */
    private var timerConfiguracao: Timer? = null
    @SuppressLint("HandlerLeak")
    private val toastHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            try{

                Log.e("DADOS_CONFIGURACAO", "CHAMOU TASK")
                viewModelConfiguracao.loadConfiguracao()

            }catch (e: Exception){
                LogTrace.logCatch(this@ServicosConfiguracao, javaClass, e, false)
            }
        }
    }
    private val TAG = "SERVER START"
    override fun onCreate() {
        super.onCreate()
        startService()
    }

    private fun startService() {
        val timer = Timer()
        timerConfiguracao = timer

        try {
            Log.i(TAG, "STARTADO")            
            val abrirBanco = SqliteDataBaseHelper.openDB(this@ServicosConfiguracao)
            val pesquisar = ConfiguracaoDAOHelper(abrirBanco)
            // A null row keeps the default. A null or non-numeric descricao throws into the catch
            // below, and no timer is scheduled. For example, "15" gives 15 * 60 * 1000 = 900,000
            // ms.
            val valor = pesquisar.select("DADOS_CONFIGURACAO")
            SqliteDataBaseHelper.closeDB(abrirBanco)

            if (valor != null) {
                // The product below is Int arithmetic, so values above 35,791 overflow before
                // toLong. Zero or a negative value makes scheduleAtFixedRate throw, and that is
                // logged too.
                timeDelay = valor.descricao!!.toInt()
            }
            //Timer inicializado/running a cada minutos, 60*1000 = 1 min
            timer.scheduleAtFixedRate(mainTask(), Date(), (timeDelay!! * 60 * 1000).toLong())
        } catch (e: Exception) {
            LogTrace.logCatch(this@ServicosConfiguracao, javaClass, e, false)
        }
    }

    override fun onDestroy() {
        timerConfiguracao?.cancel()
        timerConfiguracao = null
        // A null token removes every pending message and callback of this handler, not only what
        // 0.
        toastHandler.removeCallbacksAndMessages(null)
        super.onDestroy()        
    }

    override fun unbindService(conn: ServiceConnection) {        
        super.unbindService(conn)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private inner class mainTask : TimerTask() {
        override fun run() {
            toastHandler.sendEmptyMessage(0)
        }
    }
}
