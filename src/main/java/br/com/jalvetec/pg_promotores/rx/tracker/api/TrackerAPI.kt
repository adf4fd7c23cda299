/*
 * Declares a suspending POST that sends tracker JSON in the dadosJson query parameter and parses a
 * DadosJson reply.
 */
package br.com.jalvetec.pg_promotores.rx.tracker.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import retrofit2.http.POST
import retrofit2.http.Query

interface TrackerAPI {
    @POST("mobile/m_retrofit_sinc_novo/salva_tracker.php")
    suspend fun postTracker(@Query("dadosJson") dadosJson: String): DadosJson
}
