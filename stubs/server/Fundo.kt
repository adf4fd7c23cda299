/*
 * Part of the company server's stand-in (see Servidor.kt): the paths of the app's background work.
 *   salva_tracker.php          query dadosJson = [Tracker, ...] (the points not yet sent); each point
 *                              of a known person is kept in TRACKER, once per codPessoa and data.
 *   atualiza_configuracao.php  query codPessoa, codPerfil: the switches (CONFIGURACAO) for that person.
 *   img/salvaArquivoDb.php     multipart codPessoa, codPerfil, data_celular, files[] (the app's SQLite
 *                              file, named <date>_<codPessoa>.db), kept under db/<codPessoa>/<name>.
 */
package servidor

import com.google.gson.JsonParser

fun Servidor.rotasFundo() {

    rota("mobile/m_retrofit_sinc_novo/salva_tracker.php") { requisicao ->
        val pontos = requisicao.campos["dadosJson"]?.let { runCatching { JsonParser.parseString(it).asJsonArray.linhas() }.getOrNull() }
        val invalido = pontos?.firstOrNull { ponto ->
            pessoa(ponto.int("codPessoa")) == null || ponto.texto("data").isNullOrBlank() ||
                ponto.texto("latitude")?.toDoubleOrNull() == null || ponto.texto("longitude")?.toDoubleOrNull() == null
        }
        when {
            pontos.isNullOrEmpty() -> Resposta.json(envelope(0, "Nenhum ponto recebido."))
            invalido != null -> Resposta.json(envelope(0, "Ponto inválido: $invalido"))
            else -> {
                synchronized(dados) {
                    val guardados = lista("TRACKER")
                    for (ponto in pontos) {
                        val repetido = guardados.linhas().any { it.int("codPessoa") == ponto.int("codPessoa") && it.texto("data") == ponto.texto("data") }
                        if (!repetido) guardados.add(ponto.deepCopy())
                    }
                }
                Resposta.json(envelope(1, "Pontos recebidos."))
            }
        }
    }

    rota("mobile/m_retrofit_sinc_novo/atualiza_configuracao.php") { requisicao ->
        val pessoa = pessoa(requisicao.int("codPessoa"))
        when {
            pessoa == null || pessoa.int("codPerfil") != requisicao.int("codPerfil") -> Resposta.json(envelope(0, "Usuário não encontrado."))
            expirado(pessoa) -> Resposta.json(envelope(2, "Usuário expirado. Procure o seu supervisor."))
            else -> Resposta.json(envelope(1, "Configuração atualizada.").apply { add("CONFIGURACAO", lista("CONFIGURACAO").deepCopy()) })
        }
    }

    rota("img/salvaArquivoDb.php") { requisicao ->
        val pessoa = pessoa(requisicao.int("codPessoa"))
        val arquivo = requisicao.arquivos.firstOrNull { it.campo == "files[]" }
        when {
            pessoa == null -> Resposta.json(envelope(0, "Usuário não encontrado."))
            arquivo == null || arquivo.bytes.isEmpty() -> Resposta.json(envelope(0, "Nenhum arquivo recebido."))
            else -> {
                arquivos["db/${pessoa.int("codPessoa")}/${arquivo.nome}"] = arquivo.bytes
                Resposta.json(envelope(1, "Banco recebido."))
            }
        }
    }
}
