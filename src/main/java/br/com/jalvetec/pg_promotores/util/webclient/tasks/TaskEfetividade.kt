/*
 * Downloads the Efetividade list for a login and replaces the local table with it. doInBackground
 * calls the server and checks the reply, then deletes and reinserts every row inside one SQLite
 * transaction, and keeps any failure's logged text in mMensagemAlerta. onPostExecute closes the
 * loading dialog and reports the outcome to the OnCallbackTask host.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.Efetividade
import br.com.jalvetec.pg_promotores.regras.model.MensagemJson
import br.com.jalvetec.pg_promotores.util.APIError
import br.com.jalvetec.pg_promotores.util.Loading
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EfetividadeDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client.OnCallbackTask

class TaskEfetividade(private val mContext: Context) : AsyncTask<String?, Void?, Boolean?>() {
    private val callback: OnCallbackTask
    private var mMensagem: MensagemJson? = null
    private var mEfetividade: ArrayList<Efetividade>? = null
    private var mMensagemAlerta: String? = null
    private var db : SQLiteDatabase? = null

    init {
        // The Context must implement OnCallbackTask, or this cast throws when the task is created.
        callback = mContext as OnCallbackTask
    }

    override fun onPreExecute() {
        super.onPreExecute()
        Loading.show(mContext, mContext.resources.getString(R.string.efetividade_sistema))
    }

    override fun doInBackground(vararg valores: String?): Boolean? {
        var resultado = false
        try {
            // valores[0] is sent as the login parameter, and the call runs synchronously on the
            // background thread.
            val response = Conexao(mContext).get(EndPoint.url_atualiza_efetividade, Util.retornaHashJson("=",
                String.format("login=%s",valores[0])
            )).execute()
            if (!response.isSuccessful) {
                throw RuntimeException(APIError.getError(response.code(), mContext))
            } else if (response.body()!!.mMensagem == null) {
                throw RuntimeException(mContext.resources.getString(R.string.erro_dados))
            }
            mMensagem = response.body()!!.mMensagem
            mEfetividade = response.body()!!.mLEfetividade
            // Any status other than 1 is thrown as its own number. For example, status 0 yields an
            // alert built from "0", and a null status yields "null".
            if (mMensagem!!.status != null && mMensagem!!.status == 1) {

                db = SqliteDataBaseHelper.openDB(mContext)
                // Both deletes and all inserts share this transaction. If checkVariables, an
                // insert or a null list throws, setTransactionSuccessful is skipped and
                // endTransaction rolls everything back, so the previous rows stay in place.
                db!!.beginTransaction()
                try {
                    val mDb = EfetividadeDAOHelper(db!!).also {
                        it.deletar()
                        it.deletarAll()
                    }

                    for (effetividade in mEfetividade!!) {
                        Util.checkVariables(effetividade, "Efetividade")
                        mDb.insert(effetividade)
                    }
                    db!!.setTransactionSuccessful()
                } finally {
                    db!!.endTransaction()
                }

                resultado = true
            } else {
                throw RuntimeException(mMensagem!!.status.toString())
            }
        } catch (e: Exception) {
            mMensagemAlerta = LogTrace.logCatch(mContext, javaClass, e, false)
        } finally {
            // db is still null if the failure happened before the database was opened.
            SqliteDataBaseHelper.closeDB(db)
        }
        return resultado
    }

    override fun onPostExecute(aBoolean: Boolean?) {
        super.onPostExecute(aBoolean)
        Loading.hide()
        // Success calls the no-argument onRetorno. Failure passes false with the alert text, or an
        // empty string if none was recorded.
        if (aBoolean!!) {
            callback.onRetorno()
        } else {
            callback.onRetorno(aBoolean, mMensagemAlerta ?: "")
        }
    }
}
