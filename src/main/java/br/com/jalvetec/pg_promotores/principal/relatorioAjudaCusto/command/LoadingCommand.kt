package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command

/**
 * Sealed type with one case, whose flag says whether loading is in progress.
 */
sealed class LoadingCommand {
    data class Loading(val isLoading: Boolean) : LoadingCommand()
}
