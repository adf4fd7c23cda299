/*
 * Sends the pending notification records to the server and stores the detail rows it returns.
 * doInBackground reads the records with selectNotificacao, sends them as dadosJson with codPessoa,
 * and inserts each returned AtendimentoChamadoDetalhe. This task has no callback; a successful run
 * is announced by a broadcast in onPostExecute. onPreExecute only hides the loading dialog and
 * shows none of its own.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.content.Context
import android.content.Intent
import android.os.AsyncTask

import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamadoDetalhe
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.APIError
import br.com.jalvetec.pg_promotores.util.Loading
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao

import com.google.gson.Gson

class TaskEnviaAtendimentoNotificacao : AsyncTask<Long, Void, Boolean>{

    var context: Context
    var mensagem: String = ""

    constructor(context: Context) {
        this.context = context
    }

    override fun onPreExecute() {
        super.onPreExecute()
        Loading.hide()
    }

    override fun doInBackground(vararg params: Long?): Boolean {
        try {

            Thread.sleep(200)
            val mLogin: Login? = Login().retornar(context)

            val db = SqliteDataBaseHelper.openDB(context)
            try {
            val atendimentoDAO = AtendimentoDAOHelper(db)
            val lNotf = atendimentoDAO.selectNotificacao()

            // With nothing pending, the task ends as false before any network call, so no
            // broadcast is sent.
            if(lNotf.isNullOrEmpty()){
               return false
            }

            val dadosJson = Gson().toJson(lNotf)
            val resp = Conexao(context).get(EndPoint.url_envia_chamado_notificacao, Util.retornaHashJson("=",String.format("codPessoa=%s",mLogin!!.codPessoa),String.format("dadosJson=%s",dadosJson))).execute()

            // A missing mMensagem or a status other than 1 returns false without throwing, so
            // mensagem stays empty; only an HTTP failure reaches the catch block and gets logged.
            if(resp.isSuccessful){
                if (resp.body()!!.mMensagem != null){
                    if(resp.body()!!.mMensagem!!.status == 1){

                        // The stored rows come from the response body, not from lNotf, and they
                        // are inserted before the finally block closes the database.
                        for (mAtendimentoChamadoDetalhe: AtendimentoChamadoDetalhe in resp.body()!!.mLAtendimentoChamadoDetalhe) {
                            atendimentoDAO.insert(mAtendimentoChamadoDetalhe)
                        }

                        return true
                    }else
                        return false
                }else
                    return false
            }else
                throw RuntimeException(APIError.getError(resp.code(), context))
            } finally {
                SqliteDataBaseHelper.closeDB(db)
            }

        }catch (e: Exception){
            mensagem = LogTrace.logCatch(context,context.javaClass,e,false)
            return false
        }
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        Loading.hide()

        if(result!!)
            // Sent only when result is true, under the AppCompatProjeto.mBroadCast action, with
            // Data set to CHAMADO and DataValue set to 1.
            context.sendBroadcast(Intent().setAction(AppCompatProjeto.mBroadCast).putExtra("Data","CHAMADO").putExtra("DataValue",1))

    }

}
