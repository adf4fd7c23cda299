/*
 * Part of the company server's stand-in (see Servidor.kt): the queries over its data, shared by the
 * areas. dados.json holds the company (people, stores, visit plans, and the lists the app stores as
 * they are); what the app sends back lands in the same tree:
 *   CHECKINOUT  the check-ins/outs received (rows as Check_In_Out sends them),
 *   PESQUISAS   the visits closed: surveys transmitted, or stores justified by a supervisor
 *               ({codRoteiro, codJustificativa, desJustificativa, dataHoraEnvio, nversao}),
 *   VISITAS     the visit plans; a row with "data" (dd/MM/yyyy) holds only on that day (a store
 *               added to a route), one without it holds on the "diasSemana" given (1 = Monday), or
 *               on every day when it gives none.
 */
package servidor

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The Login fields the app reads back; the other keys of a person are the server's own. */
private val CAMPOS_LOGIN = listOf(
    "codPessoa", "nomPessoa", "codRota", "desRota", "codBU", "desBU", "codSubBU", "desSubBU",
    "codPerfil", "desPerfil", "telefone", "email", "fotoPerfil", "endereco", "cidade",
    "usuarioMobile", "senhaMobile", "nivel"
)

private val DIA_MES_ANO = DateTimeFormatter.ofPattern("dd/MM/yyyy")
private val DIAS = listOf("Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado", "Domingo")

fun dataVisita(dia: LocalDate): String = dia.format(DIA_MES_ANO)

/** A list of the data (created empty when the data has none). */
fun Servidor.lista(chave: String): JsonArray =
    dados.getAsJsonArray(chave) ?: JsonArray().also { dados.add(chave, it) }

fun JsonArray.linhas(): List<JsonObject> = map { it.asJsonObject }

fun JsonObject.int(chave: String): Int? = get(chave)?.takeUnless { it.isJsonNull }?.asInt
fun JsonObject.texto(chave: String): String? = get(chave)?.takeUnless { it.isJsonNull }?.asString

/** Copies of the rows that pass, so that a reply never hands out the data's own objects. */
fun Iterable<JsonObject>.copia(filtro: (JsonObject) -> Boolean = { true }): JsonArray =
    JsonArray().also { saida -> filter(filtro).forEach { saida.add(it.deepCopy()) } }

fun Servidor.pessoa(codPessoa: Int?): JsonObject? = lista("pessoas").linhas().firstOrNull { it.int("codPessoa") == codPessoa }

fun Servidor.pessoaPorLogin(login: String?): JsonObject? =
    lista("pessoas").linhas().firstOrNull { it.texto("usuarioMobile") == login?.trim() }

fun Servidor.loja(codLoja: Int?): JsonObject? = lista("lojas").linhas().firstOrNull { it.int("codLoja") == codLoja }

fun expirado(pessoa: JsonObject): Boolean = pessoa.get("expirado")?.asBoolean == true

/** The LOGIN row of a person. */
fun loginDe(pessoa: JsonObject): JsonObject = JsonObject().also { login ->
    CAMPOS_LOGIN.forEach { campo -> pessoa.get(campo)?.let { login.add(campo, it.deepCopy()) } }
}

/** Everyone below a person, at every level. */
fun Servidor.equipe(pessoa: JsonObject): List<JsonObject> {
    val diretos = lista("pessoas").linhas().filter { it.int("codSuperior") == pessoa.int("codPessoa") }
    return diretos + diretos.flatMap { equipe(it) }
}

/** The visit plans of a person that hold on a day. */
fun Servidor.visitas(pessoa: JsonObject, dia: LocalDate): List<JsonObject> =
    lista("VISITAS").linhas().filter { v ->
        v.int("codPessoa") == pessoa.int("codPessoa") && when {
            v.has("data") -> v.texto("data") == dataVisita(dia)
            v.has("diasSemana") -> v.getAsJsonArray("diasSemana").any { it.asInt == dia.dayOfWeek.value }
            else -> true
        }
    }.sortedBy { it.int("ordemVisita") }

/** The code of one visit on one day: unique per plan row and day, and the same on every request. */
fun codRoteiro(visita: JsonObject, dia: LocalDate): Int = (dia.toEpochDay() * 1000 + visita.int("codVisita")!!).toInt()

/** What the server received for a visit: its closing (survey or justification) and check-ins/outs. */
fun Servidor.pesquisaDe(codRoteiro: Int): JsonObject? = lista("PESQUISAS").linhas().lastOrNull { it.int("codRoteiro") == codRoteiro }

