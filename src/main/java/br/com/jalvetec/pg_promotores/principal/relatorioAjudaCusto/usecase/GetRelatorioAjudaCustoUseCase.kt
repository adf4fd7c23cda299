/*
 * Suspending use case that forwards the nullable codPessoa and codRota to the repository's
 * getAjudaCusto and returns its DadosJsonRetornoRelatorio unchanged.
 */
package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.usecase

import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.api.RelatorioAjudaCustoRepository
import br.com.jalvetec.pg_promotores.regras.model.DadosJsonRetornoRelatorio

class GetRelatorioAjudaCustoUseCase(private val repository: RelatorioAjudaCustoRepository) {

    suspend operator fun invoke(codPessoa: String?, codRota: String?): DadosJsonRetornoRelatorio =
        repository.getAjudaCusto(codPessoa, codRota)

}
