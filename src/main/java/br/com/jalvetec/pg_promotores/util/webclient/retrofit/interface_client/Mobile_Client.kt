/*
 * Lists the POST requests the app makes to the backend. Each method takes the target in @Url,
 * which Retrofit resolves against the base URL. Replies are either parsed into DadosJson by the
 * converter or returned as a raw ResponseBody.
 */
package br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client

import br.com.jalvetec.pg_promotores.regras.model.DadosJson

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface Mobile_Client {

    @POST
    @Streaming
    fun post(@Url url: String): Call<ResponseBody>

    /**
     * Each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST
    fun post(@Url url: String,@FieldMap data: HashMap<String, String>): Call<DadosJson>

    /**
     * The RequestBody is sent as it is, with its own content type.
     */
    @POST
    fun sendFile(@Url url: String, @Body files: RequestBody): Call<DadosJson>

    @FormUrlEncoded
    @POST
    fun sendJson(@Url url: String, @Field("dadosJson") json: String): Call<DadosJson>

    /**
     * Only the file name is sent, and the file comes back as an unparsed body.
     */
    @FormUrlEncoded
    @POST
    fun downloadFileUrl(@Url url: String, @Field("nomeArquivo") nomeArquivo: String): Call<ResponseBody>

}
