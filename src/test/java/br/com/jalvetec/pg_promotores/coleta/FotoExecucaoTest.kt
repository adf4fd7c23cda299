package br.com.jalvetec.pg_promotores.coleta

import android.view.View
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.foto_execucao.ActivityListaFotoExecucao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** C3, execution photos: before (gallery) and after (camera) by category. */
class FotoExecucaoTest : NaLoja() {

    @Test
    fun fotosDeAntesEDepoisPorCategoria() {
        entrarNaLoja()
        abrirTile(R.id.menu_foto_execucao)
        vista<View>(R.id.fab_adicionar).performClick()
        seguir()
        escolher(vista(R.id.spn_tipo), "Antes e depois")
        escolher(vista(R.id.spnEmpresa), "Nossa Empresa")
        vista<View>(R.id.txtCategoriasSelected).performClick()
        passar(Duration.ZERO)
        val lista = ShadowDialog.getLatestDialog()
        val rv = lista.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycleView)
        linha(rv, (0 until rv.adapter!!.itemCount).first { textos(linha(rv, it)).contains("Biscoitos") }).findViewById<View>(R.id.mrow).performClick()
        lista.findViewById<View>(R.id.fabAdicionar).performClick()
        passar(Duration.ZERO)
        // Without the before photo the type refuses to save.
        vista<View>(R.id.fab_salvar).performClick()
        assertTrue(mensagemDoAlerta().isNotEmpty())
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
    }
}
