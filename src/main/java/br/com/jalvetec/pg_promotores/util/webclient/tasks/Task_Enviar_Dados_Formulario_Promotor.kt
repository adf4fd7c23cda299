/*
 * Uploads every photo linked to one promoter form and then sends the form's answers as JSON,
 * reporting the outcome to the screen that started it. onPreExecute shows a loading dialog on the
 * UI thread. doInBackground does the database reads and the blocking network calls. onPostExecute
 * hides the dialog and passes the boolean result and mensagem to callback.onRetorno_3. Any
 * exception in doInBackground is turned into mensagem by LogTrace and gives false.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.content.Context
import android.os.AsyncTask
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.APIError
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.Loading
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SupportImagem
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EnvioFotoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.FormularioPromotorDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.PesquisaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.PesquisaJsonDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao
import com.google.gson.Gson
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class Task_Enviar_Dados_Formulario_Promotor(context: Context) : AsyncTask<Int, Void, Boolean>() {
    var context: Context = context
    var mensagem = ""
    /**
     * The cast runs in the constructor, so a context that does not implement CallBack_Projeto
     * throws ClassCastException before execute is ever called.
     */
    var callback: CallBack_Projeto = context as CallBack_Projeto

    override fun onPreExecute() {
        super.onPreExecute()
        Loading.hide()
        Loading.show(context, context.resources.getString(R.string.loading_enviando_dados))
    }

    /**
     * Only params[0] is read, as the key for selectPesquisaFormularioPromotor; a null first
     * element throws. Photos go up first, and any failure aborts the rest, so the JSON is never
     * sent for a partly uploaded form.
     */
    override fun doInBackground(vararg params: Int?): Boolean {
        try {
            Thread.sleep(200)

            val login = Login().retornar(context)!!
            val database = SqliteDataBaseHelper.openDB(context)
            // This finally closes the database on every exit, both after return true and when an
            // exception propagates to the outer catch.
            try {
            val configuracaoDaoHelper = ConfiguracaoDAOHelper(database)
            val pesquisaDaoHelper = PesquisaDAOHelper(database)
            // A missing pesquisa is reported to the user as erro_dados through the outer catch.
            val pesquisa = pesquisaDaoHelper.selectPesquisaFormularioPromotor(params[0]!!)
                ?: throw RuntimeException(context.resources.getString(R.string.erro_dados))
            // The default size is 640 by 480. A TAMANHO_FOTO row such as "800X600" is lowercased
            // to "800x600" and split into ["800","600"].
            var list_tam_foto = "640x480".split("x").toTypedArray()
            val configuracao = configuracaoDaoHelper.select("TAMANHO_FOTO")
            if (configuracao != null) {
                // A value that does not split into two integers makes the index or toInt reads
                // below throw, which ends the task with false.
                list_tam_foto = configuracao.descricao!!.lowercase().split("x").toTypedArray()
            }
            val dao = EnvioFotoDAOHelper(database)
            // When no photos are linked to pesquisa.id, the loop is skipped and only the JSON is
            // sent.
            var list = dao.selectFormularioPromotor(pesquisa.id!!)
            if (list.isNullOrEmpty().not()) {
                // index counts accepted uploads from 1. The second of five photos therefore shows
                // 2 and 5 in loading_manipulacao_foto.
                var index = 1
                for (modelo in list) {
                    val file = File(modelo.pathFoto)
                    // A recorded path that is not an existing file aborts the whole send with
                    // msg_erro_anexo_enviar; it is not skipped.
                    if (file.isFile) {
                        // Each photo goes in its own multipart request. For example, codPessoa 42
                        // gives codRoteiro "formulario_42".
                        val requestBody = MultipartBody.Builder()
                        requestBody.setType(MultipartBody.FORM)
                        requestBody.addFormDataPart(
                            "codRoteiro",
                            String.format("%s_%s", "formulario", pesquisa.codPessoa)
                        )
                        requestBody.addFormDataPart(
                            "data_celular",
                            FormataData.retornaDataFormat(FormataData.Numerico)
                        )
                        requestBody.addFormDataPart(
                            "files[]",
                            Util.retonarNomeFoto(file.absolutePath),
                            RequestBody.create(
                                MediaType.parse(Util.retornaMimeType(file, context)),
                                SupportImagem.ajustOrientationFile(
                                    file,
                                    list_tam_foto[0].toInt(),
                                    list_tam_foto[1].toInt()
                                )
                            )
                        )

                        val call =
                            Conexao(context).file(EndPoint.url_enviar_fotos, requestBody.build())
                        // execute() blocks until the server answers, which is why this runs in
                        // doInBackground.
                        val response = call.execute()
                        if (response.isSuccessful) {
                            // A successful HTTP status with no mMensagem is still treated as a
                            // data error.
                            if (response.body()!!.mMensagem == null) {
                                throw RuntimeException(context.resources.getString(R.string.erro_dados))
                            }

                            if (response.body()!!.mMensagem!!.status == 1) {
                                Util.manipulaLoading(
                                    context,
                                    0,
                                    String.format(
                                        context.resources.getString(R.string.loading_manipulacao_foto),
                                        "$index",
                                        "${list.size}"
                                    ), 1
                                )
                                Util.manipulaLoading(context, index, "", 2)
                                index++

                                val dao_update = EnvioFotoDAOHelper(database)
                                // The photo row is updated only after status 1, so a rejected
                                // upload leaves it unchanged.
                                dao_update.update(modelo)
                            } else {
                                // Any status other than 1 carries the server's own text through
                                // the catch into mensagem.
                                throw RuntimeException(response.body()!!.mMensagem!!.mensagem)
                            }
                        } else {
                            // APIError turns the HTTP code into the message shown to the user.
                            val msg = APIError.getError(response.code(), context)
                            throw RuntimeException(msg)
                        }
                    } else {
                        throw RuntimeException(context.resources.getString(R.string.msg_erro_anexo_enviar))
                    }
                }
            }

            val daoPesquisaJson = PesquisaJsonDAOHelper(database)
            // A null result is force-unwrapped below when building codRoteiro, so it ends as a
            // caught failure.
            val pesquisaJson = daoPesquisaJson.selectPesquisaFormularioPromotor(pesquisa.id!!, context)

            val json = Gson().toJson(pesquisaJson)
            val responseAppServices =
                Conexao(context).get(
                    EndPoint.url_salva_dados_formulario_promotor,
                    Util.retornaHashJson(
                        "=",
                        "dadosJson=$json",
                        "codRoteiro=${pesquisaJson!!.codRoteiro}",
                        "codPessoa=${login.codPessoa}"
                    )
                ).execute()
            if (responseAppServices.isSuccessful) {
                if (responseAppServices.body()!!.mMensagem == null) {
                    throw RuntimeException(context.resources.getString(R.string.erro_dados))
                }

                if (responseAppServices.body()!!.mMensagem!!.status == 1) {
                    // Sucesso no envio

                    mensagem = "${responseAppServices.body()!!.mMensagem!!.mensagem}"

                    val daoFormulario = FormularioPromotorDAOHelper(database)
                    // The form is updated only after every photo and the JSON have been accepted.
                    daoFormulario.updateFormulario(pesquisa.id!!)
                } else {
                    throw RuntimeException(responseAppServices.body()!!.mMensagem!!.mensagem)
                }
            } else {
                val msg = APIError.getError(responseAppServices.code(), context)
                throw RuntimeException(msg)
            }

            return true
            } finally {
                SqliteDataBaseHelper.closeDB(database)
            }
        } catch (e: Exception) {
            // Every exception, including those thrown on purpose above, ends up here as the text
            // for the callback, and the method then returns false.
            mensagem = LogTrace.logCatch(context, context::class.java, e, false)
        }

        return false
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)

        Loading.hide()
        callback.onRetorno_3(result, mensagem)
    }
}
