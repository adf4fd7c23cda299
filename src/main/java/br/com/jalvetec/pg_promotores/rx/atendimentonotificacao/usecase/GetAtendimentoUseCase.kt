/*
 * Passes the person code and JSON text straight to the repository's getNotificacao and returns its
 * DadosJson, suspending until the repository answers.
 */
package br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.usecase

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.api.AtendimentoNotificacaoRepository

class GetAtendimentoUseCase(
    private val repository: AtendimentoNotificacaoRepository
) {
    suspend operator fun invoke(
        codPessoa: String,
        dadosJson: String
    ): DadosJson = repository.getNotificacao(codPessoa, dadosJson)
}
