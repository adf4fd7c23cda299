/*
 * Part of the company server's stand-in (see Servidor.kt): the day's download (RoteiroApi, read by
 * RoteiroRepository.addTables) and the images its lists point at.
 */
package servidor

import java.time.LocalDate

fun Servidor.rotasRoteiro() {

    // Query codPessoa, codPerfil, codSubBu, data_celular: the person's route for today and every
    // list the app refills, each cut to the person, the person's sub-BU and the day's stores.
    rota("mobile/m_retrofit_sinc_novo/dadosJsonRoteiro.php") { requisicao ->
        val pessoa = pessoa(requisicao.int("codPessoa"))
        when {
            pessoa == null -> Resposta.json(envelope(0, "Usuário não encontrado."))
            expirado(pessoa) -> Resposta.json(envelope(2, "Usuário expirado. Procure o seu supervisor."))
            else -> {
                val hoje = LocalDate.now()
                val roteiro = roteiro(pessoa, hoje)
                val lojas = roteiro.linhas().map { it.int("codLoja") }.toSet()
                val subBu = pessoa.int("codSubBU")
                val formularios = lista("FORMULARIO").linhas().copia { it.int("codLoja") == 0 || it.int("codLoja") in lojas }
                val codFormularios = formularios.linhas().map { it.int("codFormulario") }.toSet()
                val codRoteiros = roteiro.linhas().map { it.int("codRoteiro") }.toSet()
                Resposta.json(envelope(1, "Dados carregados com sucesso.").apply {
                    add("LOGIN", loginDe(pessoa))
                    add("VERSAOAPP", dados.get("VERSAOAPP").deepCopy())
                    add("ROTEIRO", roteiro)
                    add("CALENDARIO", calendario(pessoa, hoje))
                    add("EFETIVIDADE", efetividade(pessoa, hoje))
                    for (chave in listOf("CONFIGURACAO", "BLACKLIST", "CODEDATA", "DEPARTAMENTO", "JUSTIFICATIVA", "TIPO_FOTO",
                            "TIPO_PONTO_EXTRA", "MOB_INDICADOR_COLETA", "MOVEL", "MOBILE_MENSAGEM")) add(chave, lista(chave).deepCopy())
                    add("BANDEIRA_CIDADE_UF", bandeirasUfCidades())
                    add("ESTADOCIDADE", bandeirasUfCidades())
                    add("REDE_LOJA", redeLojas())
                    add("ATENDIMENTO", atendimentos(pessoa))
                    add("ATENDIMENTO_DETALHE", atendimentosDetalhe(pessoa))
                    // A document the person reported read (Biblioteca.kt) goes out read.
                    val lidos = lista("BIBLIOTECA_LIDO").linhas().filter { it.int("codPessoa") == pessoa.int("codPessoa") }.map { it.int("codBiblioteca") }
                    add("BIBLIOTECA", lista("BIBLIOTECA").linhas().copia {
                        it.int("codSubBu") == subBu && (it.int("codPessoa") == 0 || it.int("codPessoa") == pessoa.int("codPessoa"))
                    }.apply { linhas().filter { it.int("codBiblioteca") in lidos }.forEach { it.addProperty("flLido", 1) } })
                    add("PRODUTO", lista("PRODUTO").linhas().copia { it.int("codSubBu") == subBu })
                    add("PRODUTO_VINCULO", lista("PRODUTO_VINCULO").linhas().copia { it.int("codLoja") in lojas })
                    add("FORMULARIO", formularios)
                    add("FORMULARIO_PERGUNTAS", lista("FORMULARIO_PERGUNTAS").linhas().copia { it.int("codFormulario") in codFormularios })
                    for (chave in listOf("FORMULARIO_SKU", "FORMULARIO_HIERARQUIA", "MOBILE_MENSAGEM_LOJA", "COLETA_PONTO_EXTRA")) {
                        add(chave, lista(chave).linhas().copia { it.int("codLoja") in lojas })
                    }
                    // A check-in/out kept here arrived with its photo (Rota.kt refuses it otherwise): sent, photo too.
                    add("CHECKINOUT", lista("CHECKINOUT").linhas().copia { it.int("codRoteiro") in codRoteiros }.apply {
                        linhas().forEach { it.addProperty("flEnviado", 1); it.addProperty("flFotoEnviada", 1) }
                    })
                })
            }
        }
    }

    // Images the data points at as {url}/img/imagens/<name> (messages, products, furniture, questions, extra points).
    rota("img/imagens/*") { requisicao ->
        arquivo(requisicao.caminho.removePrefix("img/"))?.let { Resposta.bytes(it, "image/jpeg") } ?: Resposta.naoEncontrado()
    }
}
