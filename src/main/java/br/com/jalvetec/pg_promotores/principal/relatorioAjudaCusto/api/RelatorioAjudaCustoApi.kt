/*
 * Retrofit interface that calls the report endpoint with codPessoa and codRota as query
 * parameters; because it is a suspend function, it must be called from a coroutine.
 */
package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJsonRetornoRelatorio

import retrofit2.http.GET
import retrofit2.http.Query

interface RelatorioAjudaCustoApi {

    @GET("mobile/m_retrofit_sinc_novo/dadosJsonRelatorioAjudaCusto.php")
    suspend fun getRelatorioAjudaCusto(@Query("codPessoa") codPessoa: String?,
                                       @Query("codRota") codRota: String?): DadosJsonRetornoRelatorio

}
