/*
 * Background service that regularly asks AtendimentoNotificacaoViewModel to load notifications. On
 * creation it reads the CHAMADO_NOTIFICACAO setting from SQLite as the period in minutes, or keeps
 * 60 when there is no row. It then schedules a Timer that fires at once and then at that fixed
 * rate. The Timer thread only posts a message, and toastHandler handles it on the service's thread
 * and calls the view model.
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

import br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.viewmodel.AtendimentoNotificacaoViewModel
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import org.koin.android.ext.android.inject

class ServicosChamado: Service(){
    /**
     * Koin's inject is lazy, so the view model is resolved on the first tick, inside the handler's
     * try.
     */
    private val viewModel: AtendimentoNotificacaoViewModel by inject()
    private var timeDelay: Int? = 60
    private var timer: Timer? = null
    @SuppressLint("HandlerLeak")
    private val toastHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            try{
                Log.e("ATENDIMENTO_NOTIFICACAO", "CHAMOU TASK")   
                viewModel.loadAtendimentoNotificacao()
            }catch (e: Exception){
                LogTrace.logCatch(this@ServicosChamado, javaClass, e, false)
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
        this.timer = timer

        try {
            Log.i(TAG, "STARTADO")
            val abrirBanco = SqliteDataBaseHelper.openDB(this@ServicosChamado)
            val pesquisar = ConfiguracaoDAOHelper(abrirBanco)
            // With no row the default stays. A null or non-numeric descricao throws, jumps to the
            // catch below, and no timer is scheduled. For example, "5" gives 5 * 60 * 1000 =
            // 300,000 ms.
            val valor = pesquisar.select("CHAMADO_NOTIFICACAO")
            SqliteDataBaseHelper.closeDB(abrirBanco)

            if (valor != null) {
                // The period is multiplied as Int before toLong, so values above 35,791 overflow.
                // Zero or a negative value makes scheduleAtFixedRate throw
                // IllegalArgumentException, which is also caught below.
                timeDelay = valor.descricao!!.toInt()
            }
            //Timer inicializado/running a cada minutos, 60*1000 = 1 min
            timer.scheduleAtFixedRate(mainTask(), Date(), (timeDelay!! * 60 * 1000).toLong())
        } catch (e: Exception) {
            LogTrace.logCatch(this@ServicosChamado, javaClass, e, false)
        }
    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        // Drops ticks already queued with what 0, the only code mainTask sends, so they are not
        // handled after destruction.
        toastHandler.removeMessages(0)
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
