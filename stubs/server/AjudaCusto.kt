/*
 * Part of the company server's stand-in (see Servidor.kt): the expense reimbursement (AJC) paths.
 * ROTEIRO_AJC_NOVO holds one row per person, competence and trip (start store to end store, with its
 * number of visits); a promoter fills the value per visit and sends it (flEnviado), then the
 * supervisor sends it on (flEnviadoSuper). ROTEIRO_AJC_FECHADO holds the trips of closed competences
 * in the same form. Each trip also gives its competence's period (dataInicio, dataFim) and its visits
 * (visitas: data, and codJustificativa when the visit was justified); the report is built from these.
 * A person sees their own rows, a supervisor or coordinator also those of everyone below.
 */
package servidor

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The person a request names (codPessoa), when codRota is that person's route. */
private fun Servidor.pessoaDaRota(requisicao: Requisicao): JsonObject? =
    pessoa(requisicao.int("codPessoa"))?.takeIf { it.int("codRota") == requisicao.int("codRota") }

/** The codPessoa of the person and of everyone below. */
private fun Servidor.alcance(pessoa: JsonObject): Set<Int?> = (listOf(pessoa) + equipe(pessoa)).map { it.int("codPessoa") }.toSet()

private fun Servidor.ajudaCusto(pessoa: JsonObject): JsonArray {
    val alcance = alcance(pessoa)
    return lista("ROTEIRO_AJC_NOVO").linhas().copia { it.int("codPessoa") in alcance }
}

/** The report's fields of one end of a trip ("Inicio" or "Fim"): the store, or the person's home (codLoja 0). */
private fun Servidor.ponta(linha: JsonObject, fim: String, codLoja: Int?, pessoa: JsonObject) {
    val loja = loja(codLoja)
    linha.addProperty("codLoja$fim", codLoja ?: 0)
    linha.addProperty("desBandeira$fim", loja?.texto("desBandeira") ?: "")
    linha.addProperty("nomFantasia$fim", loja?.texto("nomeLoja") ?: "Casa")
    linha.addProperty("endereco$fim", loja?.let { "${it.texto("endLoja")}, ${it.texto("numLoja")}" } ?: pessoa.texto("endereco") ?: "")
    linha.addProperty("cidade$fim", loja?.texto("desCidade") ?: pessoa.texto("cidade") ?: "")
    linha.addProperty("uf$fim", loja?.texto("desUf") ?: "")
}

/**
 * The report rows (DadosJsonRetornoRelatorio) of the person and team: one per visit of each trip whose
 * values were sent by the person (flEnviado) or sent on by a supervisor (flEnviadoSuper), closed
 * competences and the open one alike, with the value per visit under its person, competence period,
 * date and stores. A justified visit is worth nothing.
 */
private fun Servidor.relatorio(pessoa: JsonObject): JsonArray {
    val alcance = alcance(pessoa)
    val saida = JsonArray()
    for (viagem in lista("ROTEIRO_AJC_FECHADO").linhas() + lista("ROTEIRO_AJC_NOVO").linhas()) {
        val dono = pessoa(viagem.int("codPessoa"))?.takeIf { it.int("codPessoa") in alcance &&
            (viagem.int("flEnviado") == 1 || viagem.int("flEnviadoSuper") == 1) } ?: continue
        val superior = pessoa(dono.int("codSuperior"))
        viagem.getAsJsonArray("visitas")?.linhas().orEmpty().forEachIndexed { i, visita ->
            val justificativa = lista("JUSTIFICATIVA").linhas().firstOrNull { it.int("codJustificativa") == visita.int("codJustificativa") }
            saida.add(JsonObject().apply {
                addProperty("codCompetenciaAjudaCustoDetalhe", viagem.int("codCompetenciaAjudaCusto")!! * 100 + i + 1)
                for (campo in listOf("codCompetencia", "desCompetencia", "dataInicio", "dataFim")) add(campo, viagem.get(campo))
                for (campo in listOf("codPessoa", "nomPessoa", "codRota", "desRota")) add(campo, dono.get(campo))
                addProperty("codPessoaSuperior", superior?.int("codPessoa") ?: 0)
                addProperty("nomPessoaSuperior", superior?.texto("nomPessoa") ?: "")
                add("dataRoteiro", visita.get("data"))
                ponta(this, "Inicio", viagem.int("codLojaInicio"), dono)
                ponta(this, "Fim", viagem.int("codLojaFim"), dono)
                addProperty("valorVisita", if (justificativa == null) viagem.get("valorVisita")?.asDouble ?: 0.0 else 0.0)
                addProperty("flElegivelAjc", if (justificativa == null) 1 else 0)
                addProperty("codJustificativa", justificativa?.int("codJustificativa") ?: 0)
                addProperty("desJustificativa", justificativa?.texto("desJustificativa") ?: "")
            })
        }
    }
    return saida
}

