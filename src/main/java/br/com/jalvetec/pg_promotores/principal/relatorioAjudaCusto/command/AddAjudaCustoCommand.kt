package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command

/**
 * Holds a single Boolean result, fixed at construction, and nothing else.
 */
class AddAjudaCustoCommand(val retorno: Boolean)
