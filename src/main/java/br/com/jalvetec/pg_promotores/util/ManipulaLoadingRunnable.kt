package br.com.jalvetec.pg_promotores.util

/**
 * Classe que manipulas os itens da tela de loading.
 * @param opcao - Opção de manuseio do componente. <br>
 * 0 - Nenhuma <br>
 * 1 - Mudar texto <br>
 * 2 - Mudar valor <br>
 * 3 - Mudar max <br>
 * @param mensagem - Mensagem a ser apresentada.
 *
 */
internal class ManipulaLoadingRunnable(private val opcao: Int, private val mensagem: String, private val valor: Int) : Runnable {

    /**
     * Any opcao other than 1, 2 or 3 does nothing. Option 1 ignores valor; options 2 and 3 ignore
     * mensagem.
     */
    override fun run() {
        when (opcao) {
            1 -> Loading.setText(mensagem.trim { it <= ' ' })
            2 -> Loading.setProgressValue(valor)
            3 -> Loading.setProgressMax(valor)
        }
    }

}