fun Servidor.checkInOutDe(codRoteiro: Int, tipo: Int): JsonObject? =
    lista("CHECKINOUT").linhas().lastOrNull { it.int("codRoteiro") == codRoteiro && it.int("tipo") == tipo }

/** Keeps each received check-in/out row (Check_In_Out) in CHECKINOUT, once per codRoteiro and tipo. */
fun Servidor.guardaCheckInOut(linhas: List<JsonObject>) = synchronized(dados) {
    for (linha in linhas) {
        val codRoteiro = linha.int("codRoteiro") ?: continue
        if (checkInOutDe(codRoteiro, linha.int("tipo") ?: 0) == null) lista("CHECKINOUT").add(linha.deepCopy())
    }
}

/** The ROTEIRO rows of a person for a day, with the state the received data gives each visit. */
fun Servidor.roteiro(pessoa: JsonObject, dia: LocalDate): JsonArray {
    val superior = pessoa(pessoa.int("codSuperior"))
    val coordenador = superior?.let { pessoa(it.int("codSuperior")) }
    val saida = JsonArray()
    for (visita in visitas(pessoa, dia)) {
        val loja = loja(visita.int("codLoja")) ?: continue
        val codigo = codRoteiro(visita, dia)
        val pesquisa = pesquisaDe(codigo)
        saida.add(JsonObject().apply {
            addProperty("codRoteiro", codigo)
            addProperty("dataVisita", dataVisita(dia))
            addProperty("nomGerente", dados.getAsJsonObject("empresa").texto("nomGerente"))
            addProperty("nomCoordenador", coordenador?.texto("nomPessoa") ?: "")
            addProperty("codSuperior", superior?.int("codPessoa") ?: 0)
            addProperty("nomSuperior", superior?.texto("nomPessoa") ?: "")
            for (campo in listOf("codPessoa", "nomPessoa", "codRota", "codBU", "desBU", "codSubBU", "desSubBU")) add(campo, pessoa.get(campo))
            for (campo in listOf("codRede", "desRede", "codBandeira", "desBandeira", "codLoja", "nomeLoja", "endLoja", "numLoja", "codCidade", "latitude", "longitude")) add(campo, loja.get(campo))
            add("cidade", loja.get("desCidade"))
            for (campo in listOf("ordemVisita", "horaInicio", "horaFim", "distCheckin", "distCheckout", "flProduto", "flQuestionario", "flFotoExecucao", "flPontoExtra", "flMovel", "flDistanciaLoja")) add(campo, visita.get(campo))
            addProperty("codJustificativa", pesquisa?.int("codJustificativa") ?: 0)
            addProperty("desJustificativa", pesquisa?.texto("desJustificativa") ?: "")
            addProperty("flColeta", if (pesquisa != null) 2 else if (checkInOutDe(codigo, 1) != null) 1 else 0)
        })
    }
    return saida
}

/** The week (Monday to Sunday) of a day as CALENDARIO rows, one per visit of each day. */
fun Servidor.calendario(pessoa: JsonObject, dia: LocalDate): JsonArray {
    val saida = JsonArray()
    val segunda = dia.minusDays(dia.dayOfWeek.value - 1L)
    for (n in 0..6) {
        val data = segunda.plusDays(n.toLong())
        for (r in roteiro(pessoa, data).linhas()) {
            saida.add(JsonObject().apply {
                for (campo in listOf("dataVisita", "desRede", "nomeLoja", "endLoja", "numLoja", "cidade", "ordemVisita", "horaInicio", "horaFim")) add(campo, r.get(campo))
                addProperty("codSemana", data.dayOfWeek.value)
                addProperty("diaSemana", DIAS[n])
            })
        }
    }
    return saida
}

