/*
 * Declares a Retrofit endpoint returning DadosJson for a route request.
 */
package br.com.jalvetec.pg_promotores.rx.roteiro.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import retrofit2.http.POST
import retrofit2.http.Query

interface RoteiroApi {

    /**
     * No request body is declared, so all four arguments travel as URL query parameters despite
     * the POST verb.
     */
    @POST("mobile/m_retrofit_sinc_novo/dadosJsonRoteiro.php")
    suspend fun getRoteiro(
        @Query("codPessoa") codPessoa: Int,
        @Query("codPerfil") codPerfil: String,
        @Query("codSubBu") codSubBu: String,
        @Query("data_celular") data_celular: String
    ): DadosJson

}
