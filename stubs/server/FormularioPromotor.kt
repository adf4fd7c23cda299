/*
 * Part of the company server's stand-in (see Servidor.kt): the promoter's forms filled outside a store.
 *   salva_dados_json_formulario_promotor.php  form dadosJson (the survey of codRoteiro 0 with its
 *       listaformulario: headers and their COLETA_FORMULARIO_RESPOSTAS), codRoteiro, codPessoa. Each
 *       header of a promoter form (FORMULARIO, codTipoFormulario 2) is kept in FORMULARIOS_PROMOTOR
 *       ({codPessoa, codRoteiro, dataHoraEnvio} plus the header as sent), once per person and header id,
 *       after every photo its answers name arrived through img/salva_foto.php (codRoteiro
 *       formulario_<codPessoa>).
 */
package servidor

import com.google.gson.JsonObject
import com.google.gson.JsonParser

private val FOTO = Regex("(?i)\\.(jpe?g|png)$")

fun Servidor.rotasFormularioPromotor() {

    rota("mobile/m_retrofit_sinc_novo/salva_dados/salva_dados_json_formulario_promotor.php") { requisicao ->
        val pessoa = pessoa(requisicao.int("codPessoa"))
        val pesquisa = requisicao.campos["dadosJson"]?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
        val cabecalhos = pesquisa?.getAsJsonArray("listaformulario")?.linhas().orEmpty()
        val doPromotor = lista("FORMULARIO").linhas().filter { it.int("codTipoFormulario") == 2 }.map { it.int("codFormulario") }.toSet()
        val fotos = cabecalhos.flatMap { it.getAsJsonArray("COLETA_FORMULARIO_RESPOSTAS")?.linhas().orEmpty() }
            .mapNotNull { it.texto("desResposta") }.filter { FOTO.containsMatchIn(it) }
        val faltando = fotos.filterNot { arquivos.containsKey("fotos/formulario_${pessoa?.int("codPessoa")}/$it") }
        when {
            pessoa == null -> Resposta.json(envelope(0, "Usuário não encontrado."))
            expirado(pessoa) -> Resposta.json(envelope(2, "Usuário expirado. Procure o seu supervisor."))
            cabecalhos.isEmpty() -> Resposta.json(envelope(0, "Nenhum formulário recebido."))
            cabecalhos.any { it.int("codFormulario") !in doPromotor } -> Resposta.json(envelope(0, "Formulário desconhecido."))
            faltando.isNotEmpty() -> Resposta.json(envelope(0, "Foto não recebida: ${faltando.joinToString()}"))
            else -> {
                val guardados = lista("FORMULARIOS_PROMOTOR")
                val codPessoa = pessoa.int("codPessoa")
                for (cabecalho in cabecalhos) {
                    guardados.linhas().filter { it.int("codPessoa") == codPessoa && it.int("id") == cabecalho.int("id") }
                        .forEach { guardados.remove(it) }
                    guardados.add(JsonObject().apply {
                        addProperty("codPessoa", codPessoa)
                        addProperty("codRoteiro", requisicao.campos["codRoteiro"])
                        add("dataHoraEnvio", pesquisa!!.get("dataHoraEnvio"))
                        cabecalho.entrySet().forEach { add(it.key, it.value.deepCopy()) }
                    })
                }
                Resposta.json(envelope(1, "${cabecalhos.size} formulário(s) recebido(s) com sucesso."))
            }
        }
    }
}
