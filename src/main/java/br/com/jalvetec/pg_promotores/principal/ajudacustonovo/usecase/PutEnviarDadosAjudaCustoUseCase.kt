/*
 * Callable suspending wrapper that passes an already built okhttp RequestBody straight to the
 * repository's putDadosAjudaCusto call.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.usecase

import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.api.AjudaCustoRepository

import okhttp3.RequestBody

class PutEnviarDadosAjudaCustoUseCase(private val repository: AjudaCustoRepository){

    suspend operator fun invoke (dados: RequestBody) = repository.putDadosAjudaCusto(dados)

}
