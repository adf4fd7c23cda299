/*
 * Tells the server that an atendimento was read. doInBackground sends the code given as the first
 * parameter together with the logged-in codPessoa, with no local database work. onPostExecute then
 * passes result and mensagem to onRetorno_2 on the context, which must implement CallBack_Projeto.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.content.Context
import android.os.AsyncTask

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.APIError
import br.com.jalvetec.pg_promotores.util.Loading
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao

class TaskEnviaAtendimentoLido : AsyncTask<Long, Void, Boolean>{

    var context: Context
    var callback: CallBack_Projeto
    var mensagem: String = ""

    constructor(context: Context) {
        this.callback = context as CallBack_Projeto
        this.context = context
    }

    override fun onPreExecute() {
        super.onPreExecute()
        Loading.hide()
        Loading.show(context, context.resources.getString(R.string.loading_enviando_dados))
    }

    override fun doInBackground(vararg params: Long?): Boolean {
        try {

            Thread.sleep(200)
            val mLogin: Login? = Login().retornar(context)

            // A null parameter is formatted as the text null. If there is no login, mLogin!!
            // throws, and the task ends as false with the logged mensagem.
            val resp = Conexao(context).get(EndPoint.url_envia_chamado_lido, Util.retornaHashJson("=",String.format("codAtendimento=%s", params[0]),String.format("codPessoa=%s",mLogin!!.codPessoa))).execute()

            if(resp.isSuccessful){
                if (resp.body()!!.mMensagem != null){
                    // Only status 1 counts as success; any other status, a missing mMensagem or an
                    // HTTP failure throws with a message that the catch block logs.
                    if(resp.body()!!.mMensagem!!.status == 1){
                        return true
                    }else
                        throw RuntimeException(resp.body()!!.mMensagem!!.mensagem)
                }else
                    throw RuntimeException(context.resources.getString(R.string.erro_dados))
            }else
                throw RuntimeException(APIError.getError(resp.code(), context))

        }catch (e: Exception){
            mensagem = LogTrace.logCatch(context,context.javaClass,e,false)
            return false
        }
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        Loading.hide()

        callback.onRetorno_2(result!!, mensagem)
    }

}
