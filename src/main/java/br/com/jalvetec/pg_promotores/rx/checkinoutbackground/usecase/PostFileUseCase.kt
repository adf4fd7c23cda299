/*
 * Wraps EnviarDadosRepository.postFile as a callable suspend use case that posts a multipart body
 * and returns the server's DadosJson.
 */
package br.com.jalvetec.pg_promotores.rx.checkinoutbackground.usecase

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.rx.enviardados.api.EnviarDadosRepository
import okhttp3.RequestBody

class PostFileUseCase(private val repository: EnviarDadosRepository) {
    suspend operator fun invoke(file: RequestBody): DadosJson {
        return repository.postFile(file)
    }
}
