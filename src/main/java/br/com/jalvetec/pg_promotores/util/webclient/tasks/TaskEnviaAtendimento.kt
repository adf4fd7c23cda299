/*
 * Sends one AtendimentoChamado to the server and then records it locally. In doInBackground, the
 * photo named by the first detail's anexo is uploaded as a multipart form if there is one. Next,
 * the whole object is serialized with Gson and sent as dadosJson. Only after both steps succeed
 * are the header (when resposta is 0) and the detail rows inserted through AtendimentoDAOHelper.
 * Each failure becomes a RuntimeException, turned into mensagem by LogTrace and reported to the
 * callback as false.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.content.Context
import android.os.AsyncTask

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.chamado.fragmento.FragmentoDialogoChamado
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamadoDetalhe
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.APIError
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.Loading
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao

import com.google.gson.Gson

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class TaskEnviaAtendimento : AsyncTask<AtendimentoChamado, Void, Boolean>{

    var context: Context
    var callback: CallBack_Projeto
    var mensagem: String = ""
    /**
     * Holds the submitted object so that onPostExecute can hand it to the callback, on failure
     * paths as well as on success.
     */
    private var mAtendimentoRetorno: AtendimentoChamado? = null
    /**
     * Decides whether the header row is inserted after a successful send: only 0 does it, while
     * the detail rows are inserted either way.
     */
    var resposta:Int? = null

    constructor(context: Context, frag:FragmentoDialogoChamado?, resposta: Int) {
        // A non-null fragment takes precedence as the callback, otherwise the context is used;
        // whichever is chosen must implement CallBack_Projeto or the cast throws here.
        this.callback = if (frag != null) frag as CallBack_Projeto else context as CallBack_Projeto
        this.context = context
        this.resposta = resposta
    }

    override fun onPreExecute() {
        super.onPreExecute()
        Loading.hide()
        Loading.show(context, context.resources.getString(R.string.loading_enviando_dados))
    }

    override fun doInBackground(vararg params: AtendimentoChamado): Boolean {
        try {

            Thread.sleep(200)

            val mAtendimento = params[0]
            mAtendimentoRetorno = mAtendimento

            val mLogin: Login? = Login().retornar(context)
            // The database is opened before the inner try so that the finally block closes it on
            // every return or exception from the upload, the send or the inserts.
            val db = SqliteDataBaseHelper.openDB(context)
            val atendimentoDAO = AtendimentoDAOHelper(db)
            try {

            //enviando foto do chamado
            val filePath: String? = mAtendimento.mLista!![0].anexo

            // Only the first detail's attachment is considered; a null or empty path skips the
            // upload, but a path that is not a regular file aborts the whole send.
            if (!filePath.isNullOrEmpty()) {

                val file = File(filePath)
                if (file.isFile) {

                    Util.manipulaLoading(context, 0, String.format(context.resources.getString(R.string.loading_manipulacao_anexo)), 1)

                    val requestBody = MultipartBody.Builder()
                    requestBody.setType(MultipartBody.FORM)
                    requestBody.addFormDataPart("codPessoa", mLogin!!.codPessoa.toString())
                    requestBody.addFormDataPart("data_celular", FormataData.retornaDataFormat(FormataData.Numerico))
                    val refFileName = Util.retonarNomeFoto(file.absolutePath)
                    requestBody.addFormDataPart("files[]", refFileName, RequestBody.create(MediaType.parse(Util.retornaMimeType(file, context)), file))

                    // The call runs synchronously on the worker thread. The nested checks below
                    // require HTTP success, a present mMensagem and status 1, and every other case
                    // throws with its own text.
                    val respArquivo = Conexao(context).file(EndPoint.url_enviar_foto_chamado, requestBody.build()).execute()

                    if (respArquivo.isSuccessful) {
                        if (respArquivo.body()!!.mMensagem != null) {
                            if (respArquivo.body()!!.mMensagem!!.status == 1) {

                            } else {
                                throw RuntimeException(respArquivo.body()!!.mMensagem!!.mensagem)
                            }
                        } else throw RuntimeException(context.resources.getString(R.string.erro_dados))
                    } else throw RuntimeException(APIError.getError(respArquivo.code(), context))
                } else {
                    throw RuntimeException(context.resources.getString(R.string.msg_erro_anexo_enviar))
                }
            }

            //preparando lista para envio
            filePath?.let { mAtendimento.mLista!![0].anexo = Util.retonarNomeFoto(it) }
            // By now anexo holds only the photo name instead of the device path, so the JSON
            // refers to the uploaded file; this change is made on the same object the callback
            // later receives.
            val dadosJsonObrigacao = Gson().toJson(mAtendimento)

            //enviando chamado
            val resp = Conexao(context).get(EndPoint.url_envia_chamado, Util.retornaHashJson("=", String.format("dadosJson=%s", dadosJsonObrigacao))).execute()

            if (resp.isSuccessful) {
                if (resp.body()!!.mMensagem != null) {
                    if (resp.body()!!.mMensagem!!.status == 1) {

                        // insere o atendimento quando resposta for 0
                        if (resposta != null && resposta == 0){
                            atendimentoDAO.insert(mAtendimento)
                        }

                        // inserir as novas respostas
                        for (detalhe: AtendimentoChamadoDetalhe in mAtendimento.mLista!!) {
                            // Each detail is checked before it is inserted, and nothing reaches
                            // the local database unless the server accepted the whole atendimento.
                            Util.checkVariables(detalhe, "Atendimento Detalhe")
                            atendimentoDAO.insert(detalhe)
                        }

                        return true

                    } else throw RuntimeException(resp.body()!!.mMensagem!!.mensagem)
                } else throw RuntimeException(context.resources.getString(R.string.erro_dados))
            } else throw RuntimeException(APIError.getError(resp.code(), context))
            } finally {
                SqliteDataBaseHelper.closeDB(db)
            }


        } catch (e: Exception) {
            // mensagem carries the logged error text to the callback, and returning false sends
            // onPostExecute down its failure path.
            mensagem = LogTrace.logCatch(context, context.javaClass, e, false)
            return false
        }
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        Loading.hide()

        callback.onRetorno(result!!, mensagem, mAtendimentoRetorno!!)
    }

}
