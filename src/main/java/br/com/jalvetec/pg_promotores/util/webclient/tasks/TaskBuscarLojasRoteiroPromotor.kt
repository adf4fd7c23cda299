/*
 * Fetches the stores of a promoter's route for a state, city and banner given as task parameters.
 * The loading dialog is shown before the request and hidden after it. On success it hands the
 * Roteiro list to the OnCallbackTask context; on failure it hands over false and an alert text.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.MensagemJson
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.APIError
import br.com.jalvetec.pg_promotores.util.Loading
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client.OnCallbackTask

class TaskBuscarLojasRoteiroPromotor(private val mContext: Context) : AsyncTask<Int, Void, Boolean>() {
    private var db: SQLiteDatabase? = null
    private val callback: OnCallbackTask
    private var mRoteiro: ArrayList<Roteiro>? = null
    private var mMensagem: MensagemJson? = null
    private var mMensagemAlerta: String? = null

    init {
        // The context must implement OnCallbackTask, otherwise construction throws
        // ClassCastException.
        this.callback = mContext as OnCallbackTask
    }

    override fun onPreExecute() {
        super.onPreExecute()
        Loading.show(mContext, mContext.resources.getString(R.string.lojas_sistema))
    }

    override fun doInBackground(vararg integers: Int?): Boolean {
        try {
            // Reads three parameters in the order codUf, codCidade, codBandeira. Fewer parameters
            // throws an index error, which ends in false, and a null value is formatted as the
            // text null.
            val response = Conexao(mContext).get(EndPoint.url_buscar_lojas_roteiro_promotor,
                    Util.retornaHashJsonRoteiro(
                            String.format("codUf=%s", integers[0]),
                            String.format("codCidade=%s", integers[1]),
                            String.format("codBandeira=%s", integers[2])
                    )).execute()

            if (!response.isSuccessful) {
                val error = APIError.getError(response.code(), mContext)
                throw RuntimeException(error)
            }

            // A missing body makes the !! throw NullPointerException, which is caught and reported
            // like any other failure.
            if (response.body()!!.mMensagem == null) {
                throw RuntimeException(mContext.resources.getString(R.string.erro_dados))
            }

            mMensagem = response.body()!!.mMensagem
            // This can be null if the server sent no route list, and it is passed on as it is.
            mRoteiro = response.body()!!.mLRoteiro

            // Only a status of 1 succeeds; any other status throws with the server's message.
            return if (mMensagem!!.status != null && mMensagem!!.status!! == 1) {
                true
            } else {
                throw Exception(mMensagem!!.mensagem)
            }
        } catch (e: Exception) {
            mMensagemAlerta = LogTrace.logCatch(mContext, javaClass, e, false)

        } finally {
            SqliteDataBaseHelper.closeDB(db)
        }

        // Reached only after an exception was caught.
        return false
    }

    override fun onPostExecute(aBoolean: Boolean?) {
        super.onPostExecute(aBoolean)
        Loading.hide()

        // onRetorno gets different argument types by outcome: the route list and 1 on success, or
        // false and the alert text on failure.
        if (aBoolean!!) {
            callback.onRetorno(mRoteiro, 1)
        } else {
            callback.onRetorno(aBoolean, mMensagemAlerta ?: "")
        }
    }

}
