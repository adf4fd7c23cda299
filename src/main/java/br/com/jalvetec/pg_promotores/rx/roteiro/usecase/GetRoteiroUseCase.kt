/*
 * Suspending wrapper that forwards codPessoa, codPerfil, data_celular and codSubBu unchanged to
 * the repository's getRoteiro and returns its DadosJson.
 */
package br.com.jalvetec.pg_promotores.rx.roteiro.usecase

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.rx.roteiro.api.RoteiroRepository

class GetRoteiroUseCase(private val repository: RoteiroRepository) {
    suspend operator fun invoke(codPessoa: Int, codPerfil: String, data_celular:String, codSubBu: String): DadosJson = repository.getRoteiro(codPessoa, codPerfil, data_celular, codSubBu)
}
