package br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import retrofit2.http.POST
import retrofit2.http.Query

interface AtendimentoNotificacaoAPI {

    /**
     * Both values go in the query string of a POST, not in the body.
     */
    @POST("mobile/m_retrofit_sinc_novo/dados_chamado_notificacao.php")
    suspend fun getNotificacao(
        @Query("codPessoa") codPessoa: String,              // ID
        @Query("dadosJson") dadosJson: String
    ): DadosJson
}
