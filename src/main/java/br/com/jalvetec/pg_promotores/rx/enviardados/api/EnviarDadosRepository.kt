/*
 * Forwards each upload unchanged to the API, so callers get its suspend calls, DadosJson results
 * and thrown errors.
 */
package br.com.jalvetec.pg_promotores.rx.enviardados.api

import okhttp3.RequestBody

class EnviarDadosRepository(private val api: EnviarDadosAPI) {
    suspend fun putDadosPesquisa(dados: RequestBody) = api.putDadosPesquisa(dados)
    suspend fun postFile(file: RequestBody) = api.postFile(file)
}
