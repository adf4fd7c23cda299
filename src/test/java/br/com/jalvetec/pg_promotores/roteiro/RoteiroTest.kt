package br.com.jalvetec.pg_promotores.roteiro

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.ActivityColeta
import br.com.jalvetec.pg_promotores.principal.ActivityMapa
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.principal.ActivityRoteiro
import br.com.jalvetec.pg_promotores.regras.model.Check_In_Out
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.sqlite.dao.Check_In_OutDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.PesquisaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RoteiroDAOHelper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import servidor.dataVisita
import servidor.int
import servidor.linhas
import servidor.lista
import servidor.texto
import java.io.File
import java.time.Duration
import java.time.LocalDate

/**
 * The day's route, adding stores, justifying, check-in/out on the map, resuming, and
 * the day's sync after a check-in or a sent visit, each from the login screen, against the server's stand-in.
 */
class RoteiroTest : Jornada() {

    private val paulista = doubleArrayOf(-23.5615, -46.6560) // about 15 m from store 1001
    private val pinheiros = doubleArrayOf(-23.5671, -46.6921) // about 15 m from store 1002
    private var fixes = 0L

    private fun abrirRoteiro() {
        menuLateral(R.id.nav_roteiro)
        assertTrue(seguir() is ActivityRoteiro)
        carregado()
    }

    /** The route list's row of a store, laid out. */
    /** Opens the route's add-store dialog, searches Boa Compra stores in São Paulo and waits for them. */
    private fun pesquisarLojasBoaCompraEmSaoPaulo(): DialogFragment {
        entrarESincronizar()
        abrirRoteiro()
        vista<View>(R.id.fab_adicionar).performClick()
        val dialogo = fragmento("FRAGMENTO_ADD_LOJA")
        val v = dialogo.requireView()
        escolher(v.findViewById(R.id.spn_uf), "SP")
        escolher(v.findViewById(R.id.spn_cidade), "São Paulo")
        escolher(v.findViewById(R.id.spn_bandeira), "Boa Compra")
        v.findViewById<View>(R.id.fab_pesquisar).performClick()
        esperarAte { v.findViewById<RecyclerView>(R.id.recycle).adapter!!.itemCount > 0 }
        return dialogo
    }

    private fun linha(codLoja: Int): View {
        val recycle = vista<RecyclerView>(R.id.recycle)
        passar(Duration.ofMillis(50))
        val lista = (tela as ActivityRoteiro).lista
        return recycle.findViewHolderForAdapterPosition(lista.indexOfFirst { it.codLoja == codLoja })!!.itemView
    }

