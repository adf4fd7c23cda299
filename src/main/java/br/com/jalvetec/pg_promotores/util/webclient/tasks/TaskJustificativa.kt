/*
 * Submits a store justification and can upload a photo with it, showing a loading dialog while it
 * works. In the background it finds the user from Login and falls back to the SQLite login table.
 * If the Efetividade has a photo, it uploads the file as multipart. Then it posts the Efetividade
 * as JSON. Each failed check throws a RuntimeException with a localized message, which the catch
 * writes into mMensagemJson. onPostExecute hides the loader and passes the result and
 * mMensagemJson to the fragment, which must implement OnCallBackJustificativa.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.content.Context
import android.os.AsyncTask

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.efetividade.fragmento.FragmentoDialogJustificativa
import br.com.jalvetec.pg_promotores.regras.model.Efetividade
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.MensagemJson
import br.com.jalvetec.pg_promotores.util.APIError
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.Loading
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client.OnCallBackJustificativa

import com.google.gson.Gson

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * mEfetividade is changed in place during doInBackground (foto, codSupervisor, imei), so the
 * caller's object sees these changes.
 */
class TaskJustificativa(mFrag: FragmentoDialogJustificativa, private val mEfetividade: Efetividade) : AsyncTask<String, Void, Boolean>() {

    private val mContext: Context?
    private val callback: OnCallBackJustificativa
    private var mMensagemAlerta: String? = null
    /**
     * Starts as a failure with status 0 and a default text, so the callback has a message even
     * when no server reply replaces it.
     */
    private var mMensagemJson: MensagemJson = MensagemJson()

    init {
        this.mContext = mFrag.getContext()
        // The cast throws ClassCastException at construction if the fragment does not implement
        // OnCallBackJustificativa.
        this.callback = mFrag as OnCallBackJustificativa
        mMensagemJson.status = 0
        mMensagemJson.mensagem = "Não foi possível justificar a loja"
    }

    override fun onPreExecute() {
        super.onPreExecute()
        Loading.hide()
        val titulo = mContext!!.resources.getString(R.string.efetividade_justificativa_enviando)
        Loading.show(mContext!!, titulo)
    }

    override fun doInBackground(vararg valores: String): Boolean? {
        try {
            Thread.sleep(200)

            val database = SqliteDataBaseHelper.openDB(mContext!!)

            /*recupera login*/

            var login: Login?

            login = Login().retornar(mContext!!)

            val mLoginDAO = LoginDAOHelper(database)
            // Reads the stored login row only when Login().retornar gives null; the database is
            // closed right after either way.
            if (login == null) {
                login = mLoginDAO.select()
            }
            SqliteDataBaseHelper.closeDB(database)

            /*enviar foto*/

            if (!mEfetividade.foto.isNullOrEmpty()) {

                val path = mEfetividade.foto
                val file = File(path)

                // A path that is not an existing regular file aborts the whole submission. The
                // _FOTO placeholder in the message is replaced with the justification text.
                if (!file.isFile) {
                    val MENSAGEM_ERRO = mContext!!.getResources().getString(R.string.erro_envio_foto)
                    val stringErro = MENSAGEM_ERRO.replace("_FOTO", "Foto: " + mEfetividade.justificativa)
                    throw RuntimeException(stringErro)
                }

                val builder: MultipartBody.Builder = MultipartBody.Builder()
                builder.setType(MultipartBody.FORM)
                builder.addFormDataPart("codRoteiro", mEfetividade.codRoteiro.toString())
                builder.addFormDataPart("data_celular", FormataData.retornaDataFormat(FormataData.Numerico))
                val absolutePath = file.getAbsolutePath()
                val name = Util.retonarNomeFoto(absolutePath)
                val type = Util.retornaMimeType(file, mContext!!)!!
                // The file goes in the files[] part under the name from Util.retonarNomeFoto. If
                // Util.retornaMimeType gives null, the !! throws and the catch reports it.
                builder.addFormDataPart("files[]", name, RequestBody.create(MediaType.parse(type), file))
                val conexao = Conexao(mContext!!)
                val endponit = EndPoint.url_enviar_fotos
                val callable = conexao.sendFile(endponit, builder.build())
                val response = callable.execute()

                if (!response.isSuccessful) {
                    val MENSAGEM_ERRO = APIError.getError(response.code(), mContext!!)
                    throw RuntimeException(MENSAGEM_ERRO)
                }

                if (response.body()!!.mMensagem == null) {
                    val MENSAGEM_ERRO = mContext!!.getResources().getString(R.string.erro_dados_gravar)
                    throw RuntimeException(MENSAGEM_ERRO)
                }

                // Only status 1 counts as an accepted upload; any other value stops before the
                // justification is sent.
                if (response.body()!!.mMensagem!!.status!! != 1) {
                    val MENSAGEM_ERRO = mContext!!.getResources().getString(R.string.erro_pesquisa_json_foto)
                    throw RuntimeException(MENSAGEM_ERRO)
                }
            }

            /*enviar justificativa*/

            val gson = Gson()

            if (mEfetividade.foto != null && mEfetividade.foto!!.length > 0) {
                // The full path is swapped for the same name that Util.retonarNomeFoto gave the
                // uploaded part, so the JSON refers to the file by that name.
                mEfetividade.foto = Util.retonarNomeFoto(mEfetividade.foto!!)
            }

            // If both login lookups gave null, this !! throws and the task reports failure through
            // the catch.
            mEfetividade.codSupervisor = login!!.codPessoa

            mEfetividade.imei = ""

            val json = gson.toJson(mEfetividade)

            val conexao = Conexao(mContext!!)
            val endponit = EndPoint.url_json_justificativa
            val callable = conexao.sendJson(endponit, json)
            val response = callable.execute()

            if (!response.isSuccessful) {
                val MENSAGEM_ERRO = APIError.getError(response.code(), mContext!!)
                throw RuntimeException(MENSAGEM_ERRO)
            }

            if (response.body()!!.mMensagem == null) {
                val MENSAGEM_ERRO = mContext!!.getResources().getString(R.string.efetividade_justificativa_erro)
                throw RuntimeException(MENSAGEM_ERRO)
            } else {
                // The server's message replaces the default, so a status other than 1 reaches the
                // callback with the server's own text and a false result.
                mMensagemJson = response.body()!!.mMensagem!!
                if (mMensagemJson?.status != null && mMensagemJson?.status == 1) {
                    return true
                }
            }

        } catch (e: Exception) {
            // The text from LogTrace.logCatch replaces the message, so the callback shows the
            // reason for whichever step failed.
            mMensagemJson?.mensagem = LogTrace.logCatch(mContext!!, javaClass, e, false)
        }

        return false
    }

    override fun onPostExecute(aBoolean: Boolean?) {
        super.onPostExecute(aBoolean)
        Loading.hide()
        // doInBackground returns only true or false on the shown paths, so aBoolean is not null
        // here.
        callback.onRetorno(aBoolean!!, mMensagemJson)
    }
}
