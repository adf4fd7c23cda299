/*
 * Builds Retrofit calls against the Mobile_Client service for the app's requests. Each method asks
 * the inherited getClient for the service at EndPoint.url and returns a Call that has not run yet;
 * the caller must execute or enqueue it. The cached Retrofit belongs to each instance, so every
 * new Conexao builds its own on its first call.
 */
package br.com.jalvetec.pg_promotores.util.webclient.retrofit

import android.content.Context

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client.Mobile_Client

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

class Conexao(val context: Context) : Retrofit_Client() {

    /**
     * Posts data as form-encoded fields to url and parses the reply as DadosJson.
     */
    operator fun get(url: String, data: HashMap<String, String>): Call<DadosJson> {
        val mConexao = getClient(EndPoint.url, Mobile_Client::class.java) as Mobile_Client
        return mConexao.post(url, data)
    }

    /**
     * Posts with no body and returns the raw streamed reply, without parsing it.
     */
    operator fun get(url: String): Call<ResponseBody> {
        val mConexao = getClient(EndPoint.url, Mobile_Client::class.java) as Mobile_Client
        return mConexao.post(url)
    }

    fun file(url: String, body: RequestBody): Call<DadosJson> {
        val mConexao = getClient(EndPoint.url, Mobile_Client::class.java) as Mobile_Client
        return mConexao.sendFile(url ,body)
    }

    /**
     * Posts nome_arquivo as a form field and returns the file bytes as a raw body.
     */
    fun download(url: String, nome_arquivo: String): Call<ResponseBody> {
        val mConexao = getClient(EndPoint.url, Mobile_Client::class.java) as Mobile_Client
        return mConexao.downloadFileUrl(url, nome_arquivo)
    }

    @Throws(Exception::class)
    fun sendFile(url: String?, body: RequestBody?): Call<DadosJson> {
        val mConexao = getClient(EndPoint.url, Mobile_Client::class.java) as Mobile_Client
        return mConexao.sendFile(url!! ,body!!)
    }

    @Throws(Exception::class)
    fun sendJson(url: String, json: String): Call<DadosJson> {
        val mConexao = getClient(EndPoint.url, Mobile_Client::class.java) as Mobile_Client
        return mConexao.sendJson(url ,json)
    }


}
