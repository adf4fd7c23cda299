/*
 * Result values for one check-in/out send: a success object plus four error subtypes, where only
 * the two data classes carry a MensagemSincronizacaoDados.
 */
package br.com.jalvetec.pg_promotores.rx.checkinoutmapa.command

import br.com.jalvetec.pg_promotores.regras.model.MensagemSincronizacaoDados

/**
 * Open rather than sealed, so a when over these subtypes needs an else branch.
 */
open class EnvioCheckInOutCommand {
  object SucessoEnvio : EnvioCheckInOutCommand()
  data class ErroMensagemEnvio(val mensagemSincronizacaoDados: MensagemSincronizacaoDados) : EnvioCheckInOutCommand()
  data class ErroMensagemEnvioFoto(val mensagemSincronizacaoDados: MensagemSincronizacaoDados) : EnvioCheckInOutCommand()
  object ErroEnvio : EnvioCheckInOutCommand()
  object ErroEnvioFoto : EnvioCheckInOutCommand()
}
