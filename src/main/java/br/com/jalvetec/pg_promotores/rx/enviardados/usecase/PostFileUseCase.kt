/*
 * Exposes the repository's file upload as a callable use case, returning the DadosJson the
 * repository produces.
 */
package br.com.jalvetec.pg_promotores.rx.enviardados.usecase

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.rx.enviardados.api.EnviarDadosRepository
import okhttp3.RequestBody

class PostFileUseCase(private val repository: EnviarDadosRepository) {
    /**
     * Being suspend, this runs only inside a coroutine; the repository's result is returned
     * unchanged.
     */
    suspend operator fun invoke(file: RequestBody): DadosJson {
        return repository.postFile(file)
    }
}
