/*
 * Declares the Retrofit call that sends push data as JSON.
 */
package br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client

import br.com.jalvetec.pg_promotores.regras.model.Push

import com.google.gson.JsonElement

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface MobileClientPush {

    /**
     * Gson serializes the Push object as the request body, and the untyped JsonElement reply is
     * left for the caller to read.
     */
    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("chat.php")
    fun getPush(@Body body: Push): Call<JsonElement>
}
