/*
 * Passes a JSON string to the repository's postTracker and returns the resulting DadosJson
 * unchanged.
 */
package br.com.jalvetec.pg_promotores.rx.tracker.usecase

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.rx.tracker.api.TrackerRepository

class PostTrackerUseCase(
    private val repository: TrackerRepository
) {
    suspend operator fun invoke(dadosJson: String): DadosJson = repository.postTracker(dadosJson)
}
