/*
 * Uploads locally stored Tracker rows to the server on a background coroutine and updates each row
 * once the server confirms. enviaTracker opens the SQLite database and reads trackers through
 * TrackerDAOHelper. It serializes them with Gson and posts them through PostTrackerUseCase inside
 * safeRequest. It then either updates the rows or logs the server's message. The database handle
 * is closed in finally on every path after it was opened, including the early return when nothing
 * is pending.
 */
package br.com.jalvetec.pg_promotores.rx.tracker.viewmodel

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.lifecycle.ViewModel
import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.regras.model.Tracker
import br.com.jalvetec.pg_promotores.rx.client.SafeResponse
import br.com.jalvetec.pg_promotores.rx.client.safeRequest
import br.com.jalvetec.pg_promotores.rx.tracker.usecase.PostTrackerUseCase
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.TrackerDAOHelper
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class TrackerViewModel(
    val context: Context,
    val postTrackerUseCase: PostTrackerUseCase,
    dispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
) : ViewModel() {

    /**
     * With the default SupervisorJob, a failed launch does not cancel later calls to enviaTracker
     * on the same scope.
     */
    private val coroutineScope = CoroutineScope(dispatcher)

    fun enviaTracker() {
        coroutineScope.launch {

            var sqLiteDatabase: SQLiteDatabase? = null
            try {

                sqLiteDatabase = SqliteDataBaseHelper.openDB(context)

                val trackerDAOHelper: TrackerDAOHelper =
                    TrackerDAOHelper(sqLiteDatabase)

                var trackers: List<Tracker>?

                trackers = trackerDAOHelper.select()


                // A null result from select throws here and goes to the catch below; an empty list
                // returns before any request, and the finally block still closes the database.
                if (trackers!!.isEmpty()) {
                    /**
                     * Não existem Trackers a serem enviados.
                     */
                    return@launch
                }
                // The whole list is sent in one request, so the rows updated below are exactly the
                // ones serialized here.
                val dados = Gson().toJson(trackers)

                val dadosJsonSafeResponse: SafeResponse<DadosJson> = safeRequest {
                    postTrackerUseCase(dados)
                }

                // Rows are updated only for a Success whose message has status 1. A Success with
                // any other status only logs the message text. A failure, or a Success without a
                // message, changes nothing, so the rows stay pending for the next call.
                if (dadosJsonSafeResponse is SafeResponse.Success
                    && dadosJsonSafeResponse.value.mMensagem != null
                    && dadosJsonSafeResponse.value.mMensagem!!.status == 1
                ) {
                    // ATUALIZA DADOS ENVIADOS
                    for (tracker in trackers!!) {
                        trackerDAOHelper.update(tracker)
                    }
                    Log.e("TRACKER", "FINALIZOU TRACKER COM SUCESSO")

                } else if (dadosJsonSafeResponse is SafeResponse.Success
                    && dadosJsonSafeResponse.value.mMensagem != null
                ) {

                    Log.e("TRACKER", dadosJsonSafeResponse.value.mMensagem!!.mensagem!!)

                }

            } catch (e: Exception) {
                // Any exception from opening, reading, sending or updating is logged through
                // LogTrace, with the context's class as the origin, instead of crashing the
                // coroutine.
                LogTrace.logCatch(context, context.javaClass, e, false)
            } finally {
                // sqLiteDatabase is still null if openDB threw, so closing is skipped in that
                // case.
                if (sqLiteDatabase != null) {
                    SqliteDataBaseHelper.closeDB(sqLiteDatabase)
                }
            }
        }
    }
}
