package br.com.jalvetec.pg_promotores.principal

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.download.ActivityDownload
import br.com.jalvetec.pg_promotores.download.servico.DownloadNovaVersao
import br.com.jalvetec.pg_promotores.principal.calendario.FragmentoDialogoCalendario
import br.com.jalvetec.pg_promotores.principal.mensagem.PageAdapterMensagem
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.MobileMensagemDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RoteiroDAOHelper
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import servidor.lista
import servidor.linhas
import servidor.texto
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.zip.ZipFile

/** The main screen (sync, forced logout, logout, dashboard, calendar, self-update) and the sync's error path. */
class PrincipalTest : Jornada() {

    private val caminhoRoteiro = "dadosJsonRoteiro.php"

    private fun menu(): NavigationView = vista(R.id.nav_view)

    private fun contador(item: Int): String = (menu().menu.findItem(item).actionView as TextView).text.toString()

    @Test
    fun sincronizarEnchaAsTabelasComOsDadosDoDia() {
        entrar()
        val alerta = sincronizar()

        assertEquals(app.getString(R.string.msg_sucesso), shadowOf(alerta).title.toString())
        assertEquals("Dados Carregados com Sucesso!", mensagemDoAlerta())
        assertEquals(View.GONE, vista<View>(R.id.clLoadingRoteiro).visibility)
        val enviado = servidor.recebidos(caminhoRoteiro).single()
        assertEquals(mapOf("codPessoa" to "1", "codPerfil" to "2", "codSubBu" to "10",
            "data_celular" to LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)), enviado.campos)
        banco { db ->
            val roteiro = RoteiroDAOHelper(db).select()
            assertEquals(listOf(1001, 1002), roteiro.map { it.codLoja })
            assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), roteiro[0].dataVisita)
            assertEquals(servidor.lista("MOBILE_MENSAGEM").linhas().map { it.texto("tituloMobileMensagem") },
                MobileMensagemDAOHelper(db).select().map { it.tituloMobileMensagem })
            fun contar(tabela: String) = db.rawQuery("SELECT COUNT(1) FROM $tabela", null).use { it.moveToFirst(); it.getInt(0) }
            // Both stores are visited every day of the week.
            assertEquals(7 * 2, contar("TB_Calendario_Semana"))
            assertEquals(servidor.lista("PRODUTO").size(), contar("TB_Produto"))
        }
        // The menus refresh from the new data: the route's badge and the calendar action.
        assertEquals("2", contador(R.id.nav_roteiro))
        passar(Duration.ofMillis(300))
        assertTrue((tela as ActivityPrincipal).menu!!.findItem(R.id.id_calendario).isVisible)
    }

    @Test
    fun sincronizarRecusadoMostraAMensagemDoServidor() {
        entrar()
        sincronizar()
        alerta()!!.dismiss()
        // The company removes the person: the server refuses the next sync.
        servidor.lista("pessoas").remove(servidor.lista("pessoas").linhas().first { it.get("codPessoa").asInt == 1 })
        val alerta = sincronizar()

        assertEquals(app.getString(R.string.msg_atencao), shadowOf(alerta).title.toString())
        assertEquals("Usuário não encontrado.", mensagemDoAlerta())
        assertEquals(2, servidor.recebidos(caminhoRoteiro).size)
        // The reply's lists are empty, and the tables are refilled from them: the route is emptied.
        assertTrue(banco { RoteiroDAOHelper(it).select() }.isEmpty())
        assertTrue(tela is ActivityPrincipal && !tela.isFinishing)
    }

    @Test
    fun usuarioExpiradoPerdeOLoginEVoltaAoLogin() {
        entrar()
        servidor.lista("pessoas").linhas().first { it.get("codPessoa").asInt == 1 }.addProperty("expirado", true)
        val alerta = sincronizar()

        assertEquals("Usuário expirado. Procure o seu supervisor.", mensagemDoAlerta())
        assertNull(banco { LoginDAOHelper(it).select() })
        alerta.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(seguir() is ActivityLogin)
        assertNull(Login().retornar(app))
    }

    @Test
    fun sairPeloMenuOuPeloVoltarLimpaOLogin() {
        entrar()
        tela.onBackPressed()
        assertEquals(app.getString(R.string.msg_sair_sistema).replace("_SISTEMA", app.getString(R.string.app_name)), mensagemDoAlerta())
        alerta()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(seguir() is ActivityLogin)
        assertNull(Login().retornar(app))

        entrar(abrir = false)
        menuLateral(R.id.nav_sair)
        alerta()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(seguir() is ActivityLogin)
        assertNull(Login().retornar(app))
    }

    @Test
    fun oPainelMostraContadoresMenusMensagensEFoto() {
        // The company turns the effectiveness off for this app.
        servidor.lista("CONFIGURACAO").linhas().first { it.get("tipoConfiguracao").asString == "EFETIVIDADE" }
            .addProperty("descricaoConfiguracao", "0")
        entrar()
        sincronizar().dismiss()
        esperarAte { servidor.recebidos("campanha_cafe.jpg").isNotEmpty() }
        passar(Duration.ofSeconds(1))

        assertEquals("2", contador(R.id.nav_roteiro))
        assertEquals("1", contador(R.id.nav_chamado))
        assertEquals("2", contador(R.id.nav_biblioteca))
        assertEquals("1", contador(R.id.nav_formulario))
        assertFalse(menu().menu.findItem(R.id.nav_efetividade).isVisible)
        assertTrue(menu().menu.findItem(R.id.nav_biblioteca).isVisible)
        // The messages carousel, with the image the message names.
        assertEquals(2, vista<ViewPager>(R.id.viewPager).adapter!!.count)
        assertTrue(textos().contains("Campanha do café"))
        val imagem = (vista<ViewPager>(R.id.viewPager).adapter as PageAdapterMensagem).lista!![0].mView.findViewById<ImageView>(R.id.img_mensagem)
        esperarAte { imagem.drawable is BitmapDrawable }
        // The profile photo, fetched at the login into the folder the header reads.
        val pasta = File(app.getExternalFilesDir(null), "pg_promotores/fotos/1")
        assertTrue(File(pasta, "ana.jpg").isFile)
        assertEquals(1, servidor.recebidos("img/ImagensPromotor/1/ana.jpg").size)
        val foto = menu().getHeaderView(0).findViewById<ImageView>(R.id.img_usuario).drawable
        assertTrue((foto as BitmapDrawable).bitmap.sameAs(br.com.jalvetec.pg_promotores.util.SupportImagem.ajustOrientation(File(pasta, "ana.jpg"), 300, 300)))
    }

    @Test
    fun girarATelaRefazAsMensagens() {
        entrarESincronizar()
        passar(Duration.ofSeconds(1))
        // The main screen turned: the system rebuilds it, and its message pages, from the saved state.
        tela = Robolectric.buildActivity(ActivityPrincipal::class.java, tela.intent).setup().recreate().get()
        passar(Duration.ofSeconds(1))
        assertTrue(textos().contains("Campanha do café"))
    }

    @Test
    fun osPontosDoCarrosselFicamAcimaDaBarraEDoBotao() {
        // A third message: the carousel shows a dot for each, centred at the bottom like the refresh FAB.
        servidor.lista("MOBILE_MENSAGEM").add(JsonObject().apply {
            addProperty("codMobileMensagem", 3)
            addProperty("tituloMobileMensagem", "Inventário")
            addProperty("desMobileMensagem", "Conte o estoque do depósito na sexta.")
            addProperty("fotoMobileMensagem", "")
            addProperty("linkMobileMensagem", "")
        })
        entrar()
        sincronizar().dismiss()
        passar(Duration.ofSeconds(1))

        // The bar and its FAB lie in the same parent; the FAB stands where the bar's behaviour moved it.
        val fab = vista<View>(R.id.fab_atualizar)
        val raiz = fab.parent as ViewGroup
        fun naRaiz(v: View) = Rect(0, 0, v.width, v.height).also { raiz.offsetDescendantRectToMyCoords(v, it) }
        val botao = naRaiz(fab).apply { offset(fab.translationX.toInt(), fab.translationY.toInt()) }
        val barra = naRaiz(vista(R.id.bottom_bar))
        val pontos = vista<ViewGroup>(R.id.slide_dot)
        assertEquals(3, pontos.childCount)
        for (i in 0 until 3) {
            val ponto = naRaiz(pontos.getChildAt(i))
            assertTrue(pontos.getChildAt(i).isShown && !ponto.isEmpty && ponto.top >= 0)
            assertTrue(ponto.bottom <= barra.top && !Rect.intersects(ponto, botao))
        }
    }

    @Test
    fun oCalendarioListaASemanaEOsDetalhesDoDia() {
        entrar()
        sincronizar().dismiss()
        passar(Duration.ofMillis(300))
        tela.onOptionsItemSelected((tela as ActivityPrincipal).menu!!.findItem(R.id.id_calendario))
        passar(Duration.ofMillis(100))

        val dialogo = (tela as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<FragmentoDialogoCalendario>().single()
        val lista = dialogo.dialog!!.findViewById<RecyclerView>(R.id.rv_main_lista)
        // The dialog loads each level in the background and fills its list on the main thread.
        esperarAte { dialogo.lista_fragmento.isNotEmpty() }
        fun linhas(): List<String> {
            passar(Duration.ofMillis(100))
            return (0 until lista.childCount).map { lista.getChildAt(it).findViewById<TextView>(R.id.txt_dados).text.toString() }
        }
        // The list holds the week's days (the screen shows the first rows of it).
        assertEquals(listOf("Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado", "Domingo"),
            dialogo.lista_fragmento.sortedBy { it.codSemana }.map { it.diaSemana })
        val dias = linhas()

        lista.getChildAt(dias.indexOf("Quarta-feira")).findViewById<View>(R.id.mrow).performClick()
        esperarAte { dialogo.lista_fragmento.any { it.nivel == 1 } }
        val visitas = linhas()
        assertEquals(2, visitas.size)
        assertTrue(visitas[0].contains("Boa Compra Paulista"))
        assertTrue(visitas[1].contains("Bom Preço Pinheiros"))
        assertTrue(visitas[1].contains("Rua dos Pinheiros, 500 - São Paulo"))
        assertEquals(View.VISIBLE, (dialogo.dialog as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).visibility)
    }

    @Test
    fun novaVersaoBaixaOPacoteEOEntregaAoInstalador() {
        // The device: the system's installer, and the type it knows packages by.
        val tipo = "application/vnd.android.package-archive"
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", tipo)
        val instalador = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        shadowOf(app.packageManager).addActivityIfNotPresent(instalador)
        shadowOf(app.packageManager).addIntentFilterForActivity(instalador, IntentFilter(Intent.ACTION_INSTALL_PACKAGE).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType(tipo)
        })
        entrar()
        servidor.dados.add("VERSAOAPP", JsonObject().apply {
            addProperty("versao", "1.1")
            addProperty("descricao", "Nova tela de roteiro")
            addProperty("arquivo", "pg_promotores.apk")
        })
        sincronizar()
        esperarAte { alertaAberto() && shadowOf(alerta()!!).title.toString().startsWith("Atualizar") }

        assertTrue(mensagemDoAlerta().contains("1.1"))
        assertTrue(banco { RoteiroDAOHelper(it).select() }.isEmpty())
        alerta()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(seguir() is ActivityDownload)
        // The service the download screen started runs as the system would run it.
        val servico = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == DownloadNovaVersao::class.java.name }
        // Back from the background: the download already queued is not asked for again.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(tela); callActivityOnResume(tela) }
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.none { it.component == servico.component })
        Robolectric.buildIntentService(DownloadNovaVersao::class.java, servico).create().handleIntent()
        passar(Duration.ZERO)

        assertEquals("pg_promotores.apk", servidor.recebidos("download_nova_versao.php").single().campos["nomeArquivo"])
        val arquivo = File(app.getExternalFilesDir(null), "pg_promotores.apk")
        assertEquals("1.1", ZipFile(arquivo).use { String(it.getInputStream(it.getEntry("versao.txt")).readBytes()) })
        assertEquals(100, vista<ProgressBar>(R.id.progress).progress)
        assertTrue(tela.isFinishing)
        val instalar = shadowOf(tela).nextStartedActivity
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, instalar.action)
        assertEquals(tipo, instalar.type)
        assertEquals("content://br.com.jalvetec.pg_promotores.provider/files/pg_promotores.apk", instalar.data.toString())
    }
}