/** The EFETIVIDADE rows of a day: one per visit of everyone below the person. */
fun Servidor.efetividade(pessoa: JsonObject, dia: LocalDate): JsonArray {
    val saida = JsonArray()
    for (membro in equipe(pessoa)) {
        val supervisor = pessoa(membro.int("codSuperior"))
        val coordenador = supervisor?.let { pessoa(it.int("codSuperior")) }
        for (visita in visitas(membro, dia)) {
            val loja = loja(visita.int("codLoja")) ?: continue
            val codigo = codRoteiro(visita, dia)
            val pesquisa = pesquisaDe(codigo)
            val checkin = checkInOutDe(codigo, 1)
            saida.add(JsonObject().apply {
                addProperty("codVisita", visita.int("codVisita"))
                add("codLoja", loja.get("codLoja"))
                add("desRede", loja.get("desRede"))
                add("nomFantasia", loja.get("nomeLoja"))
                addProperty("endereco", "${loja.texto("endLoja")}, ${loja.texto("numLoja")}")
                add("desCidade", loja.get("desCidade"))
                addProperty("codCoordenador", coordenador?.int("codPessoa") ?: 0)
                addProperty("nomCoordenador", coordenador?.texto("nomPessoa") ?: "")
                addProperty("codSupervisor", supervisor?.int("codPessoa") ?: 0)
                addProperty("nomSupervisor", supervisor?.texto("nomPessoa") ?: "")
                add("codPessoa", membro.get("codPessoa"))
                add("nomPessoa", membro.get("nomPessoa"))
                add("telefone", membro.get("telefone"))
                addProperty("dataTransmissao", pesquisa?.texto("dataHoraEnvio")?.take(19) ?: "")
                addProperty("dataVisita", dataVisita(dia))
                addProperty("versao", pesquisa?.texto("nversao") ?: "")
                addProperty("horaCheckin", checkin?.texto("data")?.take(19) ?: "")
                addProperty("horaCheckout", checkInOutDe(codigo, 2)?.texto("data")?.take(19) ?: "")
                addProperty("codJustificativa", pesquisa?.int("codJustificativa") ?: 0)
                addProperty("justificativa", pesquisa?.texto("desJustificativa") ?: "")
                addProperty("flStatus", if (pesquisa != null) 2 else if (checkin != null) 1 else 0)
                addProperty("flJustificar", 1)
                add("codBu", membro.get("codBU"))
                addProperty("codRoteiro", codigo)
            })
        }
    }
    return saida
}

/** The stores' flag/state/city triples, once each (BANDEIRA_CIDADE_UF and ESTADOCIDADE rows). */
fun Servidor.bandeirasUfCidades(): JsonArray {
    val campos = listOf("codBandeira", "desBandeira", "codUf", "desUf", "codCidade", "desCidade")
    val saida = JsonArray()
    lista("lojas").linhas()
        .map { loja -> JsonObject().also { linha -> campos.forEach { linha.add(it, loja.get(it)) } } }
        .distinct()
        .forEach { saida.add(it) }
    return saida
}

/** The company's stores as REDE_LOJA rows. */
fun Servidor.redeLojas(): JsonArray = JsonArray().also { saida ->
    lista("lojas").linhas().forEach { loja ->
        saida.add(JsonObject().apply {
            for (campo in listOf("codRede", "desRede", "codLoja", "nomeLoja", "desCidade")) add(campo, loja.get(campo))
            addProperty("endereco", "${loja.texto("endLoja")}, ${loja.texto("numLoja")}")
        })
    }
}

/** A person's tickets and their messages (ATENDIMENTO, ATENDIMENTO_DETALHE). */
fun Servidor.atendimentos(pessoa: JsonObject): JsonArray = lista("ATENDIMENTO").linhas().copia { it.int("codPessoa") == pessoa.int("codPessoa") }

fun Servidor.atendimentosDetalhe(pessoa: JsonObject): JsonArray {
    val chamados = atendimentos(pessoa).linhas().map { it.get("codAtendimento").asLong }.toSet()
    return lista("ATENDIMENTO_DETALHE").linhas().copia { it.get("codAtendimento").asLong in chamados }
}

/**
 * Adds to a person's route, for that day only, a visit to each store not on it yet (every collection
 * tile, check-in at the store: a store added by hand); gives back the codLoja of the stores added.
 */
fun Servidor.adicionarVisitas(pessoa: JsonObject, codLojas: List<Int>, dia: LocalDate): List<Int> = synchronized(dados) {
    val atuais = visitas(pessoa, dia)
    var ordem = atuais.mapNotNull { it.int("ordemVisita") }.maxOrNull() ?: 0
    var codVisita = lista("VISITAS").linhas().mapNotNull { it.int("codVisita") }.maxOrNull() ?: 0
    val novas = codLojas.distinct().filter { c -> atuais.none { it.int("codLoja") == c } }
    for (codLoja in novas) {
        lista("VISITAS").add(JsonObject().apply {
            addProperty("codVisita", ++codVisita)
            add("codPessoa", pessoa.get("codPessoa"))
            addProperty("codLoja", codLoja)
            addProperty("data", dataVisita(dia))
            addProperty("ordemVisita", ++ordem)
            addProperty("horaInicio", "")
            addProperty("horaFim", "")
            addProperty("distCheckin", "0")
            addProperty("distCheckout", "0")
            for (campo in listOf("flProduto", "flQuestionario", "flFotoExecucao", "flPontoExtra", "flMovel", "flDistanciaLoja")) addProperty(campo, 1)
        })
    }
    novas
}
