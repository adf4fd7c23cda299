/*
 * Part of the company server's stand-in (see Servidor.kt): the session paths, i.e. the login
 * (TaskLogin) and the profile photo the app fetches after it (Util.validaImagemPerfil).
 */
package servidor

fun Servidor.rotasSessao() {

    // Form fields login, senha, data_celular. TaskLogin stores every list below.
    rota("mobile/m_retrofit_sinc_novo/dadosJsonLoginNovo.php") { requisicao ->
        val pessoa = pessoaPorLogin(requisicao.campos["login"])
        when {
            pessoa == null || pessoa.texto("senhaMobile") != requisicao.campos["senha"] ->
                Resposta.json(envelope(0, "Usuário ou senha inválidos."))
            expirado(pessoa) -> Resposta.json(envelope(2, "Usuário expirado. Procure o seu supervisor."))
            else -> Resposta.json(envelope(1, "Login efetuado com sucesso.").apply {
                add("LOGIN", loginDe(pessoa))
                add("VERSAOAPP", dados.get("VERSAOAPP").deepCopy())
                for (chave in listOf("CONFIGURACAO", "BLACKLIST", "CODEDATA", "DEPARTAMENTO", "JUSTIFICATIVA")) add(chave, lista(chave).deepCopy())
                add("BANDEIRA_CIDADE_UF", bandeirasUfCidades())
                add("REDE_LOJA", redeLojas())
                add("ATENDIMENTO", atendimentos(pessoa))
                add("ATENDIMENTO_DETALHE", atendimentosDetalhe(pessoa))
            })
        }
    }

    // img/ImagensPromotor/<codPessoa>/<foto>: the photo the person uploaded, else one drawn for the
    // photo the person's data names.
    rota("img/ImagensPromotor/*") { requisicao ->
        val partes = requisicao.partes
        val pessoa = pessoa(partes.getOrNull(2)?.toIntOrNull())
        val foto = partes.getOrNull(3)
        val enviada = if (partes.size == 4) arquivo(partes.drop(1).joinToString("/")) else null
        when {
            enviada != null -> Resposta.bytes(enviada, "image/jpeg")
            pessoa != null && partes.size == 4 && foto == pessoa.texto("fotoPerfil") ->
                Resposta.bytes(imagemGerada(pessoa.texto("nomPessoa") ?: foto.orEmpty()), "image/jpeg")
            else -> Resposta.naoEncontrado()
        }
    }
}
