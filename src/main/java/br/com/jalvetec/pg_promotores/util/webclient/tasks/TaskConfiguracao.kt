/*
 * Saves the user's configuration on the server in the background. When the Login has a modified
 * profile photo, the file is uploaded first as a multipart form; the whole Login is then sent as
 * JSON, and the local login record is updated only after both calls succeed. Any failure becomes
 * an exception whose logged text goes to the hosting screen through CallBack_Projeto.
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
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao

import com.google.gson.Gson

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class TaskConfiguracao(var context: Context) :
    AsyncTask<Login?, Void?, Boolean>() {
    /**
     * Stays empty on success. On failure it holds the text from LogTrace.logCatch, and
     * onPostExecute passes it on either way.
     */
    var mensagem: String = ""
    var callback: CallBack_Projeto

    init {
        // The Context passed in must implement CallBack_Projeto, or this cast throws while the
        // task is being built.
        callback = context as CallBack_Projeto
    }

    override fun onPreExecute() {
        super.onPreExecute()
        Loading.hide()
        Loading.show(context, context.resources.getString(R.string.loading_configuracao))
    }

    override fun doInBackground(vararg params: Login?): Boolean? {
        try {
            val login = params[0]

            // Envia a foto de perfil antes de salvar a configuração
            if (login?.fotoPerfil != null && !login.fotoPerfil.isNullOrEmpty() && login.modificado == 1) {
                val db = SqliteDataBaseHelper.openDB(context)
                ConfiguracaoDAOHelper(db).select("TAMANHO_FOTO")
                SqliteDataBaseHelper.closeDB(db)

                val arquivo = File(login.fotoPerfil!!)
                // The upload happens only when modificado is 1. A path that is not a regular file
                // ends the task with the erro_foto message.
                if (arquivo.isFile) {
                    val requestBody = MultipartBody.Builder()
                    requestBody.setType(MultipartBody.FORM)
                    requestBody.addFormDataPart("codPessoa", login.codPessoa.toString())
                    requestBody.addFormDataPart("files[]",
                        Util.retonarNomeFoto(arquivo.absolutePath),
                        RequestBody.create(MediaType.parse(Util.retornaMimeType(arquivo, context)),
                            arquivo))

                    // This call runs synchronously on the background thread. The upload counts as
                    // done only if the HTTP call succeeds and mMensagem has status 1; otherwise
                    // the server's own message becomes the error.
                    val response = Conexao(context).file(EndPoint.url_enviar_arquivo, requestBody.build()).execute()
                    if (!response.isSuccessful) {
                        throw RuntimeException(APIError.getError(response.code(), context))
                    } else if (response.body()!!.mMensagem == null) {
                        throw RuntimeException(context.resources.getString(R.string.erro_dados))
                    } else if (response.body()!!.mMensagem!!.status == null || response.body()!!.mMensagem!!.status != 1) {
                        throw RuntimeException(response.body()!!.mMensagem!!.mensagem)
                    }
                } else {
                    throw RuntimeException(context.resources.getString(R.string.erro_foto))
                }
            }

            // fotoPerfil is replaced by the value from Util.retonarNomeFoto, which is also the
            // uploaded file's name, so the JSON below refers to the sent file.
            if (login?.fotoPerfil != null && !login.fotoPerfil.isNullOrEmpty() && login.modificado != null && login.modificado == 1)
                login.fotoPerfil = Util.retonarNomeFoto(login.fotoPerfil!!)

            // The whole Login, including the rewritten photo value, is sent as the dadosJson
            // parameter of a GET request.
            val json = Gson().toJson(login)
            val response = Conexao(context).get(EndPoint.url_configuracao, Util.retornaHashJson("=",
                String.format("dadosJson=%s",json))
            ).execute()
            if (!response.isSuccessful) {
                throw RuntimeException(APIError.getError(response.code(), context))
            } else if (response.body()!!.mMensagem == null) {
                throw RuntimeException(context.resources.getString(R.string.erro_dados))
            } else if (response.body()!!.mMensagem!!.status == null || response.body()!!.mMensagem!!.status != 1) {
                throw RuntimeException(response.body()!!.mMensagem!!.mensagem)
            } else {
                // Local state changes only after the server confirms with status 1. The login row
                // is updated, then passed to Login().iniciar with false.
                val db = SqliteDataBaseHelper.openDB(context)
                LoginDAOHelper(db).update(login!!)
                Login().iniciar(context, login, false)
                SqliteDataBaseHelper.closeDB(db)
                return true
            }
        } catch (e: Exception) {
            // HTTP, server-status, missing-file and database errors all end here and make the
            // result false.
            mensagem = LogTrace.logCatch(context, context.javaClass, e, false)
        }
        return false
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        Loading.hide()
        // mensagem is still empty when result is true.
        callback.onRetorno(result, mensagem)
    }
}
