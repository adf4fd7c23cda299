/*
 * Holds the server endpoint URLs as constants, each built by a string template from url when the
 * object is first used. The values are fixed from then on, so setting the system property later
 * changes none of them. A few carry tokens such as _CODPESSOA and _IMAGEM that stay in the strings
 * as literal text, and nothing here substitutes them.
 */
package br.com.jalvetec.pg_promotores.util.webclient

object EndPoint {

    /**
     * Every URL below is built from this when the object initializes, so it must stay declared
     * first; declared later, it would still be null inside their templates. The JVM system
     * property pg_promotores.server.url points it at another server (runs and tests on this machine).
     */
    val url: String = System.getProperty("pg_promotores.server.url") ?: "https://field-service.example"
    val url_login: String = "$url/mobile/m_retrofit_sinc_novo/dadosJsonLoginNovo.php"
    val url_roteiro: String = "$url/mobile/m_retrofit_sinc_novo/dadosJsonRoteiro.php"
    val url_pesquisar_lojas: String = "$url/mobile/m_retrofit_sinc_novo/pesquisar_lojas.php"
    val url_adicionar_lojas: String = "$url/mobile/m_retrofit_sinc_novo/adicionar_lojas_novo.php"
    val url_configuracao: String = "$url/mobile/m_retrofit_sinc_novo/salvaConfiguracao.php"
    val url_envia_chamado: String = "$url/mobile/m_retrofit_sinc_novo/salva_chamado.php"
    val url_envia_check_in_out: String = "$url/mobile/m_retrofit_sinc_novo/salva_check_in_out.php"
    val url_envia_chamado_lido: String = "$url/mobile/m_retrofit_sinc_novo/salva_chamado_lido.php"
    val url_envia_chamado_notificacao: String = "$url/mobile/m_retrofit_sinc_novo/dados_chamado_notificacao.php"
    val url_envia_biblioteca_lido: String = "$url/mobile/m_retrofit_sinc_novo/salva_biblioteca_lido.php"
    /**
     * _CODPESSOA and _IMAGEM are plain text in this path, not template expressions, since they
     * have no $ in front.
     */
    val url_download_foto_perfil: String = "$url/img/ImagensPromotor/_CODPESSOA/_IMAGEM"
    val url_enviar_arquivo: String = "$url/img/salvaArquivoPromotor.php"
    val url_enviar_arquivo_db: String = "$url/img/salvaArquivoDb.php"
    val url_enviar_foto_chamado: String = "$url/img/fileChamado.php"
    val url_download_arquivo: String = "$url/img/biblioteca/download_arquivo.php"
    val url_enviar_fotos: String = "$url/img/salva_foto.php"

    /**
     * These two sit one folder deeper, under salva_dados, unlike the other m_retrofit_sinc_novo
     * endpoints.
     */
    val url_salva_dados: String = "$url/mobile/m_retrofit_sinc_novo/salva_dados/salva_dados_json.php"
    val url_salva_dados_formulario_promotor: String = "$url/mobile/m_retrofit_sinc_novo/salva_dados/salva_dados_json_formulario_promotor.php"
    val url_salva_tracker: String = "$url/mobile/m_retrofit_sinc_novo/salva_tracker.php"


    /**
     * The type is inferred as String, the same as the explicitly typed entries.
     */
    val url_atualiza_atendimento_chamado = "$url/mobile/m_retrofit_sinc_novo/atualiza_chamados.php"
    val url_atualiza_configuracao = "$url/mobile/m_retrofit_sinc_novo/atualiza_configuracao.php"
    /**
     * Points at mobile/appnovo rather than the m_retrofit_sinc_novo folder that the other mobile
     * endpoints use.
     */
    val url_download_nova_versao: String = "$url/mobile/appnovo/download_nova_versao.php"

    /*
    EFETIVIDADE
     */
    val url_buscar_lojas_roteiro_promotor: String = "$url/mobile/m_retrofit_sinc_novo/pesquisar_lojas.php"
    val url_adicionar_lojas_promotor = "$url/mobile/m_retrofit_sinc_novo/adicionar_lojas_efetividade.php"
    val url_atualiza_efetividade: String = "$url/mobile/m_retrofit_sinc_novo/dadosJsonEfetividade.php"
    val url_json_justificativa: String = "$url/mobile/m_retrofit_sinc_novo/salvaLojasJustificadas.php"
    val url_json_enviar_aprovacao: String = "$url/mobile/m_retrofit_sinc_novo/salva_aprovacao_fotos.php"
    val url_json_atualizar_aprovacao: String = "$url/mobile/m_retrofit_sinc_novo/atualizar_aprovacao_fotos.php"
    /**
     * The token here is spelled _CODPESOA, with one S fewer than _CODPESSOA above, so code
     * replacing one spelling will not match the other.
     */
    val URL_DASHBOARD: String = "$url/hubmobile/?codPessoa=_CODPESOA&token=YOUR_DASHBOARD_TOKEN"
    /**
     * Ends at the Chamado folder with no trailing slash, so a file name joined onto it needs its
     * own separator.
     */
    val url_carrega_fotos_chamados: String = "$url/img/minhas_imagens/Chamado"

}
