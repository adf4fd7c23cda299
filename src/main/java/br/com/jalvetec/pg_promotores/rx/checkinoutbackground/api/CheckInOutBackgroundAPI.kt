/*
 * Declares the Retrofit endpoint that posts check-in/out data as a query parameter and returns the
 * parsed DadosJson.
 */
package br.com.jalvetec.pg_promotores.rx.checkinoutbackground.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import retrofit2.http.POST
import retrofit2.http.Query

interface CheckInOutBackgroundAPI {

    @POST("mobile/m_retrofit_sinc_novo/salva_check_in_out.php")
    suspend fun postCheckInOut(@Query("dadosJson") dadosJson : String) :  DadosJson

}
