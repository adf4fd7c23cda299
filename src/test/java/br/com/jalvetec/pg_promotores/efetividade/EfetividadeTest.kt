package br.com.jalvetec.pg_promotores.efetividade

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.R
import com.github.mikephil.charting.charts.PieChart
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import servidor.codRoteiro
import servidor.int
import servidor.linhas
import servidor.lista
import servidor.texto
import java.time.Duration
import java.time.LocalDate

/** The effectiveness chart, its refresh, the drill-down, justifying a visit, adding stores. */
class EfetividadeTest : Jornada() {

    private val hoje = LocalDate.now()

    /** Today's code of a visit plan row (VISITAS.codVisita), as the server gives it. */
    private fun visita(codVisita: Int): Int =
        codRoteiro(servidor.lista("VISITAS").linhas().first { it.int("codVisita") == codVisita }, hoje)

    /** The server learns that a visit was closed: transmitted, or justified when a code is given. */
    private fun fechada(codVisita: Int, codJustificativa: Int = 0) = servidor.lista("PESQUISAS").add(JsonObject().apply {
        addProperty("codRoteiro", visita(codVisita))
        addProperty("codJustificativa", codJustificativa)
        addProperty("desJustificativa", if (codJustificativa == 0) "" else "Loja fechada")
        addProperty("dataHoraEnvio", "$hoje 10:00:00")
        addProperty("nversao", "1.0")
    })

    private fun iniciada(codVisita: Int) = servidor.lista("CHECKINOUT").add(JsonObject().apply {
        addProperty("codRoteiro", visita(codVisita))
        addProperty("tipo", 1)
        addProperty("data", "$hoje 08:05:00")
    })

    private fun abrirGrafico(): PieChart {
        menuLateral(R.id.nav_efetividade)
        seguir()
        assertTrue(tela is ActivityEfetividadeGrafico)
        return grafico()
    }

    /** The chart on screen, once the chart task has put one other than [anterior] there. */
    private fun grafico(anterior: PieChart? = null): PieChart {
        val container = vista<LinearLayout>(R.id.container_grafico)
        esperarAte(60) { container.childCount > 0 && container.getChildAt(container.childCount - 1) !== anterior }
        return container.getChildAt(container.childCount - 1) as PieChart
    }

    /** The chart's slices as label to share, the unlabelled (empty) ones left out. */
    private fun fatias(chart: PieChart) =
        chart.data!!.dataSet.entries.filter { !it.label.isNullOrEmpty() }.associate { it.label!! to it.value }

    private fun abrirLista() {
        vista<View>(R.id.fabProximo).performClick()
        seguir()
        assertTrue(tela is ActivityListaEfetividade)
        esperarAte(60) { vista<View>(R.id.loading).visibility == View.GONE }
    }

    private fun linha(i: Int): View = linhaNaTela(vista(R.id.rv), i)

    private fun textoDaLinha(i: Int) = linha(i).findViewById<TextView>(R.id.nome).text.toString()

    private fun textosDaLista() = (0 until vista<RecyclerView>(R.id.rv).adapter!!.itemCount).map { textoDaLinha(it) }

    private fun tocarLinha(i: Int) {
        linha(i).findViewById<View>(R.id.mrow).performClick()
        esperarAte(60) { vista<View>(R.id.loading).visibility == View.GONE }
    }

    private fun voltar() {
        tela.onBackPressed()
        esperarAte(60) { vista<View>(R.id.loading).visibility == View.GONE }
    }

    /** As the supervisor: the chart, the team list, then the stores of the promoter in that row. */
    private fun lojasDoPromotor(linha: Int) {
        entrarESincronizar("supervisor", "supervisor123")
        abrirGrafico()
        abrirLista()
        tocarLinha(linha)
    }

    private fun dialogoJustificativa(): AlertDialog = fragmento("MINHA_EQUIPE_JUSTIFICATIVA").dialog as AlertDialog

