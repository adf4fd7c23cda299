/*
 * Declares the Retrofit endpoints for ajuda custo. A GET sends codPessoa and codRota as query
 * parameters, and a POST sends a prepared body. Both are suspend functions and parse their reply
 * as DadosJson.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJson

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AjudaCustoApi {
    @GET("mobile/m_retrofit_sinc_novo/dadosJsonAjudaCusto.php")
    suspend fun getAjudaCusto(
        @Query(value = "codPessoa") codPessoa: String,
        @Query(value = "codRota") codRota: String
    ): DadosJson

    /**
     * The body goes out as given, so the caller sets its content and media type.
     */
    @POST("mobile/m_retrofit_sinc_novo/salvaAjudaCusto.php")
    suspend fun putDadosAjudaCusto(@Body dados: RequestBody): DadosJson
}
