package br.com.jalvetec.pg_promotores.coleta

import br.com.jalvetec.pg_promotores.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Products: presence, price, stock and rupture reason; the price band's alert and lock. */
class ProdutoTest : NaLoja() {

    @Test
    fun coletaProdutoPresenteEAusente() {
        entrarNaLoja()
        assertEquals(false, tiles().first { it.id == R.id.menu_produto }.coleta_ok)
        coletarProdutosDaLoja()
        assertEquals(
            listOf(
                mapOf("codSku" to "501", "flPresente" to "1", "preco" to "R$14,90", "estoque" to "12", "codMotivoRuptura" to "0"),
                mapOf("codSku" to "503", "flPresente" to "0", "preco" to "", "estoque" to "0", "codMotivoRuptura" to "1")),
            consulta("SELECT codSku, flPresente, preco, estoque, codMotivoRuptura FROM TB_Coleta_Produto ORDER BY codSku"))
        assertEquals(true, tiles().first { it.id == R.id.menu_produto }.coleta_ok)
    }

    @Test
    fun precoForaDaBandaAlertaOuTrava() {
        entrarNaLoja(1001)
        abrirTile(R.id.menu_produto)
        // Extra Forte: band 7,00 to 10,00, locked.
        var d = abrirProduto("Nossa Empresa", "Café", "Aurora", "Extra Forte")
        coletarProduto(d, preco = "1250", estoque = "3")
        assertTrue(mensagemDoAlerta().contains("R$12,50"))
        // The band is written the Brazilian way, as the price typed.
        assertTrue(mensagemDoAlerta().replace('\u00a0', ' ').contains("R$ 7,00 a R$ 10,00"))
        assertTrue(d.isShowing)
        assertTrue(consulta("SELECT * FROM TB_Coleta_Produto").isEmpty())
        responder()
        assertTrue(d.isShowing)
        assertTrue(consulta("SELECT * FROM TB_Coleta_Produto").isEmpty())
        d.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        // Tradicional: band 12,00 to 17,00, alert only: saving anyway is offered.
        d = abrirProduto("Tradicional")
        coletarProduto(d, preco = "1990", estoque = "4")
        assertTrue(mensagemDoAlerta().contains("R$19,90"))
        assertTrue(consulta("SELECT * FROM TB_Coleta_Produto").isEmpty())
        responder()
        assertEquals(listOf(mapOf("codSku" to "501", "preco" to "R$19,90")), consulta("SELECT codSku, preco FROM TB_Coleta_Produto"))
    }
}
