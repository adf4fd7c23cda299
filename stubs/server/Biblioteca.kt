/*
 * Part of the company server's stand-in (see Servidor.kt): the document library and the profile.
 *   img/arquivos/biblioteca/download_arquivo.php  form nomeArquivo: the bytes of a document the
 *       library (BIBLIOTECA) names, from arquivos/biblioteca; the server reads only the name's last
 *       segment, so it never hands out anything outside that folder.
 *   salva_biblioteca_lido.php  form codBiblioteca, codPessoa, codSubBu: a read receipt, kept in
 *       BIBLIOTECA_LIDO once per document and person; the day's download (Roteiro.kt) then sends
 *       that document to that person with flLido 1.
 *   img/salvaArquivoPromotor.php  multipart codPessoa, files[]: a profile photo, kept under
 *       ImagensPromotor/<codPessoa>/<name> (served back by Sessao.kt's photo path).
 *   salvaConfiguracao.php  form dadosJson (the app's Login): the person's new password and photo; the
 *       next login (Sessao.kt) needs the new password.
 */
package servidor

import com.google.gson.JsonObject
import com.google.gson.JsonParser

fun Servidor.rotasBiblioteca() {

    rota("img/arquivos/biblioteca/download_arquivo.php") { requisicao ->
        val nome = requisicao.campos["nomeArquivo"].orEmpty().substringAfterLast('/')
        val documento = lista("BIBLIOTECA").linhas().any { it.texto("arquivo")?.substringAfterLast('/') == nome }
        val bytes = if (documento && nome.isNotEmpty()) arquivo("biblioteca/$nome") else null
        if (bytes == null) Resposta.naoEncontrado() else Resposta.bytes(bytes, "application/octet-stream")
    }

    rota("mobile/m_retrofit_sinc_novo/salva_biblioteca_lido.php") { requisicao ->
        val pessoa = pessoa(requisicao.int("codPessoa"))
        val codBiblioteca = requisicao.int("codBiblioteca")
        val documento = lista("BIBLIOTECA").linhas().firstOrNull { it.int("codBiblioteca") == codBiblioteca }
        when {
            pessoa == null -> Resposta.json(envelope(0, "Usuário não encontrado."))
            documento == null || documento.int("codSubBu") != requisicao.int("codSubBu") ->
                Resposta.json(envelope(0, "Documento não encontrado."))
            else -> {
                val lidos = lista("BIBLIOTECA_LIDO")
                if (lidos.linhas().none { it.int("codBiblioteca") == codBiblioteca && it.int("codPessoa") == pessoa.int("codPessoa") }) {
                    lidos.add(JsonObject().apply {
                        addProperty("codBiblioteca", codBiblioteca)
                        add("codPessoa", pessoa.get("codPessoa"))
                        addProperty("codSubBu", requisicao.int("codSubBu"))
                    })
                }
                Resposta.json(envelope(1, "Leitura registrada."))
            }
        }
    }

    rota("img/salvaArquivoPromotor.php") { requisicao ->
        val pessoa = pessoa(requisicao.int("codPessoa"))
        val foto = requisicao.arquivos.firstOrNull { it.campo == "files[]" }
        when {
            pessoa == null -> Resposta.json(envelope(0, "Usuário não encontrado."))
            foto == null || foto.bytes.isEmpty() -> Resposta.json(envelope(0, "Nenhuma foto recebida."))
            else -> {
                arquivos["ImagensPromotor/${pessoa.int("codPessoa")}/${foto.nome}"] = foto.bytes
                Resposta.json(envelope(1, "Foto recebida."))
            }
        }
    }

    rota("mobile/m_retrofit_sinc_novo/salvaConfiguracao.php") { requisicao ->
        val login = requisicao.campos["dadosJson"]?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
        val pessoa = pessoa(login?.int("codPessoa"))
        val senha = login?.texto("senhaMobile")
        val foto = login?.texto("fotoPerfil").orEmpty()
        when {
            pessoa == null || pessoa.texto("usuarioMobile") != login?.texto("usuarioMobile") ->
                Resposta.json(envelope(0, "Usuário não encontrado."))
            senha.isNullOrBlank() -> Resposta.json(envelope(0, "Informe a senha."))
            foto != pessoa.texto("fotoPerfil").orEmpty() && arquivo("ImagensPromotor/${pessoa.int("codPessoa")}/$foto") == null ->
                Resposta.json(envelope(0, "Foto não recebida: $foto"))
            else -> {
                pessoa.addProperty("senhaMobile", senha)
                pessoa.addProperty("fotoPerfil", foto)
                Resposta.json(envelope(1, "Configuração salva com sucesso."))
            }
        }
    }
}
