/*
 * Passes tracker JSON straight to TrackerAPI and returns its DadosJson reply; errors from the call
 * reach the caller.
 */
package br.com.jalvetec.pg_promotores.rx.tracker.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJson

class TrackerRepository(private val api: TrackerAPI) {
    suspend fun postTracker(dadosJson: String): DadosJson {
        return api.postTracker(dadosJson)
    }
}
