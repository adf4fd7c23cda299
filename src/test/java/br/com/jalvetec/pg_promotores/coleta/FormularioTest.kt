package br.com.jalvetec.pg_promotores.coleta

import android.view.View
import android.widget.EditText
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityColetaFormulario
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormulario
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormularioHierarquia
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormularioSku
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Forms: question by question through the form engine, with the checks it makes. */
class FormularioTest : NaLoja() {

    @Test
    fun respondeOFormularioDaLojaPerguntaAPergunta() {
        entrarNaLoja()
        assertEquals(false, tiles().first { it.id == R.id.menu_formulario }.coleta_ok)
        responderFormularioDaLoja()
        val respostas = consulta("SELECT c.codFormulario, c.status, r.codPergunta, r.codAlternativa, r.desResposta FROM TB_Formulario_Coleta_Cabecalho c " +
            "JOIN TB_Formulario_Coleta_Respostas r ON r.idCabecalho = c.id ORDER BY r.codPergunta")
        assertEquals(listOf("1", "2", "3"), respostas.map { it["codPergunta"] })
        assertEquals(listOf("1", "3", "4"), respostas.map { it["codAlternativa"] })
        assertEquals("8", respostas[1]["desResposta"])
        assertTrue(java.io.File(respostas[2]["desResposta"]!!).isFile)
        assertTrue(respostas.all { it["codFormulario"] == "1" && it["status"] == "2" })
        assertEquals(true, tiles().first { it.id == R.id.menu_formulario }.coleta_ok)
    }

    @Test
    fun cpfComDigitosErradosERecusado() {
        entrarNaLoja()
        abrirTile(R.id.menu_formulario)
        tocarLinha("Cadastro do gerente")
        seguir()
        responderPergunta("CPF do gerente", resposta = "12345678900")
        assertEquals("123.456.789-00", achar(vista(R.id.c_formulario), EditText::class.java).first().text.toString())
        assertTrue(mensagemDoAlerta().contains("CPF"))
        assertTrue(tela is ActivityColetaFormulario)
        assertTrue(consulta("SELECT * FROM TB_Formulario_Coleta_Respostas").isEmpty())
        alerta()!!.dismiss()
        responderPergunta("CPF do gerente", resposta = "52998224725")
        responderPergunta("crachá", foto = true)
        seguir()
        assertTrue(tela is ActivityListaFormulario)
        val respostas = consulta("SELECT codPergunta, desResposta FROM TB_Formulario_Coleta_Respostas ORDER BY codPergunta")
        assertEquals("529.982.247-25", respostas[0]["desResposta"])
        assertTrue(respostas[1]["desResposta"]!!.contains("Formulario_Galeria"))
    }

    @Test
    fun formularioPorSkuGuardaCadaRespostaEAsMostraNaRepeticao() {
        entrarNaLoja(1001)
        abrirTile(R.id.menu_formulario)
        tocarLinha("Preço por produto")
        seguir()
        carregado()
        tocarLinha("Tradicional")
        seguir()
        responderPergunta("Preço praticado", resposta = "1590")
        seguir()
        carregado()
        assertTrue(tela is ActivityListaFormularioSku)
        tocarLinha("Tradicional", R.id.mrowm)
        val d = dialogo("FRAGMENTO_CHAMADO")
        esperarAte { textos(d.window!!.decorView).any { it.contains("Café Aurora Tradicional 500g") } }
        assertEquals(listOf(mapOf("codFormulario" to "3", "codSku" to "501", "desResposta" to "R$15,90")),
            consulta("SELECT c.codFormulario, c.codSku, r.desResposta FROM TB_Formulario_Coleta_Cabecalho c JOIN TB_Formulario_Coleta_Respostas r ON r.idCabecalho = c.id"))
    }

    @Test
    fun formularioPorHierarquiaAbreARepeticaoDoItem() {
        entrarNaLoja(1001)
        abrirTile(R.id.menu_formulario)
        tocarLinha("Exposição por marca")
        seguir()
        carregado()
        tocarLinha("Aurora")
        carregado()
        tocarLinha("Tradicional")
        seguir()
        responderPergunta("preço visível", alternativa = "Sim")
        seguir()
        carregado()
        assertTrue(tela is ActivityListaFormularioHierarquia)
        tocarLinha("Tradicional", R.id.mrowm)
        val d = dialogo("FRAGMENTO_CHAMADO")
        val rv = d.findViewById<RecyclerView>(R.id.recycle)!!
        esperarAte { rv.adapter!!.itemCount == 1 }
        assertTrue(textos(linha(rv, 0)).joinToString().contains("Aurora - Tradicional"))
        // The answer reopens in the form, and the form returns to the hierarchy list.
        linha(rv, 0).findViewById<View>(R.id.mrow).performClick()
        seguir()
        responderPergunta("preço visível")
        seguir()
        assertTrue(tela is ActivityListaFormularioHierarquia)
        assertEquals(listOf(mapOf("codFormulario" to "4", "codMarca" to "41", "codLinha" to "3111", "codAlternativa" to "8")),
            consulta("SELECT c.codFormulario, c.codMarca, c.codLinha, r.codAlternativa FROM TB_Formulario_Coleta_Cabecalho c JOIN TB_Formulario_Coleta_Respostas r ON r.idCabecalho = c.id"))
    }
}
