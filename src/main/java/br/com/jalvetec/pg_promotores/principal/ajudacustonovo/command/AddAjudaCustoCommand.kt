/*
 * Carries a single Boolean result, retorno, for an add operation.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command

class AddAjudaCustoCommand (
    val retorno: Boolean
)
