/*
 * Exposes CheckInOutBackgroundRepository.postCheckInOut as a suspend invoke operator that sends an
 * already serialized JSON string and returns DadosJson.
 */
package br.com.jalvetec.pg_promotores.rx.checkinoutbackground.usecase

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.api.CheckInOutBackgroundRepository

class PutEnviarCheckInOutUseCase(private val repository: CheckInOutBackgroundRepository){
    suspend operator fun invoke(dadosJson: String) : DadosJson{
        return repository.postCheckInOut(dadosJson)
    }
}
