/*
 * Result types for a library download: success carries the DownloadArquivo, error carries a
 * message.
 */
package br.com.jalvetec.pg_promotores.rx.biblioteca.command

import br.com.jalvetec.pg_promotores.regras.model.DownloadArquivo

open class BibliotecaCommand {

    class Success(val download : DownloadArquivo):BibliotecaCommand()
    /**
     * position is not kept as a property; only error can be read later.
     */
    class Error(val error:String,position:Int):BibliotecaCommand()
}
