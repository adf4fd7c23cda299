/*
 * Passes both calls straight to the injected ConfiguracaoAPI without caching or mapping, so any
 * network or parsing exception reaches the caller unchanged.
 */
package br.com.jalvetec.pg_promotores.rx.configuracao.api

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import okhttp3.RequestBody

class ConfiguracaoRepository constructor(private val api: ConfiguracaoAPI) {

    suspend fun getConfiguracao(codPessoa: String, codPerfil: String): DadosJson {
        return api.getConfiguracao(codPessoa, codPerfil)
    }

    suspend fun postDb(file: RequestBody): DadosJson {
        return api.postDb(file)
    }

}
