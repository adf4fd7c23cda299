/*
 * Forwards a file name unchanged to the download API and returns its result.
 */
package br.com.jalvetec.pg_promotores.rx.biblioteca.api

class BIbliotecaRepository(private val api: BibliotecaBackgroundAPI) {
    suspend fun getArquivo(arquivo: String) = api.getFile(arquivo)
}
