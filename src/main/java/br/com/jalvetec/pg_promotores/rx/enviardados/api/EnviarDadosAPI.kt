/*
 * Declares the Retrofit endpoints for data and file uploads; each suspending call POSTs a
 * ready-made body and decodes the reply as DadosJson.
 */
package br.com.jalvetec.pg_promotores.rx.enviardados.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface EnviarDadosAPI {

    @POST("mobile/m_retrofit_sinc_novo/salva_dados/salva_dados_json_novo.php")
    suspend fun putDadosPesquisa(@Body dados: RequestBody): DadosJson

    @POST("img/salva_foto_2.php")
    suspend fun postFile(@Body file: RequestBody): DadosJson
}
