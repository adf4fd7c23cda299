/*
 * Declares a suspending Retrofit endpoint that POSTs a file name as a form field and returns the
 * raw response.
 */
package br.com.jalvetec.pg_promotores.rx.biblioteca.api

import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface BibliotecaBackgroundAPI {

    /**
     * FormUrlEncoded is needed for Field to work; the body comes back unparsed.
     */
    @FormUrlEncoded
    @POST("img/arquivos/biblioteca/download_arquivo.php")
    suspend fun getFile( @Field("nomeArquivo") arquivo:String): ResponseBody

}
