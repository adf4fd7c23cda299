/*
 * Reads notification data from the local SQLite database, sends it to the server through
 * GetAtendimentoUseCase and stores the call details that come back. loadAtendimentoNotificacao
 * runs the whole sequence in one coroutine on the view model's own scope. It reads and closes the
 * database, serialises the data with Gson, makes the request, then inserts the details and
 * broadcasts. Exceptions from these steps are logged, not thrown to the caller.
 */
package br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.viewmodel

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.lifecycle.ViewModel

import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.usecase.GetAtendimentoUseCase
import br.com.jalvetec.pg_promotores.rx.client.SafeResponse
import br.com.jalvetec.pg_promotores.rx.client.safeRequest
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper

import com.google.gson.Gson

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AtendimentoNotificacaoViewModel(
    private val getAtendimentoUseCase: GetAtendimentoUseCase,
    private val context: Context,
    dispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
) : ViewModel() {

    /**
     * With the default dispatcher, work runs on the IO pool, and the SupervisorJob keeps one
     * failed launch from cancelling the scope for later calls.
     */
    private var coroutineScope = CoroutineScope(dispatcher)

    fun loadAtendimentoNotificacao() {
        coroutineScope.launch {
            try {
                val login = Login().retornar(context)

                val db = SqliteDataBaseHelper.openDB(context)
                // The finally closes the database even when selectNotificacao throws; the
                // exception then reaches the outer catch.
                val dadosJson = try {
                    AtendimentoDAOHelper(db).selectNotificacao()
                } finally {
                    SqliteDataBaseHelper.closeDB(db)
                }

                // When the select returns nothing, no request is sent and nothing is stored.
                if(dadosJson.isNotEmpty()) {

                    val gson = Gson()
                    val dados = gson.toJson(dadosJson)

                    // safeRequest wraps the call in a SafeResponse; any result other than Success
                    // falls into the empty branch and is dropped.
                    val result = safeRequest {
                        getAtendimentoUseCase(login!!.codPessoa.toString(), dados)
                    }

                    when (result) {
                        is SafeResponse.Success -> {
                            val mMensagem = result.value.mMensagem
                            mMensagem?.let {
                                // Status 1 stores the new messages, then broadcasts; any other
                                // status only logs the message. A null mMensagem does neither.
                                if (it.status != 1) Log.e("ATENDIMENTO NOTIFICACAO", it.mensagem!!)
                                else {
                                    // The use block closes this second connection after every
                                    // detail is inserted.
                                    SqliteDataBaseHelper.openDB(context).use { db -> result.value.mLAtendimentoChamadoDetalhe.forEach { d -> AtendimentoDAOHelper(db).insert(d) } }
                                    sendNotification()
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }

            } catch (e: Exception) {
                LogTrace.logCatch(context, context.javaClass, e, false)
            }
            // This cancels only the launched job, not coroutineScope, so later calls can still
            // launch.
            this.cancel()
        }
    }

    /**
     * Receivers registered for mBroadCast get Data "CHAMADO" and DataValue 1.
     */
    private fun sendNotification() {
        context.sendBroadcast(
            Intent()
                .setAction(AppCompatProjeto.mBroadCast)
                .putExtra("Data", "CHAMADO")
                .putExtra("DataValue", 1)
        )
    }
}
