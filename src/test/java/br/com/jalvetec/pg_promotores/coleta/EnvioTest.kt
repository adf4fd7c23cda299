package br.com.jalvetec.pg_promotores.coleta

import android.view.View
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ActivityMapa
import br.com.jalvetec.pg_promotores.principal.ActivityRoteiro
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import servidor.Resposta
import servidor.envelope
import servidor.fotoRecebida
import servidor.rotasFotos
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Sending the visit, and its gates. */
class EnvioTest : NaLoja() {

    @Test
    fun enviaAVisitaComAsFotosEEncerraASessao() {
        entrarNaLoja()
        coletarProdutosDaLoja()
        fotografarGondola()
        responderFormularioDaLoja()
        assertTrue(tiles().filter { it.obrigatorio == true }.all { it.coleta_ok == true })
        // Check-out on the map (CHECKOUT_FOTO is off), back to the menu.
        vista<View>(R.id.btn_checkout).performClick()
        seguir()
        assertTrue(tela is ActivityMapa)
        vista<View>(R.id.fab_init).performClick()
        responder()
        esperarAte { servidor.recebidos("salva_check_in_out.php").size >= 2 && shadowOf(app).peekNextStartedActivity() != null }
        seguir()
        carregado()
        val fotos = consulta("SELECT foto FROM TB_Coleta_Foto_Execucao_Fotos UNION ALL SELECT desResposta FROM TB_Formulario_Coleta_Respostas WHERE desResposta LIKE '%.jpg'").map { it.values.single()!! }
        assertEquals(2, fotos.size)

        vista<View>(R.id.btn_transmissao).performClick()
        responder()
        esperarAte { shadowOf(app).peekNextStartedActivity() != null }
        seguir()
        assertTrue(tela is ActivityRoteiro)
        fotos.forEach { assertTrue(servidor.fotoRecebida(File(it).name)); assertTrue(!File(it).exists()) }
        val enviada = servidor.recebidos("salva_dados_json_novo.php").single()
        val visita = JsonParser.parseString(enviada.campos["dadosJson"]).asJsonObject
        assertEquals(enviada.campos["codRoteiro"], visita.get("codRoteiro").asString)
        assertEquals(2, visita.getAsJsonArray("lista_produto").size())
        assertEquals(1, visita.getAsJsonArray("listafotoexecucao").size())
        assertEquals(3, visita.getAsJsonArray("listaformulario")[0].asJsonObject.getAsJsonArray("COLETA_FORMULARIO_RESPOSTAS").size())
        assertEquals("2", consulta("SELECT flColeta FROM TB_Roteiro WHERE codRoteiro = ?", enviada.campos["codRoteiro"]!!).single()["flColeta"])
        assertNull(Pesquisa().retornar(app))
        assertEquals(1, servidor.dados.getAsJsonArray("PESQUISAS").size())
    }

    @Test
    fun ultimaFotoRecusadaNaoEnviaAVisita() {
        entrarNaLoja()
        coletarProdutosDaLoja()
        fotografarGondola()
        responderFormularioDaLoja()
        vista<View>(R.id.btn_checkout).performClick()
        seguir()
        vista<View>(R.id.fab_init).performClick()
        responder()
        esperarAte { servidor.recebidos("salva_check_in_out.php").size >= 2 && shadowOf(app).peekNextStartedActivity() != null }
        seguir()
        carregado()
        // The server takes the first of the two photos and refuses the last.
        val fotos = AtomicInteger()
        servidor.rota("img/salva_foto_2.php") { Resposta.json(if (fotos.incrementAndGet() < 2) envelope(1, "Foto recebida.") else envelope(0, "Foto recusada.")) }
        try {
            vista<View>(R.id.btn_transmissao).performClick()
            responder()
            esperarAte { fotos.get() == 2 && alertaAberto() }
            Thread.sleep(1000)
            passar(Duration.ZERO)
            assertTrue(servidor.recebidos("salva_dados_json_novo.php").isEmpty())
            assertTrue(mensagemDoAlerta(), mensagemDoAlerta().contains("Foto recusada."))
        } finally {
            servidor.rotasFotos()
        }
    }

    @Test
    fun itemObrigatorioPendenteBloqueiaOEnvio() {
        entrarNaLoja()
        coletarProdutosDaLoja()
        vista<View>(R.id.btn_transmissao).performClick()
        val mensagem = mensagemDoAlerta()
        assertTrue(mensagem, mensagem.contains("Foto (Gôndola)") && mensagem.contains("Formulário") && !mensagem.contains("Produtos"))
        assertTrue(servidor.recebidos("salva_dados_json_novo.php").isEmpty())
    }
}
