/*
 * Refreshes the local ticket data from the server in the background. onPreExecute shows a loading
 * dialog. doInBackground posts the stored login's codPerfil and codPessoa, checks the reply, then
 * replaces the rows of three local tables with the lists returned. onPostExecute hides the dialog
 * and passes the result and any error text to the caller's onRetorno_2.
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
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao

class TaskAtualizaChamado(context: Context): AsyncTask<Void, Void, Boolean>() {

    var callback: CallBack_Projeto
    var context: Context
    var mensagem: String

    init {
        // The context must implement CallBack_Projeto, otherwise construction throws
        // ClassCastException.
        this.callback   = context as CallBack_Projeto
        this.context    = context
        this.mensagem   = ""
    }

    override fun onPreExecute() {
        super.onPreExecute()
        Loading.hide()
        Loading.show(this.context, context.resources.getString(R.string.login_loading_validando))
    }

    override fun doInBackground(vararg params: Void): Boolean {
        return try {
            Thread.sleep(200)

            // If no login is stored, the !! below throws, and the catch turns that into a false
            // result.
            val login = Login().retornar(context)

            val response = Conexao(this.context).get(EndPoint.url_atualiza_atendimento_chamado,
                    Util.retornaHashJson("=",
                            String.format("codPerfil=%s", login!!.codPerfil),
                            String.format("codPessoa=%s", login.codPessoa)
                    )
            ).execute()

            // A non-2xx HTTP code becomes an error message chosen by APIError from the status
            // code.
            if(!response.isSuccessful){
                throw RuntimeException(APIError.getError(response.code(), context))
            }

            if(response.body()!!.mMensagem == null){
                throw RuntimeException(context.resources.getString(R.string.erro_dados))
            }

            // Only a status of exactly 1 counts as success; a null or other status fails with the
            // server's own message.
            if((response.body()!!.mMensagem!!.status == null) || (response.body()!!.mMensagem!!.status!! != 1) ){
                throw RuntimeException(response.body()!!.mMensagem!!.mensagem)
            }

            val db = SqliteDataBaseHelper.openDB(context)
            try {
            val mLDepartamento = response.body()!!.mLDepartamento
            val mLAtendimentoChamado = response.body()!!.mLAtendimentoChamado
            val mLAtendimentoChamadoDetalhe = response.body()!!.mLAtendimentoChamadoDetalhe

            val dao = AtendimentoDAOHelper(db)
            // Every item of all three lists is checked before anything is deleted, so a bad item
            // aborts while the local tables are still intact.
            mLAtendimentoChamado.forEach { Util.checkVariables(it, "Atendimento") }
            mLAtendimentoChamadoDetalhe.forEach { Util.checkVariables(it, "Atendimento Detalhe") }
            mLDepartamento.forEach { Util.checkVariables(it, "Departamento") }
            // Each table is emptied and then refilled. If an insert throws, the deleted rows stay
            // gone and the task reports false.
            dao.deletarAtendimento()
            for (item in mLAtendimentoChamado) {
                Util.checkVariables(item, "Atendimento")
                dao.insert(item)
            }
            dao.deletarDetalhe()
            for (item_detalhe in mLAtendimentoChamadoDetalhe) {
                Util.checkVariables(item_detalhe, "Atendimento Detalhe")
                dao.insert(item_detalhe)
            }
            dao.deletarDepartamento()
            for (item2 in mLDepartamento) {
                Util.checkVariables(item2, "Departamento")
                dao.insert(item2)
            }

            } finally { SqliteDataBaseHelper.closeDB(db) }

            true
        }catch (e : Exception){
            // mensagem is set only on failure and stays empty on success.
            mensagem = LogTrace.logCatch(context, context.javaClass, e, false)
            false
        }
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        Loading.hide()
        callback.onRetorno_2(result, mensagem)
    }

}
