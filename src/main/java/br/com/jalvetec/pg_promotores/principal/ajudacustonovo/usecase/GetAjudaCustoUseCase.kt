/*
 * Callable wrapper that suspends while the repository fetches the ajuda custo data for one
 * codPessoa and codRota pair.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.usecase

import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.api.AjudaCustoRepository

class GetAjudaCustoUseCase(private val repository: AjudaCustoRepository){

    suspend operator fun invoke (codPessoa: String, codRota: String) = repository.getAjudaCusto(codPessoa, codRota)

}
