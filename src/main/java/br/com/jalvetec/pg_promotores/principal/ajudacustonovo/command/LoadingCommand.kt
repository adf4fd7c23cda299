/*
 * Sealed with one case, Loading, whose flag says whether loading is on.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command

sealed class LoadingCommand {
    data class Loading(val isLoading: Boolean) : LoadingCommand()
}
