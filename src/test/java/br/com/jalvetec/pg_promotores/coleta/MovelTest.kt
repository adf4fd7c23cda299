package br.com.jalvetec.pg_promotores.coleta

import android.view.View
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.movel.ActivityListaMovel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Furniture: a piece registered with its photos, or "not present" from the tile. */
class MovelTest : NaLoja() {

    @Test
    fun registraMovelComFoto() {
        entrarNaLoja()
        tocarTile(R.id.menu_movel)
        responder()
        seguir()
        carregado()
        vista<View>(R.id.fab_adicionar).performClick()
        seguir()
        escolher(vista(R.id.spnMarca), "Aurora")
        escolher(vista(R.id.spnMovel), "Expositor de café")
        vista<View>(R.id.fab_foto).performClick()
        fotografar()
        vista<View>(R.id.fab_salvar).performClick()
        responder()
        seguir()
        carregado()
        assertTrue(tela is ActivityListaMovel)
        assertEquals(1, miniaturas().size)
        val movel = consulta("SELECT m.codMovel, m.codMarca, m.flExiste, f.foto FROM TB_Coleta_Movel m JOIN TB_Coleta_Movel_Fotos f ON f.idColetaMovel = m.id").single()
        assertEquals(listOf("1", "41", "1"), listOf(movel["codMovel"], movel["codMarca"], movel["flExiste"]))
        voltarAoMenu()
        assertEquals(true, tiles().first { it.id == R.id.menu_movel }.coleta_ok)
    }

    @Test
    fun movelAusenteDesdeOTile() {
        entrarNaLoja()
        tocarTile(R.id.menu_movel)
        assertEquals("Há móvel na loja?", mensagemDoAlerta())
        responder(android.app.AlertDialog.BUTTON_NEGATIVE)
        assertTrue(tela is ActivityColeta)
        assertEquals(listOf(mapOf("flExiste" to "0", "codMovel" to "0")), consulta("SELECT flExiste, codMovel FROM TB_Coleta_Movel"))
        assertEquals(true, tiles().first { it.id == R.id.menu_movel }.coleta_ok)
    }
}
