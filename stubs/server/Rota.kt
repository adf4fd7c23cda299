/*
 * Part of the company server's stand-in (see Servidor.kt): the route's paths. salva_check_in_out.php
 * takes the query dadosJson = [Check_In_Out, ...] (every row the app holds) and keeps each row in
 * CHECKINOUT, once per codRoteiro and tipo (1 check-in, 2 check-out); a row naming a photo that did
 * not arrive first (img/salva_foto_2.php, matched by file name) is refused. pesquisar_lojas.php
 * finds the stores of a flag, state and city; adicionar_lojas_novo.php puts the stores it is sent on
 * the person's route for today (VISITAS rows with "data") and answers what the app keeps of them.
 */
package servidor

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate

fun Servidor.rotasRota() {

    rota("mobile/m_retrofit_sinc_novo/salva_check_in_out.php") { requisicao ->
        val linhas = requisicao.campos["dadosJson"]?.let { runCatching { JsonParser.parseString(it).asJsonArray.linhas() }.getOrNull() }
        val semFoto = linhas?.firstOrNull { linha -> linha.texto("foto").let { !it.isNullOrBlank() && it != "null" && !fotoRecebida(it.substringAfterLast('/')) } }
        when {
            linhas.isNullOrEmpty() -> Resposta.json(envelope(0, "Nenhum check-in recebido."))
            semFoto != null -> Resposta.json(envelope(0, "A foto ${semFoto.texto("foto")} não foi recebida."))
            else -> {
                guardaCheckInOut(linhas)
                Resposta.json(envelope(1, "Check-in/out recebido."))
            }
        }
    }

    // Form codBandeira, codUf, codCidade (each matched when given and not 0) and, from the route
    // screen, codPessoa and codSubBu: the stores found, as ROTEIRO rows not yet on a visit, leaving
    // out those already on the person's route today.
    rota("mobile/m_retrofit_sinc_novo/pesquisar_lojas.php") { requisicao ->
        val pessoa = pessoa(requisicao.int("codPessoa"))
        val hoje = LocalDate.now()
        val naRota = pessoa?.let { p -> visitas(p, hoje).map { it.int("codLoja") }.toSet() } ?: emptySet()
        val filtros = listOf("codBandeira", "codUf", "codCidade").mapNotNull { c -> requisicao.int(c)?.takeIf { it != 0 }?.let { c to it } }
        val lojas = lista("lojas").linhas().filter { loja -> filtros.all { (c, v) -> loja.int(c) == v } && loja.int("codLoja") !in naRota }
        Resposta.json(envelope(1, if (lojas.isEmpty()) "Nenhuma loja encontrada." else "${lojas.size} loja(s) encontrada(s).").apply {
            add("ROTEIRO", JsonArray().also { saida ->
                lojas.forEach { loja ->
                    saida.add(JsonObject().apply {
                        addProperty("codRoteiro", 0)
                        addProperty("dataVisita", dataVisita(hoje))
                        pessoa?.let { p -> for (campo in listOf("codPessoa", "nomPessoa", "codRota", "codBU", "desBU", "codSubBU", "desSubBU")) add(campo, p.get(campo)) }
                        for (campo in listOf("codRede", "desRede", "codBandeira", "desBandeira", "codLoja", "nomeLoja", "endLoja", "numLoja", "codCidade", "latitude", "longitude")) add(campo, loja.get(campo))
                        add("cidade", loja.get("desCidade"))
                        addProperty("flColeta", 0)
                    })
                }
            })
        })
    }

    // Form dadosJson = [Roteiro, ...] (the stores chosen), codPessoa, codRota, codBu, codSubBu, login,
    // codPerfil, data_celular(_completa): each store not yet on the person's route today gets a
    // visit for today; the reply carries those stores' ROTEIRO rows and the lists the app replaces
    // for them (products of the sub-BU, the stores' links, forms, extra points, and the furniture).
    rota("mobile/m_retrofit_sinc_novo/adicionar_lojas_novo.php") { requisicao ->
        val pessoa = pessoa(requisicao.int("codPessoa"))
        val pedidas = requisicao.campos["dadosJson"]
            ?.let { runCatching { JsonParser.parseString(it).asJsonArray.linhas() }.getOrNull() }
            ?.mapNotNull { it.int("codLoja") }?.filter { loja(it) != null }?.distinct().orEmpty()
        when {
            pessoa == null -> Resposta.json(envelope(0, "Usuário não encontrado."))
            expirado(pessoa) -> Resposta.json(envelope(2, "Usuário expirado. Procure o seu supervisor."))
            pedidas.isEmpty() -> Resposta.json(envelope(0, "Nenhuma loja recebida."))
            else -> {
                val hoje = LocalDate.now()
                adicionarVisitas(pessoa, pedidas, hoje)
                val subBu = pessoa.int("codSubBU")
                val formularios = lista("FORMULARIO").linhas().copia { it.int("codLoja") in pedidas }
                val codFormularios = formularios.linhas().map { it.int("codFormulario") }.toSet()
                Resposta.json(envelope(1, "Loja(s) adicionada(s) ao roteiro.").apply {
                    add("VERSAOAPP", dados.get("VERSAOAPP").deepCopy())
                    add("ROTEIRO", roteiro(pessoa, hoje).linhas().copia { it.int("codLoja") in pedidas })
                    add("PRODUTO", lista("PRODUTO").linhas().copia { it.int("codSubBu") == subBu })
                    add("PRODUTO_VINCULO", lista("PRODUTO_VINCULO").linhas().copia { it.int("codLoja") in pedidas })
                    add("FORMULARIO", formularios)
                    add("FORMULARIO_PERGUNTAS", lista("FORMULARIO_PERGUNTAS").linhas().copia { it.int("codFormulario") in codFormularios })
                    for (chave in listOf("FORMULARIO_SKU", "FORMULARIO_HIERARQUIA", "COLETA_PONTO_EXTRA")) add(chave, lista(chave).linhas().copia { it.int("codLoja") in pedidas })
                    add("MOVEL", lista("MOVEL").deepCopy())
                })
            }
        }
    }
}
