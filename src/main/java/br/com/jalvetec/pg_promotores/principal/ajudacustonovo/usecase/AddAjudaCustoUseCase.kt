/*
 * Wraps the repository's addAjudaCusto call so callers can invoke the use case like a function
 * with a list of AjudaCustoNovo.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.usecase

import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.api.AjudaCustoRepository
import br.com.jalvetec.pg_promotores.regras.model.AjudaCustoNovo

class AddAjudaCustoUseCase(private val repository: AjudaCustoRepository){

    operator fun invoke (mAjudaCusto: ArrayList<AjudaCustoNovo>) = repository.addAjudaCusto(mAjudaCusto)

}
