/*
 * Thin repository that passes the serialized check-in/out string to the API unchanged, suspending
 * in the caller's coroutine.
 */
package br.com.jalvetec.pg_promotores.rx.checkinoutbackground.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJson

class CheckInOutBackgroundRepository(private val api: CheckInOutBackgroundAPI){

    suspend fun postCheckInOut(dadosJson: String): DadosJson = api.postCheckInOut(dadosJson)

}
