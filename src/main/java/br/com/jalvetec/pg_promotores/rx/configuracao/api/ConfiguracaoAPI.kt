/*
 * Declares two suspend Retrofit POST endpoints, one fetching configuration and one uploading a
 * file, each parsing its JSON reply into DadosJson.
 */
package br.com.jalvetec.pg_promotores.rx.configuracao.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface ConfiguracaoAPI {

    /**
     * The person and profile codes travel in the URL query string, not the request body.
     */
    @POST("mobile/m_retrofit_sinc_novo/atualiza_configuracao.php")
    suspend fun getConfiguracao(@Query("codPessoa")codPessoa: String, @Query ("codPerfil")codPerfil: String): DadosJson

    @POST("img/salvaArquivoDb.php")
    suspend fun postDb(@Body file: RequestBody): DadosJson
}
