/*
 * Hands a DadosJson to the repository's addTables and returns its MensagemJson; invoke is a plain
 * function, not suspend.
 */
package br.com.jalvetec.pg_promotores.rx.roteiro.usecase

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.regras.model.MensagemJson
import br.com.jalvetec.pg_promotores.rx.roteiro.api.RoteiroRepository

class AddRoteiroUseCase (private val repository: RoteiroRepository) {
    operator fun invoke(dadosJson: DadosJson): MensagemJson = repository.addTables(dadosJson)
}
