/*
 * Part of the company server's stand-in (see Servidor.kt): the route's paths. salva_check_in_out.php
 * takes the query dadosJson = [Check_In_Out, ...] (every row the app holds) and keeps each row in
 * CHECKINOUT, once per codRoteiro and tipo (1 check-in, 2 check-out); a row naming a photo that did
 * not arrive first (img/salva_foto_2.php, matched by file name) is refused.
 */
package servidor

import com.google.gson.JsonParser

fun Servidor.rotasRota() {

    rota("mobile/m_retrofit_sinc_novo/salva_check_in_out.php") { requisicao ->
        val linhas = requisicao.campos["dadosJson"]?.let { runCatching { JsonParser.parseString(it).asJsonArray.linhas() }.getOrNull() }
        val semFoto = linhas?.firstOrNull { linha -> linha.texto("foto").let { !it.isNullOrBlank() && it != "null" && !fotoRecebida(it.substringAfterLast('/')) } }
        when {
            linhas.isNullOrEmpty() -> Resposta.json(envelope(0, "Nenhum check-in recebido."))
            semFoto != null -> Resposta.json(envelope(0, "A foto ${semFoto.texto("foto")} não foi recebida."))
            else -> {
                synchronized(dados) {
                    for (linha in linhas) {
                        val codRoteiro = linha.int("codRoteiro") ?: continue
                        if (checkInOutDe(codRoteiro, linha.int("tipo") ?: 0) == null) lista("CHECKINOUT").add(linha.deepCopy())
                    }
                }
                Resposta.json(envelope(1, "Check-in/out recebido."))
            }
        }
    }
}
