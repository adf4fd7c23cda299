package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command

import br.com.jalvetec.pg_promotores.regras.model.RelatorioAjudaCustoNovo

/**
 * Sealed result type: either Success carrying the loaded list, or the single Error object with no
 * details.
 */
sealed class AjudaCustoCommand{
    data class Success(val lista: ArrayList<RelatorioAjudaCustoNovo>) : AjudaCustoCommand()
    object Error : AjudaCustoCommand()
}
