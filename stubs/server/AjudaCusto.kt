/*
 * Part of the company server's stand-in (see Servidor.kt): the expense reimbursement (AJC) paths.
 * ROTEIRO_AJC_NOVO holds one row per person, competence and trip (start store to end store, with its
 * number of visits); a promoter fills the value per visit and sends it (flEnviado), then the
 * supervisor sends it on (flEnviadoSuper). RELATORIO_ROTEIRO_AJC_NOVO holds the closed competences,
 * one row per day and trip. A person sees their own rows, a supervisor or coordinator also those of
 * everyone below.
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
        else {
            val alcance = alcance(pessoa)
            Resposta.json(envelope(1, "Relatório carregado.").apply {
                add("RELATORIO_ROTEIRO_AJC_NOVO", lista("RELATORIO_ROTEIRO_AJC_NOVO").linhas().copia { it.int("codPessoa") in alcance })
            })
        }
    }
}
