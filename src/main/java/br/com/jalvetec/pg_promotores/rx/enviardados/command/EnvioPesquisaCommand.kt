/*
 * Closed set of data-upload states: success, a progress update without data, or an error message.
 */
package br.com.jalvetec.pg_promotores.rx.enviardados.command

sealed class EnvioPesquisaCommand {

    object Sucesso : EnvioPesquisaCommand()

    object AtualizaEnvioPesquisa : EnvioPesquisaCommand()

    data class ErroPesquisa(val mensagemErro: String) : EnvioPesquisaCommand()
}
