/*
 * Result of loading ajuda custo. Success carries the AjudaCustoNovo list, while Error is a
 * singleton with no details.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command

import br.com.jalvetec.pg_promotores.regras.model.AjudaCustoNovo

sealed class AjudaCustoCommand {
    data class Success(
        val lista: ArrayList<AjudaCustoNovo>
    ) : AjudaCustoCommand()

    object Error : AjudaCustoCommand()
}
