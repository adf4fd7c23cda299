/*
 * Sends a caller-built multipart request body through the repository's postDb and returns the
 * DadosJson reply unchanged.
 */
package br.com.jalvetec.pg_promotores.rx.configuracao.usecase

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.rx.configuracao.api.ConfiguracaoRepository
import okhttp3.RequestBody

class PostDbUseCase(
    private val repository: ConfiguracaoRepository,
) {

    suspend operator fun invoke(
        file: RequestBody
    ): DadosJson = repository.postDb(file)

}
