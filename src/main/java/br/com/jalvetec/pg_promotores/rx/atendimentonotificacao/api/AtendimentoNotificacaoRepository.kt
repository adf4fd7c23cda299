package br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJson

class AtendimentoNotificacaoRepository(private val api: AtendimentoNotificacaoAPI) {

    /**
     * Plain pass-through, so any network or parsing exception reaches the caller.
     */
    suspend fun getNotificacao(codPessoa: String, dadosJson: String): DadosJson {

        return api.getNotificacao(codPessoa, dadosJson)
    }
}
