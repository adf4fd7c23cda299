/*
 * Part of the company server's stand-in (see Servidor.kt): the paths of one area of the app.
 * salva_dados_json_novo.php takes the visit the promoter sends from the store (multipart dadosJson =
 * the visit as PesquisaJsonDAOHelper builds it, codRoteiro, codPessoa). Every photo the visit names
 * must have arrived first (img/salva_foto_2.php, matched by file name), unless it is one the server
 * itself handed out (a returned extra display point's photo); the visit is then kept in PESQUISAS,
 * once per codRoteiro, so the route shows it sent, and the check-ins/outs it carries (listacheckinout)
 * in CHECKINOUT, once per codRoteiro and tipo, as salva_check_in_out.php keeps them (Rota.kt), with
 * the device the visit names.
 */
package servidor

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The photos a visit names: the justification's, and those of each list the app collects. */
private fun fotosDaVisita(visita: JsonObject): List<String> {
    val fotos = ArrayList<String>()
    fun lista(chave: String): List<JsonObject> = (visita.get(chave) as? JsonArray)?.linhas().orEmpty()
    visita.texto("foto")?.let { fotos.add(it) }
    lista("listafotoexecucao").forEach { e -> (e.get("COLETA_FOTO_EXECUCAO_FOTOS") as? JsonArray)?.linhas()?.forEach { f -> f.texto("foto")?.let { fotos.add(it) } } }
    lista("listapontoextra").forEach { p -> (p.get("COLETA_PONTO_EXTRA_FOTOS") as? JsonArray)?.linhas()?.forEach { f -> f.texto("foto")?.let { fotos.add(it) } } }
    lista("listamovel").forEach { m -> (m.get("COLETA_MOVEL_FOTOS") as? JsonArray)?.linhas()?.forEach { f -> f.texto("foto")?.let { fotos.add(it) } } }
    lista("listaformulario").forEach { c ->
        (c.get("COLETA_FORMULARIO_RESPOSTAS") as? JsonArray)?.linhas()?.forEach { r ->
            r.texto("desResposta")?.takeIf { Regex("(?i)\\.(jpe?g|png)$").containsMatchIn(it) }?.let { fotos.add(it) }
        }
    }
    return fotos.filter { it.isNotBlank() && it != "null" }.map { it.substringAfterLast('/') }
}

fun Servidor.rotasColeta() {

    rota("mobile/m_retrofit_sinc_novo/salva_dados/salva_dados_json_novo.php") { requisicao ->
        val visita = requisicao.campos["dadosJson"]?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
        val codRoteiro = requisicao.int("codRoteiro")
        val pessoa = pessoa(requisicao.int("codPessoa"))
        val faltando = visita?.let { v -> fotosDaVisita(v).firstOrNull { !fotoRecebida(it) && !dados.toString().contains("\"$it\"") } }
        when {
            visita == null || codRoteiro == null || visita.int("codRoteiro") != codRoteiro -> Resposta.json(envelope(0, "Visita inválida."))
            pessoa == null || visita.int("codPessoa") != pessoa.int("codPessoa") -> Resposta.json(envelope(0, "Usuário não encontrado."))
            faltando != null -> Resposta.json(envelope(0, "A foto $faltando não foi recebida."))
            else -> {
                synchronized(dados) {
                    if (pesquisaDe(codRoteiro) == null) lista("PESQUISAS").add(JsonObject().apply {
                        addProperty("codRoteiro", codRoteiro)
                        addProperty("codJustificativa", visita.int("codJustificativa") ?: 0)
                        addProperty("desJustificativa", visita.texto("desJustificativa") ?: "")
                        addProperty("dataHoraEnvio", visita.texto("dataHoraEnvio") ?: "")
                        addProperty("nversao", visita.texto("nversao") ?: "")
                        add("visita", visita.deepCopy())
                    })
                }
                // The rows carry no androidId: the visit names the device (imei, Util.getIMEI as in androidId).
                guardaCheckInOut((visita.get("listacheckinout") as? JsonArray)?.linhas().orEmpty()
                    .onEach { linha -> if (!linha.has("androidId")) linha.addProperty("androidId", visita.texto("imei") ?: "") })
                val itens = listOf("lista_produto", "listaformulario", "listafotoexecucao", "listapontoextra", "listamovel")
                    .sumOf { (visita.get(it) as? JsonArray)?.size() ?: 0 }
                val loja = loja(visita.int("codLoja"))?.texto("nomeLoja") ?: visita.int("codLoja").toString()
                Resposta.json(envelope(1, "Visita à loja $loja recebida com $itens itens coletados."))
            }
        }
    }
}
