/*
 * Exposes the repository's putDadosPesquisa as a callable use case, returning the DadosJson the
 * repository produces.
 */
package br.com.jalvetec.pg_promotores.rx.enviardados.usecase

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.rx.enviardados.api.EnviarDadosRepository
import okhttp3.RequestBody

class PutEnviarDadosUseCase(private val repository: EnviarDadosRepository) {
    /**
     * Being suspend, this runs only inside a coroutine; the repository's result is returned
     * unchanged.
     */
    suspend operator fun invoke(dados: RequestBody): DadosJson {
        return repository.putDadosPesquisa(dados)
    }
}
