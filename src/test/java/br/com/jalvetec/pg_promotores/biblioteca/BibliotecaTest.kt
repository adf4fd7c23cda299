package br.com.jalvetec.pg_promotores.biblioteca

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.principal.biblioteca.ActivityBiblioteca
import br.com.jalvetec.pg_promotores.rx.biblioteca.command.BibliotecaCommand
import br.com.jalvetec.pg_promotores.rx.biblioteca.viewmodel.BibliotecaBackgroundViewModel
import com.google.gson.JsonParser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import servidor.int
import servidor.linhas
import servidor.lista
import java.io.File

/** The document library, browsed by category, downloaded, opened and reported as read. */
class BibliotecaTest : Jornada() {

    private val documentos: RecyclerView get() = vista(R.id.rc_biblioteca)
    private val pasta: File get() = app.getExternalFilesDir(null)!!

    private fun abrirBiblioteca() {
        entrarESincronizar()
        menuLateral(R.id.nav_biblioteca)
        seguir()
    }

    private fun categoria(nome: String) {
        val spinner = vista<Spinner>(R.id.spn_categoria)
        val posicao = (0 until spinner.count).first { textos(spinner.adapter.getView(it, null, spinner)) == listOf(nome) }
        spinner.setSelection(posicao)
        esperarAte { vista<View>(R.id.mprogress).visibility == View.GONE && spinner.selectedItemPosition == posicao }
    }

    private fun baixado(linha: View): Boolean =
        linha.findViewById<View>(R.id.download).visibility == View.GONE &&
            (linha.findViewById<View>(R.id.ln_status).background as ColorDrawable).color == Color.GREEN

    /** Taps the row's download icon and confirms. */
    private fun baixar(posicao: Int) {
        linha(documentos, posicao).findViewById<View>(R.id.download).performClick()
        alerta()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun mostraOsDocumentosPorCategoria() {
        abrirBiblioteca()
        assertTrue(tela is ActivityBiblioteca)
        categoria("Manuais")
        assertEquals(1, documentos.adapter!!.itemCount)
        assertTrue(textos(linha(documentos, 0)).single().startsWith("Manual do promotor"))
        categoria("Planogramas")
        assertEquals(1, documentos.adapter!!.itemCount)
        assertTrue(textos(linha(documentos, 0)).single().startsWith("Planograma do café"))
        categoria("SELECIONE")
        assertEquals(0, documentos.adapter!!.itemCount)
        assertEquals(View.VISIBLE, vista<TextView>(R.id.txtnotfound).visibility)
    }

    @Test
    fun baixaODocumento() {
        abrirBiblioteca()
        categoria("Manuais")
        assertFalse(baixado(linha(documentos, 0)))
        baixar(0)
        esperarAte { baixado(linha(documentos, 0)) }
        assertEquals("manual_promotor.pdf", servidor.recebidos("download_arquivo.php").single().campos["nomeArquivo"])
        assertArrayEquals(File("stubs/server/arquivos/biblioteca/manual_promotor.pdf").readBytes(), File(pasta, "manual_promotor.pdf").readBytes())
    }

    @Test
    fun nomeQueSaiDaPastaDoAppNaoEGravado() {
        servidor.lista("BIBLIOTECA").add(JsonParser.parseString("""{"codBiblioteca": 9, "desBiblioteca": "Acordo comercial",
            "codBibliotecaCategoria": 1, "desBibliotecaCategoria": "Manuais", "descricao": "Condições do contrato.",
            "arquivo": "../manual_promotor.pdf", "codSubBu": 10, "codPessoa": 0, "flLido": 0}"""))
        abrirBiblioteca()
        categoria("Manuais")
        val viewModel = ViewModelProvider(tela as ComponentActivity)[BibliotecaBackgroundViewModel::class.java]
        baixar(0)
        esperarAte { viewModel.bibliotecaCommand.value is BibliotecaCommand.Error }
        assertEquals("../manual_promotor.pdf", servidor.recebidos("download_arquivo.php").single().campos["nomeArquivo"])
        assertFalse(File(pasta.parentFile, "manual_promotor.pdf").exists())
        assertFalse(File(pasta, "manual_promotor.pdf").exists())
        assertFalse(baixado(linha(documentos, 0)))
    }

    @Test
    fun abreODocumentoEAvisaQueFoiLido() {
        abrirBiblioteca()
        categoria("Manuais")
        baixar(0)
        esperarAte { baixado(linha(documentos, 0)) }
        linha(documentos, 0).findViewById<View>(R.id.mrow).performClick()

        val aberto = shadowOf(app).nextStartedActivity ?: shadowOf(tela).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, aberto.action)
        assertEquals("br.com.jalvetec.pg_promotores.provider", aberto.data!!.authority)
        assertTrue(aberto.data!!.path!!.endsWith("/manual_promotor.pdf"))
        esperarAte { tabela("SELECT flLido FROM TB_Biblioteca WHERE codBiblioteca = 1") == listOf(listOf("1")) }
        val recibo = servidor.recebidos("salva_biblioteca_lido.php").single().campos
        assertEquals(listOf("1", "1", "10"), listOf(recibo["codBiblioteca"], recibo["codPessoa"], recibo["codSubBu"]))
        assertEquals(listOf(1), servidor.lista("BIBLIOTECA_LIDO").linhas().map { it.int("codBiblioteca") })

        // The day's sync again: the document read stays read, the other stays unread.
        tela.onBackPressed()
        assertTrue(seguir() is ActivityPrincipal)
        sincronizar()
        assertEquals("Dados Carregados com Sucesso!", mensagemDoAlerta())
        assertEquals(listOf(listOf("1", "1"), listOf("2", "0")), tabela("SELECT codBiblioteca, flLido FROM TB_Biblioteca ORDER BY codBiblioteca"))
    }
}
