package br.com.jalvetec.pg_promotores.coleta

import android.view.View
import android.widget.Spinner
import android.widget.Switch
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.pontoextra.ActivityListaPontoExtra
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration

/** A new extra display point with its photos, and a returned point's answer. */
class PontoExtraTest : NaLoja() {

    @Test
    fun registraPontoExtraComFoto() {
        entrarNaLoja()
        tocarTile(R.id.menu_ponto_extra)
        responder()
        seguir()
        carregado()
        vista<View>(R.id.fab_adicionar).performClick()
        seguir()
        escolher(vista(R.id.spnTipoPontoExtra), "Ilha")
        escolher(vista(R.id.spnEmpresa), "Nossa Empresa")
        escolher(vista(R.id.spnCategoria), "Café")
        escolher(vista(R.id.spnMarca), "Aurora")
        vista<View>(R.id.fab_salvar).performClick()
        assertEquals("Tire ao menos uma foto.", mensagemDoAlerta())
        assertTrue(consulta("SELECT * FROM TB_Coleta_Ponto_Extra WHERE codLoja = 1002").isEmpty())
        vista<View>(R.id.fab_foto).performClick()
        fotografar()
        vista<View>(R.id.fab_salvar).performClick()
        responder()
        seguir()
        carregado()
        assertTrue(tela is ActivityListaPontoExtra)
        assertTrue(textos().any { it.contains("Ilha") })
        assertEquals(1, miniaturas().size)
        val ponto = consulta("SELECT p.id, p.codTipoPontoExtra, p.codCategoria, p.codMarca, p.flExiste, f.foto FROM TB_Coleta_Ponto_Extra p JOIN TB_Coleta_Ponto_Extra_Fotos f ON f.idColetaPontoExtra = p.id WHERE p.codLoja = 1002").single()
        assertEquals(listOf("1", "31", "41", "1"), listOf(ponto["codTipoPontoExtra"], ponto["codCategoria"], ponto["codMarca"], ponto["flExiste"]))
        assertTrue(ponto["foto"]!!.contains("Foto_Ponto_Extra"))
        voltarAoMenu()
        assertEquals(true, tiles().first { it.id == R.id.menu_ponto_extra }.coleta_ok)
    }

    @Test
    fun pontoExtraDeRetornoDesmontadoComJustificativa() {
        entrarNaLoja(1001)
        assertEquals(true, tiles().first { it.id == R.id.menu_ponto_extra }.obrigatorio)
        abrirTile(R.id.menu_ponto_extra)
        // The returned point's photo comes from the server.
        assertEquals(1, miniaturas().size)
        tocarLinha("Ilha")
        val d = dialogo("FRAGMENTO_PE_EXISTE")
        d.findViewById<Switch>(R.id.s_ainda_existe_pe)!!.isChecked = false
        escolher(d.findViewById<Spinner>(R.id.spn_justificativa_pe)!!, "Ponto desmontado pela loja")
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        passar(Duration.ZERO)
        assertEquals(
            listOf(mapOf("chave" to "PE-1001-1", "flExiste" to "0", "codJustificativa" to "1")),
            consulta("SELECT p.chave, p.flExiste, p.codJustificativa FROM TB_Coleta_Ponto_Extra p JOIN TB_Pesquisa q ON q.id = p.codPesquisa"))
        voltarAoMenu()
        assertEquals(true, tiles().first { it.id == R.id.menu_ponto_extra }.coleta_ok)
    }
}
