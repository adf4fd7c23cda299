/*
 * Sealed outcomes of sending a pesquisa; only ErroPesquisa carries data, its message text.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command

sealed class EnvioPesquisaCommand {
    object Sucesso : EnvioPesquisaCommand()
    object AtualizaEnvioPesquisa : EnvioPesquisaCommand()
    data class ErroPesquisa(val mensagemErro: String) : EnvioPesquisaCommand()
}
