/*
 * Lists three outcomes, each carrying a MensagemJson.
 */
package br.com.jalvetec.pg_promotores.rx.roteiro.command

import br.com.jalvetec.pg_promotores.regras.model.MensagemJson

/**
 * Being sealed, a when over these subclasses can be exhaustive without an else branch.
 */
sealed class AddTablesCommand {
    data class Sucesso(val mensagemJson: MensagemJson) : AddTablesCommand()
    data class ErrorInserir(val mensagemJson: MensagemJson) : AddTablesCommand()
    data class Deslogar(val mensagemJson: MensagemJson) : AddTablesCommand()

}
