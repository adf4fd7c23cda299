/*
 * Wraps a DownloadArquivo in a Loading command, under its own base separate from
 * BibliotecaCommand.
 */
package br.com.jalvetec.pg_promotores.rx.biblioteca.command

import br.com.jalvetec.pg_promotores.regras.model.DownloadArquivo

open class BibliotecaLoadingCommand {
    class Loading(val download : DownloadArquivo):BibliotecaLoadingCommand()
}
