/*
 * File-upload events: progress as the total and current file number, or an error message.
 */
package br.com.jalvetec.pg_promotores.rx.enviardados.command

sealed class EnvioArquivoCommand {

    data class AtualizaEnvioFoto(val qtdArquivos: Int, val numArquivoAtual: Int) : EnvioArquivoCommand()

    data class ErroArquivo(val mensagemErro: String) : EnvioArquivoCommand()
}
