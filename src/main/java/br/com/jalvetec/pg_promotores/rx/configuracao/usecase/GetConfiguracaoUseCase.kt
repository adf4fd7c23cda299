/*
 * Fetches the configuration for a person and profile by passing both codes straight to the
 * repository and returning its DadosJson unchanged.
 */
package br.com.jalvetec.pg_promotores.rx.configuracao.usecase

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.rx.configuracao.api.ConfiguracaoRepository

class GetConfiguracaoUseCase(private val configuracaoRepository: ConfiguracaoRepository) {
    suspend operator fun invoke(
        codPessoa: String,
        codPerfil: String,
    ): DadosJson {
        return configuracaoRepository.getConfiguracao(
            codPessoa = codPessoa,
            codPerfil = codPerfil,
        )
    }
}
