/*
 * Holds a sync result message and an error flag, which starts true.
 */
package br.com.jalvetec.pg_promotores.regras.model

class MensagemSincronizacaoDados {
    var mensagem: String = ""
    var erro: Boolean = true
}