    /** Picks a reason as a tap does (the spinner lays out its new choice, then tells its listener). */
    private fun justificar(dialogo: AlertDialog, motivo: Int, comentario: String) {
        dialogo.findViewById<Spinner>(R.id.spnMotivo).setSelection(motivo, false)
        val janela = dialogo.window!!.decorView
        janela.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        janela.layout(0, 0, janela.measuredWidth, janela.measuredHeight)
        passar(Duration.ofMillis(100))
        dialogo.findViewById<EditText>(R.id.coleta_txtComentario).setText(comentario)
    }

    /** Salvar in the dialog, then Sim in the confirmation. */
    private fun enviar(dialogo: AlertDialog) {
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        responder()
    }

    private fun escolher(spinner: Int, posicao: Int) {
        vista<Spinner>(spinner).setSelection(posicao)
        passar(Duration.ofMillis(100))
    }

    @Test
    fun graficoMostraOEstadoDasVisitasDaEquipe() {
        fechada(1); fechada(3); iniciada(2)
        entrarESincronizar("supervisor", "supervisor123")

        val chart = abrirGrafico()

        assertEquals(mapOf("Transmitida" to 50f, "Iniciada" to 25f, "Pendente" to 25f), fatias(chart))
    }

    @Test
    fun atualizarRecarregaAEfetividadeDoServidor() {
        entrarESincronizar("supervisor", "supervisor123")
        val antes = abrirGrafico()
        assertEquals(mapOf("Pendente" to 100f), fatias(antes))
        fechada(1); fechada(4, 1)

        tocarMenu(R.id.atualizar)
        responder()

        assertEquals(mapOf("Transmitida" to 25f, "Justificada" to 25f, "Pendente" to 50f), fatias(grafico(antes)))
        assertEquals("supervisor", servidor.recebidos("dadosJsonEfetividade.php").single().campos["login"])
        assertEquals(listOf(listOf("1001", "2"), listOf("1002", "0"), listOf("1003", "0"), listOf("1004", "2")),
            tabela("SELECT codLoja, flStatus FROM TB_Efetividade ORDER BY codLoja"))
    }

    @Test
    fun coordenadorDesceAteAsLojasEVoltaUmNivel() {
        fechada(3)
        entrarESincronizar("coordenador", "coordenador123")
        abrirGrafico()
        abrirLista()

        assertEquals(listOf("BRUNO LIMA"), textosDaLista())
        assertTrue(textos().any { it.contains("Lojas: 4") && it.contains("Realizadas: 1") && it.contains("Efetividade: 25,00%") })

        tocarLinha(0)
        assertEquals(listOf("ANA SOUZA", "DIEGO ALVES"), textosDaLista())

        tocarLinha(1)
        val lojas = textosDaLista()
        assertEquals(2, lojas.size)
        assertTrue(lojas[0], lojas[0].startsWith("REDE BOA COMPRA\nBOA COMPRA CAMPINAS"))
        assertTrue(lojas[1], lojas[1].startsWith("REDE BOM PREÇO\nBOM PREÇO ATACADO SANTOS"))
        assertTrue(textos().any { it.contains("Lojas: 2") && it.contains("Efetividade: 50,00%") })

        voltar()
        assertEquals(listOf("ANA SOUZA", "DIEGO ALVES"), textosDaLista())
    }

    @Test
    fun supervisorJustificaUmaVisitaPerdidaComFoto() {
        lojasDoPromotor(0)
        val codigo = visita(1)
        assertTrue(textoDaLinha(0).startsWith("REDE BOA COMPRA"))

        tocarLinha(0)
        val dialogo = dialogoJustificativa()
        justificar(dialogo, 1, "Loja fechada para balanço")
        val foto = dialogo.findViewById<View>(R.id.imgjustificativa)
        assertEquals(View.VISIBLE, foto.visibility)
        foto.performClick()
        fotografar()
        enviar(dialogo)
        esperarAte(60) { !dialogo.isShowing }

        val fechamento = servidor.lista("PESQUISAS").linhas().single()
        assertEquals(codigo, fechamento.int("codRoteiro"))
        assertEquals(1, fechamento.int("codJustificativa"))
        assertEquals("Loja fechada para balanço", fechamento.get("observacao").asString)
        assertTrue(servidor.arquivos.containsKey("fotos/$codigo/${fechamento.get("foto").asString}"))
        assertTrue(textoDaLinha(0).contains("Justificación: Loja fechada"))
        assertTrue(!textoDaLinha(1).contains("Justificación"))
        val status = linha(0).findViewById<View>(R.id.imgstatus).background as ColorDrawable
        assertEquals(app.getColor(R.color.verde), status.color)
        assertEquals(listOf(listOf("2", "1", "Loja fechada")),
            tabela("SELECT flStatus, codJustificativa, justificativa FROM TB_Efetividade WHERE codRoteiro = ?", "$codigo"))

        voltar()
        tela.onBackPressed()
        seguir()
        assertEquals(mapOf("Justificada" to 25f, "Pendente" to 75f), fatias(grafico()))
    }