    /** Puts the device at a place (each fix a few seconds after the last). */
    private fun estarEm(ponto: DoubleArray) {
        fixes++
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = ponto[0]; longitude = ponto[1]; accuracy = 5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = fixes * 5_000_000_000L
        })
        passar(Duration.ofMillis(50))
    }

    /** Taps a dialog's button; the framework's dialogs hand the tap on through the main looper. */
    private fun botao(dialogo: DialogInterface, qual: Int) {
        when (dialogo) {
            is AlertDialog -> dialogo.getButton(qual).performClick()
            else -> (dialogo as androidx.appcompat.app.AlertDialog).getButton(qual).performClick()
        }
        passar(Duration.ZERO)
    }

    /** From the route list: the store's row, "Check-in", and the check-in on the map at a place. */
    private fun abrirMapa(codLoja: Int, ponto: DoubleArray) {
        linha(codLoja).performClick()
        botao(alerta()!!, DialogInterface.BUTTON_POSITIVE) // Check-in
        assertTrue(seguir() is ActivityMapa)
        estarEm(ponto)
        esperarAte { (tela as ActivityMapa).mLastLocation != null }
    }

    /** fab_init with the photo the check-in asks for, then "Sim". */
    private fun confirmarNoMapaComFoto() {
        vista<View>(R.id.fab_init).performClick()
        botao(alerta()!!, DialogInterface.BUTTON_POSITIVE) // Foto
        fotografar()
        vista<View>(R.id.fab_init).performClick()
        botao(alerta()!!, DialogInterface.BUTTON_POSITIVE) // Sim
    }

    private fun fazerCheckin(codLoja: Int, ponto: DoubleArray) {
        abrirMapa(codLoja, ponto)
        confirmarNoMapaComFoto()
        esperarAte { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(seguir() is ActivityColeta)
    }

    /** From the collection screen: "Check-out", the map at a place, fab_init and "Sim" (CHECKOUT_FOTO is 0: no photo). */
    private fun fazerCheckout(ponto: DoubleArray) {
        vista<View>(R.id.btn_checkout).performClick()
        assertTrue(seguir() is ActivityMapa)
        estarEm(ponto)
        esperarAte { (tela as ActivityMapa).mLastLocation?.latitude == ponto[0] }
        vista<View>(R.id.fab_init).performClick()
        botao(alerta()!!, DialogInterface.BUTTON_POSITIVE)
        esperarAte { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(seguir() is ActivityColeta)
    }

    private fun codRoteiroDe(codLoja: Int): Int = banco { db -> RoteiroDAOHelper(db).select().first { it.codLoja == codLoja }.codRoteiro!! }

    private fun checkInOut(codLoja: Int, tipo: Int): List<Check_In_Out> =
        codRoteiroDe(codLoja).let { cod -> banco { db -> Check_In_OutDAOHelper(db).select(cod, tipo) } }

    /** flEnviado of the store's check-in (tipo 1) or check-out (tipo 2) row. */
    private fun enviado(codLoja: Int, tipo: Int): Int {
        val cod = codRoteiroDe(codLoja)
        return banco { db ->
            db.rawQuery("SELECT flEnviado FROM TB_CheckInOut WHERE codRoteiro = ? AND tipo = ?", arrayOf("$cod", "$tipo")).use { c ->
                assertEquals(1, c.count)
                c.moveToFirst()
                c.getInt(0)
            }
        }
    }

    private fun flColeta(codLoja: Int): Int? = banco { db -> RoteiroDAOHelper(db).select().first { it.codLoja == codLoja }.flColeta }

    private fun recebidoNoServidor(codLoja: Int, tipo: Int): JsonObject? =
        servidor.lista("CHECKINOUT").linhas().lastOrNull { it.int("codLoja") == codLoja && it.int("tipo") == tipo }

    private fun visita(codVisita: Int): JsonObject = servidor.lista("VISITAS").linhas().first { it.int("codVisita") == codVisita }

    private fun cor(v: View): Int = (v.findViewById<View>(R.id.ln_status).background as ColorDrawable).color

    /** From the route list back to the main screen, the day's sync again (it must succeed), and the route. */
    private fun sincronizarDeNovo() {
        tela.onBackPressed()
        assertTrue(seguir() is ActivityPrincipal)
        sincronizar()
        assertEquals("Dados Carregados com Sucesso!", mensagemDoAlerta())
        alerta()!!.dismiss()
        abrirRoteiro()
    }

    /** Sends the visit from the collection menu, back on the route, then the day's sync again. */
    private fun enviarVisitaESincronizar() {
        vista<View>(R.id.btn_transmissao).performClick()
        botao(alerta()!!, DialogInterface.BUTTON_POSITIVE)
        esperarAte { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(seguir() is ActivityRoteiro)
        carregado()
        sincronizarDeNovo()
    }

    @Test
    fun roteiroDoDiaComOEstadoDeCadaLoja() {
        entrarESincronizar()
        abrirRoteiro()
        assertEquals(ContextCompat.getColor(app, R.color.vermelho), cor(linha(1001)))
        fazerCheckin(1001, paulista)
        tela.onBackPressed()
        assertTrue(seguir() is ActivityRoteiro)
        sincronizarDeNovo()

        assertEquals(listOf(1001, 1002), (tela as ActivityRoteiro).lista.map { it.codLoja })
        val iniciada = linha(1001)
        assertEquals(ContextCompat.getColor(app, R.color.amarelo), cor(iniciada))
        assertTrue(textos(iniciada).single().contains("Pesquisa Iniciada"))
        val nova = linha(1002)
        assertEquals(ContextCompat.getColor(app, R.color.vermelho), cor(nova))
        assertTrue(textos(nova).single().contains("Bom Preço Pinheiros"))
    }

    @Test
    fun adicionarLojaAoRoteiro() {
        val dialogo = pesquisarLojasBoaCompraEmSaoPaulo()
        val achadas = dialogo.requireView().findViewById<RecyclerView>(R.id.recycle)

        val pesquisa = servidor.recebidos("pesquisar_lojas.php").single()
        assertEquals(mapOf("codBandeira" to "11", "codUf" to "35", "codCidade" to "3550308", "codPessoa" to "1"),
            pesquisa.campos.filterKeys { it in setOf("codBandeira", "codUf", "codCidade", "codPessoa") })
        // 1001 is a Boa Compra store of the city too, but it is on today's route already.
        assertEquals(1, achadas.adapter!!.itemCount)
        passar(Duration.ofMillis(100))
        achadas.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        botao(dialogo.requireDialog() as DialogInterface, DialogInterface.BUTTON_POSITIVE) // Salvar
        botao(alerta()!!, DialogInterface.BUTTON_POSITIVE) // Sim
        esperarAte { servidor.recebidos("adicionar_lojas_novo.php").isNotEmpty() && (tela as ActivityRoteiro).lista.size == 3 }

        assertEquals(listOf(1001, 1002, 1005), (tela as ActivityRoteiro).lista.map { it.codLoja })
        assertEquals(dataVisita(LocalDate.now()), servidor.lista("VISITAS").linhas().single { it.int("codLoja") == 1005 && it.int("codPessoa") == 1 }.texto("data"))
        assertEquals("Loja(s) adicionada(s) ao roteiro.", mensagemDoAlerta())
    }

    @Test
    fun filtrarLojasAchadasComUmaSemNumero() {
        servidor.lista("lojas").linhas().single { it.int("codLoja") == 1005 }.remove("numLoja")
        val v = pesquisarLojasBoaCompraEmSaoPaulo().requireView()
        val achadas = v.findViewById<RecyclerView>(R.id.recycle)

        // Boa Compra Vila Mariana, with no number, matches neither by name nor by address.
        v.findViewById<SearchView>(R.id.edg_pesquisa).setQuery("Paulista", false)
        esperarAte { achadas.adapter!!.itemCount == 0 }
    }

    @Test
    fun justificarUmaLoja() {
        entrarESincronizar()
        abrirRoteiro()
        estarEm(paulista)
        justificar(1001)

        assertTrue(tela is ActivityColeta)
        assertNull("ActivityColeta opened once", shadowOf(app).peekNextStartedActivity())
        assertEquals(0, vista<RecyclerView>(R.id.recycle).adapter!!.itemCount)
        val checkin = checkInOut(1001, 1).single()
        assertEquals(paulista[0].toString(), checkin.latitude)
        val pesquisa = banco { db -> PesquisaDAOHelper(db).select(codRoteiroDe(1001)) }!!
        assertEquals(1, pesquisa.codJustificativa)
        assertEquals("Loja fechada para reforma", pesquisa.desJustificativa)
        assertTrue(File(pesquisa.foto!!).isFile)
        assertEquals(1, flColeta(1001))
        assertTrue(servidor.recebidos("salva_check_in_out.php").isEmpty())
    }

    private fun justificar(codLoja: Int) {
        linha(codLoja).performClick()
        botao(alerta()!!, DialogInterface.BUTTON_NEGATIVE) // Justificar
        val dialogo = fragmento("FRAGMENTO_JUSTIFICATIVA")
        val v = dialogo.requireView()
        v.findViewById<Spinner>(R.id.spn_justificativa).setSelection(1) // Loja fechada: asks for a photo
        passar(Duration.ofMillis(100))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.ln_foto).visibility)
        v.findViewById<EditText>(R.id.edt_justificativa).setText("Loja fechada para reforma")
        v.findViewById<View>(R.id.img_foto).performClick()
        fotografar()
        botao(dialogo.requireDialog() as DialogInterface, DialogInterface.BUTTON_POSITIVE) // Salvar
        assertTrue(seguir() is ActivityColeta)
    }

    @Test
    fun checkinNaLoja() {
        entrarESincronizar()
        abrirRoteiro()
        abrirMapa(1001, paulista)
        var mapa: GoogleMap? = null
        ((tela as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) { mapa = googleMap }
        })
        // Once the first fix is drawn, the map marks the person there and the store where the route puts it.
        esperarAte { mapa?.markers?.size == 2 }
        assertEquals(listOf(app.getString(R.string.mapa_minha_posicao) to paulista.toList(), "Boa Compra Paulista" to listOf(-23.5614, -46.6559)),
            mapa!!.markers.map { it.title to listOf(it.position.latitude, it.position.longitude) })
        confirmarNoMapaComFoto()
        esperarAte { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(seguir() is ActivityColeta)

        val codRoteiro = codRoteiroDe(1001)
        val foto = servidor.recebidos("img/salva_foto_2.php").single()
        assertEquals(codRoteiro.toString(), foto.campos["codRoteiro"])
        val noServidor = recebidoNoServidor(1001, 1)!!
        assertEquals(codRoteiro, noServidor.int("codRoteiro"))
        assertEquals(foto.arquivos.single().nome, noServidor.texto("foto"))
        assertEquals(paulista[0].toString(), noServidor.texto("latitude"))
        assertEquals(1, enviado(1001, 1))
        assertEquals(codRoteiro, banco { db -> PesquisaDAOHelper(db).select(codRoteiro) }!!.codRoteiro)
        assertEquals(codRoteiro, Pesquisa().retornar(app)!!.codRoteiro)
        assertEquals(1, flColeta(1001))
        assertEquals("Boa Compra Paulista", (tela as AppCompatActivity).supportActionBar!!.subtitle)
    }

    @Test
    fun checkinNaLojaComCoordenadasComVirgula() {
        servidor.lista("lojas").linhas().first { it.int("codLoja") == 1002 }.apply { addProperty("latitude", "-23,5670"); addProperty("longitude", "-46,6920") }
        entrarESincronizar()
        abrirRoteiro()
        fazerCheckin(1002, pinheiros)

        assertEquals(codRoteiroDe(1002), recebidoNoServidor(1002, 1)!!.int("codRoteiro"))
    }

    @Test
    fun longeDaLojaNaoFazCheckin() {
        entrarESincronizar()
        abrirRoteiro()
        abrirMapa(1001, doubleArrayOf(-23.5700, -46.6559)) // about 950 m away; the route asks for 200 m
        confirmarNoMapaComFoto()

        assertTrue(mensagemDoAlerta().contains("longe demais da loja Boa Compra Paulista"))
        assertTrue(tela is ActivityMapa)
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertTrue(servidor.recebidos("salva_check_in_out.php").isEmpty() && servidor.recebidos("salva_foto_2.php").isEmpty())
        assertTrue(checkInOut(1001, 1).isEmpty())
        assertEquals(0, flColeta(1001))
    }

    @Test
    fun retomarALojaIniciadaEUmaLojaDeCadaVez() {
        entrarESincronizar()
        abrirRoteiro()
        fazerCheckin(1001, paulista)
        tela.onBackPressed()
        assertTrue(seguir() is ActivityRoteiro)
        carregado()

        linha(1002).performClick()
        passar(Duration.ofMillis(500))
        assertTrue(textos().contains(app.getString(R.string.roteiro_alerta_checkout)))
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertNull(alerta()?.takeIf { it.isShowing })

        linha(1001).performClick()
        assertTrue(seguir() is ActivityColeta)
        assertEquals(codRoteiroDe(1001), Pesquisa().retornar(app)!!.codRoteiro)
        assertEquals(1001, Roteiro().retornar(app)!!.codLoja)
    }

    @Test
    fun checkoutNoMapaEEnvio() {
        // Store 1002 asks for no collection, so nothing is mandatory before the check-out.
        visita(2).apply { listOf("flProduto", "flQuestionario", "flFotoExecucao", "flPontoExtra", "flMovel").forEach { addProperty(it, 0) } }
        entrarESincronizar()
        abrirRoteiro()
        fazerCheckin(1002, pinheiros)
        fazerCheckout(pinheiros)

        val noServidor = recebidoNoServidor(1002, 2)!!
        assertEquals(codRoteiroDe(1002), noServidor.int("codRoteiro"))
        assertEquals(1, enviado(1002, 2))
        assertFalse(vista<View>(R.id.btn_checkout).isClickable)

        // The visit sent, the day's sync again keeps it sent.
        enviarVisitaESincronizar()
        val enviada = linha(1002)
        assertEquals(ContextCompat.getColor(app, R.color.verde), cor(enviada))
        assertTrue(textos(enviada).single().contains("Execução em Loja"))
    }

    @Test
    fun checkoutLongeDaLojaSegueORaioDoCheckout() {
        // Store 1001 checks the distance; the company lets the check-out stand farther out than the check-in.
        visita(1).apply { listOf("flProduto", "flQuestionario", "flFotoExecucao", "flPontoExtra", "flMovel").forEach { addProperty(it, 0) } }
        servidor.lista("CONFIGURACAO").linhas().single { it.texto("tipoConfiguracao") == "DISTANCIA_CHECKOUT" }.addProperty("descricaoConfiguracao", "1000")
        entrarESincronizar()
        abrirRoteiro()
        fazerCheckin(1001, paulista)
        fazerCheckout(doubleArrayOf(-23.5700, -46.6559)) // about 950 m away: past the check-in's 200 m
        assertEquals(1, enviado(1001, 2))
    }

    @Test
    fun checkoutDeLojaJustificadaFicaNoAparelho() {
        entrarESincronizar()
        abrirRoteiro()
        estarEm(paulista)
        justificar(1001)

        vista<View>(R.id.btn_checkout).performClick()
        botao(alerta()!!, DialogInterface.BUTTON_POSITIVE)

        assertEquals(0, enviado(1001, 2))
        assertFalse(vista<View>(R.id.btn_checkout).isClickable)
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertTrue(servidor.recebidos("salva_check_in_out.php").isEmpty())

        // The visit sends its check-in and check-out; the day's sync again keeps them sent.
        enviarVisitaESincronizar()
        assertEquals(listOf(1, 1), listOf(enviado(1001, 1), enviado(1001, 2)))
        assertTrue(servidor.recebidos("salva_check_in_out.php").isEmpty())
    }
}
