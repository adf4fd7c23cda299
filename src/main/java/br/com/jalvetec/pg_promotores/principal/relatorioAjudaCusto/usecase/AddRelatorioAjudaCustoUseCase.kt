/*
 * Passes a list of RelatorioAjudaCustoNovo rows to the repository's addAjudaCusto and returns its
 * Boolean result unchanged, blocking on the caller's thread.
 */
package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.usecase

import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.api.RelatorioAjudaCustoRepository
import br.com.jalvetec.pg_promotores.regras.model.RelatorioAjudaCustoNovo

class AddRelatorioAjudaCustoUseCase(private val repository: RelatorioAjudaCustoRepository) {

    operator fun invoke(mAjudaCusto: ArrayList<RelatorioAjudaCustoNovo>): Boolean {
        return repository.addAjudaCusto(mAjudaCusto)
    }

}
