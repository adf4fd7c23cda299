/*
 * Posts a promoter's new store list to the server on a background thread and reports the outcome
 * to the context's OnCallbackTask. Each failure becomes an exception: a missing body message, a
 * status other than 1, or an HTTP error. All of them are caught in one place, where the logged
 * text becomes the callback message. On success, the returned Efetividade rows replace the stored
 * rows for the same store and promoter inside one SQLite transaction.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.content.Context
import android.os.AsyncTask
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.Efetividade
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.APIError
import br.com.jalvetec.pg_promotores.util.Loading
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EfetividadeDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client.OnCallbackTask
import com.google.gson.Gson

/**
 * Sends the given Roteiro list as JSON for the promoter codPessoa, with the logged-in user as
 * superior and the expense section's values, then stores the Efetividade rows returned.
 */
class TaskMinhaEquipeEnvioAdicionarLojas(
    private val context: Context,
    private val codPessoa: Int?,
    private val isAjudaCusto: Int,
    private val codLojaInicio: Int,
    private val valor: String,
    private val precisaAjc: Int
) : AsyncTask<ArrayList<Roteiro>, Void, Boolean>() {

    /**
     * The cast runs at construction, so a context without OnCallbackTask fails before the task
     * starts.
     */
    private val callback: OnCallbackTask = context as OnCallbackTask
    private var mensagem: String? = null


    override fun onPreExecute() {
        super.onPreExecute()
        Loading.hide()
        Loading.show(context, context.resources.getString(R.string.loading_enviando_dados))
    }

    override fun doInBackground(vararg params: ArrayList<Roteiro>?): Boolean {
        return try {
            Thread.sleep(200)

            val lRoteiro = params[0]
            // If no stored login exists, this !! throws, and the task ends with false through the
            // catch.
            val login = Login().retornar(context)!!

            val dadosJsonString = Gson().toJson(lRoteiro)
            val response = Conexao(context)
                .get(
                    EndPoint.url_adicionar_lojas_promotor,
                    Util.retornaHashJsonRoteiro(
                        String.format("codSuperior=%1\$s", login.codPessoa),
                        String.format("codPessoa=%1\$s", codPessoa),
                        String.format("codBu=%1\$s", login.codBU),
                        String.format("codSubBu=%1\$s", login.codSubBU),
                        String.format("login=%1\$s", login.usuario),
                        String.format("codPerfil=%1\$s", login.codPerfil),
                        String.format("dadosJson=%1\$s", dadosJsonString),
                        String.format("isAjudaCusto=%1\$s", isAjudaCusto),
                        String.format("codLojaInicio=%1\$s", codLojaInicio),
                        String.format("valor=%1\$s", valor),
                        String.format("precisaAjc=%1\$s", precisaAjc)
                    )
                ).execute()

            if (response.isSuccessful) {

                // Throwing instead of returning sends every rejection through the single catch
                // below.
                if (response.body()?.mMensagem == null) throw RuntimeException(context.resources.getString(R.string.erro_dados))

                val mMensagem = response.body()?.mMensagem!!

                if (mMensagem.status == null || mMensagem.status!! != 1) throw RuntimeException(mMensagem.mensagem)

                // On success the server's own message is what the callback receives.
                mensagem = mMensagem.mensagem

                val db = SqliteDataBaseHelper.openDB(context)
                // Deletes and inserts commit together. If any step throws,
                // setTransactionSuccessful is skipped and endTransaction rolls everything back.
                db.beginTransaction()
                try {
                    // apaga e inseri Efetividade
                    val daoE = EfetividadeDAOHelper(db)
                    // All deletions finish before any insert. Two returned rows for store 5 and
                    // promoter 9 are therefore both kept, because the second pass never deletes a
                    // row inserted in this batch.
                    for (e in response.body()?.mLEfetividade!!) daoE.deletarExiste(e.codLoja, e.codPromotor)
                    var obj: Any = response.body()?.mLEfetividade!!
                    for (e in obj as ArrayList<Efetividade>) {
                        Util.checkVariables(e, "Efetividade")
                        daoE.insert(e)
                    }
                    db.setTransactionSuccessful()
                } finally {
                    // The transaction is ended before the database is closed, on both the success
                    // and the failure path.
                    db.endTransaction()
                    SqliteDataBaseHelper.closeDB(db)
                }

                true

            } else
                throw RuntimeException(APIError.getError(response.code(), context))

        } catch (ex: Exception) {
            mensagem = LogTrace.logCatch(context, context.javaClass, ex, false)
            false
        }
    }

    override fun onPostExecute(aBoolean: Boolean) {
        super.onPostExecute(aBoolean)
        Loading.hide()
        // mensagem stays null only if neither the success path nor the catch set it, so the
        // callback always gets a non-null string.
        callback.onRetorno(aBoolean, mensagem ?: "")
    }
}
