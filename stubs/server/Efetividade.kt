/*
 * Part of the company server's stand-in (see Servidor.kt): the effectiveness paths a supervisor or
 * coordinator uses. dadosJsonEfetividade.php answers the day's EFETIVIDADE rows of the team of the
 * login sent; salvaLojasJustificadas.php closes a team member's visit of the day with a
 * justification (kept in PESQUISAS, see Empresa.kt); adicionar_lojas_efetividade.php adds stores to a
 * team member's route for the day (VISITAS rows with "data") and answers their EFETIVIDADE rows.
 */
package servidor

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private val DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** The JSON a form field holds, or null when it is missing or not JSON. */
private fun Requisicao.json(campo: String) = campos[campo]?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }

fun Servidor.rotasEfetividade() {

    // Form field login (usuarioMobile): the day's rows of everyone below that person.
    rota("mobile/m_retrofit_sinc_novo/dadosJsonEfetividade.php") { requisicao ->
        val pessoa = pessoaPorLogin(requisicao.campos["login"])
        when {
            pessoa == null -> Resposta.json(envelope(0, "Usuário não encontrado."))
            expirado(pessoa) -> Resposta.json(envelope(2, "Usuário expirado. Procure o seu supervisor."))
            else -> Resposta.json(envelope(1, "Efetividade carregada.").apply { add("EFETIVIDADE", efetividade(pessoa, LocalDate.now())) })
        }
    }

    // Form field dadosJson: one Efetividade row (codRoteiro, codJustificativa, justificativa,
    // observacaoJustificativa, foto, codSupervisor = the sender). The visit must be one of the day's
    // visits of the sender's team and still open; a justification that asks for a photo needs the
    // photo to have arrived first (img/salva_foto.php).
    rota("mobile/m_retrofit_sinc_novo/salvaLojasJustificadas.php") { requisicao ->
        val linha = requisicao.json("dadosJson")?.takeIf { it.isJsonObject }?.asJsonObject
        val supervisor = pessoa(linha?.int("codSupervisor"))
        val hoje = LocalDate.now()
        val codigo = linha?.int("codRoteiro")
        val visita = supervisor?.let { s -> equipe(s).flatMap { visitas(it, hoje) }.firstOrNull { codRoteiro(it, hoje) == codigo } }
        val justificativa = lista("JUSTIFICATIVA").linhas().firstOrNull { it.int("codJustificativa") == linha?.int("codJustificativa") }
        val foto = linha?.texto("foto")?.substringAfterLast('/')
        when {
            linha == null -> Resposta.json(envelope(0, "Nenhuma justificativa recebida."))
            supervisor == null || visita == null -> Resposta.json(envelope(0, "A visita não pertence à sua equipe."))
            pesquisaDe(codigo!!) != null -> Resposta.json(envelope(0, "A visita já foi encerrada."))
            justificativa == null -> Resposta.json(envelope(0, "Justificativa inválida."))
            justificativa.int("flFoto") == 1 && (foto.isNullOrBlank() || !fotoRecebida(foto)) ->
                Resposta.json(envelope(0, "A foto da justificativa não foi recebida."))
            else -> {
                lista("PESQUISAS").add(JsonObject().apply {
                    addProperty("codRoteiro", codigo)
                    add("codJustificativa", justificativa.get("codJustificativa"))
                    add("desJustificativa", justificativa.get("desJustificativa"))
                    addProperty("dataHoraEnvio", LocalDateTime.now().format(DATA_HORA))
                    addProperty("nversao", linha.texto("versao") ?: "")
                    addProperty("observacao", linha.texto("observacaoJustificativa") ?: "")
                    addProperty("foto", foto ?: "")
                    add("codSupervisor", supervisor.get("codPessoa"))
                })
                Resposta.json(envelope(1, "Loja justificada com sucesso."))
            }
        }
    }

    // Form fields codSuperior, codPessoa, codBu, codSubBu, login, codPerfil, dadosJson = [Roteiro]
    // (the stores chosen) and the expense section's isAjudaCusto, codLojaInicio, valor (as typed,
    // absent when empty) and precisaAjc: each store not yet on the person's route today is added for
    // today, its visit keeping the four values; the reply holds the EFETIVIDADE rows of the stores added.
    rota("mobile/m_retrofit_sinc_novo/adicionar_lojas_efetividade.php") { requisicao ->
        val superior = pessoa(requisicao.int("codSuperior"))
        val pessoa = pessoa(requisicao.int("codPessoa"))
        val lojas = requisicao.json("dadosJson")?.takeIf { it.isJsonArray }?.asJsonArray?.linhas().orEmpty()
            .mapNotNull { loja(it.int("codLoja")) }.distinctBy { it.int("codLoja") }
        val hoje = LocalDate.now()
        when {
            superior == null || superior.texto("usuarioMobile") != requisicao.campos["login"]?.trim() ->
                Resposta.json(envelope(0, "Usuário não encontrado."))
            pessoa == null || equipe(superior).none { it.int("codPessoa") == pessoa.int("codPessoa") } ->
                Resposta.json(envelope(0, "A pessoa não pertence à sua equipe."))
            lojas.isEmpty() -> Resposta.json(envelope(0, "Nenhuma loja recebida."))
            else -> {
                val codLojas = adicionarVisitas(pessoa, lojas.mapNotNull { it.int("codLoja") }, hoje).toSet()
                visitas(pessoa, hoje).filter { it.int("codLoja") in codLojas }.forEach { visita ->
                    for (campo in listOf("isAjudaCusto", "codLojaInicio", "precisaAjc")) visita.addProperty(campo, requisicao.int(campo))
                    visita.addProperty("valor", requisicao.campos["valor"] ?: "")
                }
                if (codLojas.isEmpty()) {
                    Resposta.json(envelope(0, "As lojas já estão no roteiro do dia."))
                } else {
                    Resposta.json(envelope(1, "Lojas adicionadas ao roteiro.").apply {
                        add("EFETIVIDADE", efetividade(superior, hoje).linhas().copia {
                            it.int("codPessoa") == pessoa.int("codPessoa") && it.int("codLoja") in codLojas
                        })
                    })
                }
            }
        }
    }
}
