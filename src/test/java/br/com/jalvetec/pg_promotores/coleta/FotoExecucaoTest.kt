package br.com.jalvetec.pg_promotores.coleta

import android.view.View
import android.widget.TextView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.foto_execucao.ActivityListaFotoExecucao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Execution photos: before (gallery) and after (camera) by category. */
class FotoExecucaoTest : NaLoja() {

    @Test
    fun fotosDeAntesEDepoisPorCategoria() {
        entrarNaLoja()
        novaFotoExecucao("Antes e depois", "Biscoitos")
        // Without the before photo the type refuses to save.
        vista<View>(R.id.fab_salvar).performClick()
        assertEquals("A foto Antes é obrigatória.", mensagemDoAlerta())
        assertTrue(consulta("SELECT * FROM TB_Coleta_Foto_Execucao").isEmpty())
        alerta()!!.dismiss()
        vista<View>(R.id.fab_foto_antes).performClick()
        fotografar()
        vista<View>(R.id.fab_foto_depois).performClick()
        fotografar()
        vista<View>(R.id.fab_salvar).performClick()
        responder()
        seguir()
        carregado()
        assertTrue(tela is ActivityListaFotoExecucao)
        assertEquals(listOf(mapOf("codTipo" to "2", "status" to "1")), consulta("SELECT codTipo, status FROM TB_Coleta_Foto_Execucao"))
        assertEquals(listOf("32"), consulta("SELECT codCategoria FROM TB_Coleta_Foto_Execucao_Categorias").map { it["codCategoria"] })
        val fotos = consulta("SELECT tipoFoto, foto FROM TB_Coleta_Foto_Execucao_Fotos ORDER BY tipoFoto")
        assertEquals(listOf("1", "2"), fotos.map { it["tipoFoto"] })
        assertTrue(fotos.all { java.io.File(it["foto"]!!).isFile })
        // The row shows both photos, and a tap on one opens it in the viewer.
        val miniaturas = miniaturas()
        assertEquals(2, miniaturas.size)
        miniaturas.first().performClick()
        imagem(alerta()!!.findViewById(R.id.timageproduto))
    }

    @Test
    fun trocarEmpresaDesfazCategoriasEscolhidas() {
        entrarNaLoja()
        novaFotoExecucao("Gôndola", "Café")
        assertEquals("Café", vista<TextView>(R.id.txtCategoriasSelected).hint.toString())
        // Another company's categories come unpicked, and the field says so.
        escolher(vista(R.id.spnEmpresa), "SELECIONE")
        assertEquals("Selecione as categorias", vista<TextView>(R.id.txtCategoriasSelected).hint.toString())
    }
}
