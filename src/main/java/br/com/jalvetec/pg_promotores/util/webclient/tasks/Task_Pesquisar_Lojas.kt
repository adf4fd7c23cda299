/*
 * Asks the server for Roteiro entries filtered by codBandeira, codUf, codCidade, codPessoa and
 * codSubBu, and hands them back to the FragmentoDialogoAddLoja that started it, which must
 * implement CallBack_Projeto. The request and the error logging use the application context
 * captured at construction. The loading dialog and the toast use the fragment's own context on the
 * UI thread.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.os.AsyncTask
import android.widget.Toast
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.fragmento.FragmentoDialogoAddLoja
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.APIError
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.Loading
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao

class Task_Pesquisar_Lojas(context: FragmentoDialogoAddLoja) :
    AsyncTask<Int, Void, ArrayList<Roteiro>>() {
    var context: FragmentoDialogoAddLoja = context
    var mensagem = ""
    var lista_roteiro: ArrayList<Roteiro> = arrayListOf()
    var callback: CallBack_Projeto = context as CallBack_Projeto
    /**
     * context!! throws if the fragment has no context when the task is built. Later background
     * work does not depend on the fragment's context.
     */
    private val appContext = context.context!!.applicationContext

    override fun onPreExecute() {
        super.onPreExecute()
        Loading.hide()
        Loading.show(context.context!!, context.resources.getString(R.string.login_loading_validando))
    }

    /**
     * params must hold at least five values in the order read below. A null element is written as
     * "null" in its parameter.
     */
    override fun doInBackground(vararg params: Int?): ArrayList<Roteiro> {
        try {
            Thread.sleep(200)

            val call = Conexao(appContext)
                .get(
                    EndPoint.url_pesquisar_lojas, Util.retornaHashJson(
                        "=",
                        "codBandeira=${params[0]}",
                        "codUf=${params[1]}",
                        "codCidade=${params[2]}",
                        "codPessoa=${params[3]}",
                        "codSubBu=${params[4]}",
                        "data_celular=${FormataData.retornaDataFormat(FormataData.SQLData)}"
                    )
                )

            // Request
            val response = call.execute()
            if (response.isSuccessful) {
                // A missing mMensagem throws here as a NullPointerException, which the catch
                // reports like any other error.
                if (response.body()!!.mMensagem!!.status == 1) {
                    lista_roteiro.addAll(response.body()!!.mLRoteiro)
                } else {
                    throw RuntimeException(response.body()!!.mMensagem!!.mensagem)
                }
            } else {
                val msg = APIError.getError(response.code(), appContext)
                throw RuntimeException(msg)
            }
        } catch (e: Exception) {
            mensagem = LogTrace.logCatch(appContext, context::class.java, e, false)
        }

        // On any error the list stays empty. onRetorno_Roteiro receives only the list, so
        // onPostExecute shows mensagem itself.
        return lista_roteiro
    }

    override fun onPostExecute(result: ArrayList<Roteiro>) {
        super.onPostExecute(result)

        Loading.hide()
        if (mensagem.isNotEmpty()) {
            // The toast is skipped when the fragment no longer has a context.
            context.context?.let { Toast.makeText(it, mensagem, Toast.LENGTH_LONG).show() }
        }
        // The callback runs on every outcome and receives an empty list on error.
        callback.onRetorno_Roteiro(result)
    }
}