    @Test
    fun justificativaRecusadaPeloServidorDeixaAVisitaComoEstava() {
        lojasDoPromotor(0)
        fechada(1)

        tocarLinha(0)
        val dialogo = dialogoJustificativa()
        justificar(dialogo, 2, "Sem produto na loja hoje")
        enviar(dialogo)
        esperarAte(60) { servidor.recebidos("salvaLojasJustificadas.php").isNotEmpty() && alertaAberto() }

        assertEquals("A visita já foi encerrada.", mensagemDoAlerta())
        assertTrue(dialogo.isShowing)
        assertEquals(listOf(listOf("0")), tabela("SELECT flStatus FROM TB_Efetividade WHERE codRoteiro = ?", "${visita(1)}"))
    }

    @Test
    fun supervisorAdicionaUmaLojaAoRoteiroDoPromotor() {
        lojasDoPromotor(0)
        vista<View>(R.id.fabAddLoja).performClick()
        seguir()
        assertTrue(tela is ActivityAddLojaPromotor)

        escolher(R.id.spn_uf, 1)
        escolher(R.id.spn_cidade, 3)
        escolher(R.id.spn_bandeira, 1)
        vista<View>(R.id.fab_pesquisar).performClick()
        esperarAte(60) { vista<RecyclerView>(R.id.rv_roteiros).adapter!!.itemCount > 0 }
        val achadas = dispor(vista(R.id.rv_roteiros))
        val nomes = (0 until achadas.adapter!!.itemCount).map {
            achadas.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txt_dados).text.toString()
        }
        achadas.findViewHolderForAdapterPosition(nomes.indexOfFirst { it.contains("Boa Compra Vila Mariana") })!!
            .itemView.findViewById<View>(R.id.mrow).performClick()
        escolher(R.id.spnLojaInicio, 2)
        vista<Switch>(R.id.s_houve_alteracao).isChecked = true
        vista<EditText>(R.id.edt_preco_ajuda_custo).setText("1500")
        assertEquals("R$15,00", vista<EditText>(R.id.edt_preco_ajuda_custo).text.toString())

        vista<View>(R.id.fab_salvar).performClick()
        responder()
        esperarAte(60) { shadowOf(app).peekNextStartedActivity() != null }
        seguir()

        val enviado = servidor.recebidos("adicionar_lojas_efetividade.php").single().campos
        assertEquals(listOf("2", "1", "supervisor"), listOf(enviado["codSuperior"], enviado["codPessoa"], enviado["login"]))
        assertEquals(listOf("1", "1001", "R$15,00", "1"),
            listOf(enviado["isAjudaCusto"], enviado["codLojaInicio"], enviado["valor"], enviado["precisaAjc"]))
        val adicionada = servidor.lista("VISITAS").linhas().single { it.int("codPessoa") == 1 && it.int("codLoja") == 1005 && it.has("data") }
        assertEquals(listOf(1, 1001, 1), listOf(adicionada.int("isAjudaCusto"), adicionada.int("codLojaInicio"), adicionada.int("precisaAjc")))
        assertEquals("R$15,00", adicionada.texto("valor"))
        assertEquals(listOf(listOf("0")), tabela("SELECT flStatus FROM TB_Efetividade WHERE codPromotor = 1 AND codLoja = 1005"))
        assertTrue(tela is ActivityListaEfetividade)
        esperarAte(60) { vista<View>(R.id.loading).visibility == View.GONE }
        assertEquals(3, textosDaLista().size)
        assertTrue(textosDaLista().any { it.contains("BOA COMPRA VILA MARIANA") })
    }
}
