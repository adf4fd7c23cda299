/*
 * Part of the company server's stand-in (see Servidor.kt): the tickets (ATENDIMENTO, their messages
 * ATENDIMENTO_DETALHE, the departments and types DEPARTAMENTO): the refresh, a new ticket or a reply,
 * its attachment and the images of attachments, the read receipt and the poll for new messages.
 * A ticket or reply the app sends lands in the same lists, as the app sends it.
 */
package servidor

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Where an attachment is kept in Servidor.arquivos: minhas_imagens/Chamado/<codPessoa>/<data>/<name>. */
private const val ANEXOS = "minhas_imagens/Chamado"

/** The attachment at the path a message's link names (.../img/minhas_imagens/Chamado/<codPessoa>/<data>/<name>). */
private fun Servidor.anexo(url: String): ByteArray? =
    url.substringAfter("/img/$ANEXOS/", "").takeIf { it.isNotEmpty() }?.let { arquivos["$ANEXOS/$it"] }

private fun Servidor.chamado(codAtendimento: Long?): JsonObject? =
    lista("ATENDIMENTO").linhas().firstOrNull { it.get("codAtendimento")?.asLong == codAtendimento }

fun Servidor.rotasChamado() {

    // Form codPerfil, codPessoa (TaskAtualizaChamado): the departments and the person's tickets
    // with their messages, as at login.
    rota("mobile/m_retrofit_sinc_novo/atualiza_chamados.php") { requisicao ->
        val pessoa = pessoa(requisicao.int("codPessoa"))
        if (pessoa == null) Resposta.json(envelope(0, "Usuário não encontrado."))
        else Resposta.json(envelope(1, "Chamados atualizados.").apply {
            add("DEPARTAMENTO", lista("DEPARTAMENTO").deepCopy())
            add("ATENDIMENTO", atendimentos(pessoa))
            add("ATENDIMENTO_DETALHE", atendimentosDetalhe(pessoa))
        })
    }

    // Multipart codPessoa, data_celular, files[] (TaskEnviaAtendimento): a ticket's attachment,
    // kept under minhas_imagens/Chamado/<codPessoa>/<data_celular>/<name>.
    rota("img/fileChamado.php") { requisicao ->
        val codPessoa = requisicao.campos["codPessoa"]
        val data = requisicao.campos["data_celular"]
        val arquivo = requisicao.arquivos.firstOrNull { it.campo == "files[]" }
        if (pessoa(codPessoa?.toIntOrNull()) == null || data.isNullOrBlank() || arquivo == null || arquivo.bytes.isEmpty()) {
            Resposta.json(envelope(0, "Nenhum arquivo recebido."))
        } else {
            arquivos["$ANEXOS/$codPessoa/$data/${arquivo.nome}"] = arquivo.bytes
            Resposta.json(envelope(1, "Arquivo recebido."))
        }
    }

    // Form dadosJson = the ticket with LISTA_CHAMADO_DETALHE (TaskEnviaAtendimento): a ticket the
    // server doesn't hold yet is opened, one it holds gets the messages as replies. A message that
    // names an attachment needs the file to have arrived first, at the path its link names.
    rota("mobile/m_retrofit_sinc_novo/salva_chamado.php") { requisicao ->
        val enviado = requisicao.campos["dadosJson"]?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
        val codAtendimento = enviado?.get("codAtendimento")?.asLong
        val pessoa = enviado?.let { pessoa(it.int("codPessoa")) }
        val mensagens = enviado?.getAsJsonArray("LISTA_CHAMADO_DETALHE")?.linhas().orEmpty()
        val existente = chamado(codAtendimento)
        val tipo = enviado?.let { e ->
            lista("DEPARTAMENTO").linhas().firstOrNull { it.int("codDepartamento") == e.int("codDepartamento") && it.int("codTipoAtendimento") == e.int("codTipoAtendimento") }
        }
        val semAnexo = mensagens.firstOrNull { m ->
            val nome = m.texto("anexo").orEmpty()
            nome.isNotEmpty() && anexo(m.texto("url").orEmpty()) == null
        }
        when {
            enviado == null || codAtendimento == null || pessoa == null || mensagens.isEmpty() ->
                Resposta.json(envelope(0, "Dados do chamado inválidos."))
            existente == null && tipo == null -> Resposta.json(envelope(0, "Departamento ou tipo de atendimento inválido."))
            existente == null && tipo!!.int("flLoja") == 1 && loja(enviado.int("codLoja")) == null ->
                Resposta.json(envelope(0, "Informe a loja do chamado."))
            existente != null && existente.int("codPessoa") != pessoa.int("codPessoa") -> Resposta.json(envelope(0, "Chamado não encontrado."))
            semAnexo != null -> Resposta.json(envelope(0, "O anexo ${semAnexo.texto("anexo")} não foi recebido."))
            else -> {
                if (existente == null) lista("ATENDIMENTO").add(JsonObject().apply {
                    for (campo in listOf("codAtendimento", "codDepartamento", "codLoja", "codPessoa", "codTipoAtendimento", "data", "flStatus")) add(campo, enviado.get(campo))
                })
                mensagens.forEach { m -> lista("ATENDIMENTO_DETALHE").add(m.deepCopy().apply { addProperty("codAtendimento", codAtendimento) }) }
                Resposta.json(envelope(1, if (existente == null) "Chamado aberto com sucesso." else "Mensagem enviada com sucesso."))
            }
        }
    }

    // Form codAtendimento, codPessoa (TaskEnviaAtendimentoLido): the other people's messages of the
    // person's ticket are read.
    rota("mobile/m_retrofit_sinc_novo/salva_chamado_lido.php") { requisicao ->
        val codPessoa = requisicao.int("codPessoa")
        val chamado = chamado(requisicao.campos["codAtendimento"]?.trim()?.toLongOrNull())
        if (chamado == null || chamado.int("codPessoa") != codPessoa) Resposta.json(envelope(0, "Chamado não encontrado."))
        else {
            lista("ATENDIMENTO_DETALHE").linhas()
                .filter { it.get("codAtendimento").asLong == chamado.get("codAtendimento").asLong && it.int("codPessoa") != codPessoa }
                .forEach { it.addProperty("flLido", 1) }
            Resposta.json(envelope(1, "Chamado lido."))
        }
    }

    // Query codPessoa, dadosJson = [{codAtendimento, codAtendimentoDetalhe, data}], the last message
    // the phone holds of each ticket (AtendimentoNotificacaoViewModel): the messages of others
    // newer than those, status 1 when there is any.
    rota("mobile/m_retrofit_sinc_novo/dados_chamado_notificacao.php") { requisicao ->
        val pessoa = pessoa(requisicao.int("codPessoa"))
        val ultimas = requisicao.campos["dadosJson"]?.let { runCatching { JsonParser.parseString(it).asJsonArray }.getOrNull() }
        if (pessoa == null || ultimas == null) Resposta.json(envelope(0, "Dados inválidos."))
        else {
            val ultimaPorChamado = ultimas.linhas().associate { it.get("codAtendimento").asLong to it.texto("data").orEmpty() }
            val novas = atendimentosDetalhe(pessoa).linhas().copia { m ->
                m.int("codPessoa") != pessoa.int("codPessoa") &&
                    m.texto("data").orEmpty() > (ultimaPorChamado[m.get("codAtendimento").asLong] ?: "")
            }
            if (novas.size() == 0) Resposta.json(envelope(0, "Nenhuma mensagem nova."))
            else Resposta.json(envelope(1, "Há mensagens novas nos seus chamados.").apply { add("ATENDIMENTO_DETALHE", novas) })
        }
    }

    // img/minhas_imagens/Chamado/<codPessoa>/<data>/<name>: an attachment, at the path it was uploaded to.
    rota("img/minhas_imagens/Chamado/*") { requisicao ->
        val bytes = arquivo(requisicao.caminho.removePrefix("img/"))
        val tipo = when (requisicao.partes.last().substringAfterLast('.').lowercase()) {
            "png" -> "image/png"
            "pdf" -> "application/pdf"
            else -> "image/jpeg"
        }
        bytes?.let { Resposta.bytes(it, tipo) } ?: Resposta.naoEncontrado()
    }
}