fun Servidor.rotasAjudaCusto() {

    // Query codPessoa, codRota.
    rota("mobile/m_retrofit_sinc_novo/dadosJsonAjudaCusto.php") { requisicao ->
        val pessoa = pessoaDaRota(requisicao)
        if (pessoa == null) Resposta.json(envelope(0, "Usuário não encontrado."))
        else Resposta.json(envelope(1, "Ajuda de custo carregada.").apply { add("ROTEIRO_AJC_NOVO", ajudaCusto(pessoa)) })
    }

    // Multipart dadosJson = [AjudaCustoNovo], codPessoa, codRota, flSuper ("1" when a supervisor
    // sends a team member's rows). A promoter sends only their own filled rows not yet sent; a
    // supervisor, rows of the team not yet sent on. The value per visit is kept and the total
    // computed from the trip's visits; the reply holds the rows as they now stand.
    rota("mobile/m_retrofit_sinc_novo/salvaAjudaCusto.php") { requisicao ->
        val pessoa = pessoaDaRota(requisicao)
        val superior = requisicao.campos["flSuper"] == "1"
        val enviadas = requisicao.campos["dadosJson"]
            ?.let { runCatching { JsonParser.parseString(it).asJsonArray.linhas() }.getOrNull() }.orEmpty()
        val guardadas = enviadas.map { enviada ->
            lista("ROTEIRO_AJC_NOVO").linhas().firstOrNull { it.int("codCompetenciaAjudaCusto") == enviada.int("codCompetenciaAjudaCusto") }
        }
        val alcance = pessoa?.let { alcance(it) }.orEmpty()
        val recusada = enviadas.indices.firstOrNull { i ->
            val guardada = guardadas[i]
            guardada == null || when {
                superior -> guardada.int("codPessoa") !in alcance || guardada.int("flEnviadoSuper") == 1
                else -> guardada.int("codPessoa") != pessoa?.int("codPessoa") || guardada.int("flEnviado") == 1 ||
                    (enviadas[i].get("valorVisita")?.asDouble ?: 0.0) <= 0.0
            }
        }
        when {
            pessoa == null -> Resposta.json(envelope(0, "Usuário não encontrado."))
            enviadas.isEmpty() -> Resposta.json(envelope(0, "Nenhum valor recebido."))
            recusada != null -> Resposta.json(envelope(0, "O trajeto ${enviadas[recusada].texto("desLojaInicio")} - " +
                "${enviadas[recusada].texto("desLojaFim")} não pode ser enviado."))
            else -> {
                enviadas.forEachIndexed { i, enviada ->
                    val guardada = guardadas[i]!!
                    val valor = enviada.get("valorVisita")?.asDouble ?: 0.0
                    guardada.addProperty("valorVisita", valor)
                    guardada.addProperty("valorTotal", valor * (guardada.int("qtdVisitas") ?: 0))
                    guardada.addProperty("flValorPreenchido", if (valor > 0.0) 1 else 0)
                    if (superior) guardada.addProperty("flEnviadoSuper", 1) else guardada.addProperty("flEnviado", 1)
                }
                Resposta.json(envelope(1, "Ajuda de custo enviada.").apply { add("ROTEIRO_AJC_NOVO", ajudaCusto(pessoa)) })
            }
        }
    }

    // Query codPessoa, codRota: the report rows (DadosJsonRetornoRelatorio) of the person and team.
    rota("mobile/m_retrofit_sinc_novo/dadosJsonRelatorioAjudaCusto.php") { requisicao ->
        val pessoa = pessoaDaRota(requisicao)
        if (pessoa == null) Resposta.json(envelope(0, "Usuário não encontrado."))
        else Resposta.json(envelope(1, "Relatório carregado.").apply { add("RELATORIO_ROTEIRO_AJC_NOVO", relatorio(pessoa)) })
    }
}
