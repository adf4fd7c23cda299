package br.com.jalvetec.pg_promotores.coleta

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.principal.ActivityRoteiro
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The collection menu, and justifying the collection. */
class MenuColetaTest : NaLoja() {

    @Test
    fun menuMostraOsTilesDaVisitaComObrigatoriosEAsMensagensDaLoja() {
        entrarNaLoja(1001)
        assertTrue(tela is ActivityColeta)
        assertEquals(
            listOf(listOf("Produtos", true), listOf("Foto (Gôndola)", true), listOf("Formulário", true), listOf("Ponto extra", true), listOf("Móvel", false)),
            tiles().map { listOf(it.indicador, it.obrigatorio) })
        assertTrue(tiles().none { it.coleta_ok == true })
        assertEquals(View.VISIBLE, vista<View>(R.id.mobile_mensagem_tela_2).visibility)
        assertTrue(textos().containsAll(listOf("Boa Compra Paulista", "Loja em reforma", "A área de mercearia mudou para o corredor 5.")))
    }

    @Test
    fun visitaComecadaEmOutroDiaMandaDeVoltaAoInicio() {
        entrarNaLoja()
        val ontem = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(System.currentTimeMillis() - 86_400_000L))
        banco { it.execSQL("UPDATE TB_Pesquisa SET data = ?", arrayOf(ontem)) }
        tela.onBackPressed()
        seguir()
        assertTrue(tela is ActivityRoteiro)
        carregado()
        tocarLinha(nomeLoja(1002))
        seguir()
        assertTrue(tela is ActivityColeta)
        assertTrue(mensagemDoAlerta().contains("Bom Preço Pinheiros"))
        responder()
        seguir()
        assertTrue(tela is ActivityPrincipal)
    }

    @Test
    fun justificaEDesfazAJustificativaDaColeta() {
        entrarNaLoja()
        assertEquals(View.VISIBLE, vista<View>(R.id.btn_justificativa).visibility)
        vista<View>(R.id.btn_justificativa).performClick()
        var d = dialogo("FRAGMENTO_JUSTIFICATIVA")
        escolher(d.findViewById<Spinner>(R.id.spn_justificativa)!!, "Sem produto para coletar")
        d.findViewById<EditText>(R.id.edt_justificativa)!!.setText("Gôndola vazia hoje")
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        carregado()
        assertTrue(tiles().isEmpty())
        assertEquals(listOf(mapOf("codJustificativa" to "2", "desJustificativa" to "Gôndola vazia hoje")),
            consulta("SELECT codJustificativa, desJustificativa FROM TB_Pesquisa"))

        vista<View>(R.id.btn_justificativa).performClick()
        d = dialogo("FRAGMENTO_JUSTIFICATIVA")
        assertEquals("Gôndola vazia hoje", d.findViewById<EditText>(R.id.edt_justificativa)!!.text.toString())
        d.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        passar(Duration.ZERO)
        carregado()
        assertEquals(5, tiles().size)
        assertEquals("0", consulta("SELECT codJustificativa FROM TB_Pesquisa").single()["codJustificativa"])
    }
}
