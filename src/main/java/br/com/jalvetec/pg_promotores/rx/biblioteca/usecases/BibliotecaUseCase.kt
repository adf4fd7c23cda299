package br.com.jalvetec.pg_promotores.rx.biblioteca.usecases

import br.com.jalvetec.pg_promotores.rx.biblioteca.api.BIbliotecaRepository
import okhttp3.ResponseBody

/**
 * Casos de uso com a biblioteca.
 *
 * @property repository Interface da camada de repositório.
 */
class BibliotecaUseCase(private val repository: BIbliotecaRepository) {

    /**
     * Baixar arquivo.
     *
     * @param arquivo Nome do arquivo.
     * @return Retorna o ResponseBody.
     */
    suspend operator fun invoke(arquivo: String): ResponseBody {
        // No error handling happens here. Any exception from the repository reaches the caller
        // unchanged, and the returned body stays open.
        return repository.getArquivo(arquivo)
    }
}
