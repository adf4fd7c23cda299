package br.com.jalvetec.pg_promotores.ajudacusto

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.ActivityListaAjudaCustoNovo
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.ActivityListaRelatorioAjudaCustoNovo
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import servidor.int
import servidor.linhas
import servidor.lista
import java.time.Duration

/** The expense reimbursement list and its values, refreshing, sending, and the report. */
class AjudaCustoTest : Jornada() {

    private fun abrir(item: Int) {
        menuLateral(item)
        seguir()
        esperarCarregar()
    }

    private fun esperarCarregar() = esperarAte(60) {
        vista<View>(R.id.mprogress).visibility == View.GONE && vista<View>(R.id.clLoadingVisita).visibility == View.GONE
    }

    /** Taps an item of the menu the screen inflates, then Sim in the confirmation. */
    private fun atualizar(caminho: String) {
        val antes = servidor.recebidos(caminho).size
        tocarMenu(R.id.id_atualizar_ajuda_custo)
        responder()
        esperarAte(60) { servidor.recebidos(caminho).size > antes }
        esperarCarregar()
    }

    private fun linha(i: Int): View = linhaNaTela(vista(R.id.recycle), i)

    private fun linhas() = vista<RecyclerView>(R.id.recycle).adapter!!.itemCount

    private fun texto(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** What the list shows, row by row. */
    private fun conteudo() = (0 until linhas()).joinToString("|") { texto(linha(it), R.id.txtNomeLojaInicio) }

    private fun clicar(i: Int) {
        linha(i).findViewById<View>(R.id.mRow).performClick()
        passar(Duration.ZERO)
    }

    /** Taps a row that opens another level, and waits for it. */
    private fun tocar(i: Int) {
        val antes = conteudo()
        clicar(i)
        esperarAte(60) { conteudo() != antes }
        esperarCarregar()
    }

    private fun voltar() {
        val antes = conteudo()
        tela.onBackPressed()
        esperarAte(60) { conteudo() != antes }
        esperarCarregar()
    }

    /** Taps a trip row: the dialog it opens, where the value per visit is typed. */
    private fun viagem(i: Int): AlertDialog {
        clicar(i)
        return fragmento("FRAGMENTO_PRODUTO").dialog as AlertDialog
    }

    private fun salvar(dialogo: AlertDialog) {
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        esperarAte(60) { !dialogo.isShowing }
    }

    /** Types the value per visit of a trip and saves it; returns the total shown. */
    private fun preencher(i: Int, digitado: String): String {
        val dialogo = viagem(i)
        dialogo.findViewById<EditText>(R.id.edt_valor)!!.setText(digitado)
        val total = dialogo.findViewById<EditText>(R.id.edt_valor_total)!!.text.toString()
        salvar(dialogo)
        return total
    }

    private fun enviar() {
        vista<View>(R.id.fabEnviar).performClick()
        responder()
    }

    private fun esperarEnvio() =
        esperarAte(60) { alerta()?.isShowing == true && mensagemDoAlerta() == "Ajuda de custo enviada com sucesso." }

    /** Refreshes the report, which starts empty, from the server and waits for its rows. */
    private fun atualizarRelatorio() {
        atualizar("dadosJsonRelatorioAjudaCusto.php")
        esperarAte(60) { linhas() > 0 }
    }

    /** The report's rows: their label and value. */
    private fun relatorio() = (0 until linhas()).map { texto(linha(it), R.id.txtNomeLojaInicio) to texto(linha(it), R.id.txtImputValorTotal) }

    private fun doServidor(codigo: Int) = servidor.lista("ROTEIRO_AJC_NOVO").linhas().first { it.int("codCompetenciaAjudaCusto") == codigo }

    @Test
    fun promotorPreencheOValorPorVisita() {
        entrarESincronizar()
        abrir(R.id.nav_ajc)
        assertTrue(tela is ActivityListaAjudaCustoNovo)
        atualizar("dadosJsonAjudaCusto.php")
        assertEquals(1, linhas())
        assertEquals("Competência aberta | Ana Souza", texto(tela.window.decorView, R.id.txtCompetencia))
        assertEquals("Total de itens pendentes: 1", texto(tela.window.decorView, R.id.txtTotalPendentes))

        val total = preencher(0, "6170")

        assertEquals("R$246,80", total)
        assertEquals(listOf(listOf("61.70", "246.80", "1", "0")),
            tabela("SELECT printf('%.2f', valorVisita), printf('%.2f', valorTotal), flValorPreenchido, flEnviado FROM TB_Ajuda_Custo_Novo"))
        assertEquals("Valor total: R$ 246,80", texto(tela.window.decorView, R.id.txtTotal))
        assertEquals("R$ 61,70", texto(linha(0), R.id.txtImputValor))

        // Reopened and saved without a change, the trip keeps its value.
        val dialogo = viagem(0)
        assertEquals("R$61,70", dialogo.findViewById<EditText>(R.id.edt_valor)!!.text.toString())
        salvar(dialogo)
        assertEquals(listOf(listOf("61.7", "246.8")), tabela("SELECT valorVisita, valorTotal FROM TB_Ajuda_Custo_Novo"))
        assertEquals("R$ 61,70", texto(linha(0), R.id.txtImputValor))
    }

    @Test
    fun atualizarSubstituiAListaPelaDoServidor() {
        entrarESincronizar()
        abrir(R.id.nav_ajc)
        atualizar("dadosJsonAjudaCusto.php")
        preencher(0, "1000")
        servidor.lista("ROTEIRO_AJC_NOVO").add(doServidor(7001).deepCopy().apply {
            addProperty("codCompetenciaAjudaCusto", 7003)
            addProperty("codLojaInicio", 0)
            addProperty("desLojaInicio", "Casa")
        })

        atualizar("dadosJsonAjudaCusto.php")

        val pedido = servidor.recebidos("dadosJsonAjudaCusto.php").last()
        assertEquals(listOf("GET", "1", "101"), listOf(pedido.metodo, pedido.campos["codPessoa"], pedido.campos["codRota"]))
        assertEquals(listOf(listOf("7001", "0.00", "0"), listOf("7003", "0.00", "0")),
            tabela("SELECT codCompetenciaAjudaCusto, printf('%.2f', valorVisita), flValorPreenchido FROM TB_Ajuda_Custo_Novo ORDER BY codCompetenciaAjudaCusto"))
        assertEquals(2, linhas())
        assertEquals("CASA", texto(linha(0), R.id.txtNomeLojaInicio))
    }

    @Test
    fun promotorEnviaOsValoresPreenchidos() {
        entrarESincronizar()
        abrir(R.id.nav_ajc)
        atualizar("dadosJsonAjudaCusto.php")
        preencher(0, "3500")

        enviar()
        esperarEnvio()

        val enviado = servidor.recebidos("salvaAjudaCusto.php").single().campos
        assertEquals(listOf("1", "101", "0"), listOf(enviado["codPessoa"], enviado["codRota"], enviado["flSuper"]))
        assertEquals(listOf(7001), JsonParser.parseString(enviado["dadosJson"]).asJsonArray.linhas().map { it.int("codCompetenciaAjudaCusto") })
        val guardado = doServidor(7001)
        assertEquals(listOf(35.0, 140.0), listOf(guardado.get("valorVisita").asDouble, guardado.get("valorTotal").asDouble))
        assertEquals(1, guardado.int("flEnviado"))
        assertEquals(listOf(listOf("1", "35.00")), tabela("SELECT flEnviado, printf('%.2f', valorVisita) FROM TB_Ajuda_Custo_Novo"))

        alerta()!!.dismiss()
        clicar(0)
        assertEquals("Este item já foi enviado e não pode ser alterado.", mensagemDoAlerta())

        // The report shows the values sent, in the open competence, day and stores.
        alerta()!!.dismiss()
        tela.onBackPressed()
        seguir()
        abrir(R.id.nav_rajc)
        atualizarRelatorio()
        assertEquals(listOf("Competência aberta\nPeríodo: 2025-02-01 - 2025-02-28" to "R$ 140,00",
            "Competência fechada\nPeríodo: 2025-01-01 - 2025-01-31" to "R$ 25,00"), relatorio())
        tocar(0)
        assertEquals(listOf("03", "04", "05", "06").map { "Data: 2025-02-$it" to "R$ 35,00" }, relatorio())
        tocar(3)
        assertEquals(listOf("BOA COMPRA PAULISTA / AV. PAULISTA, 1000/SÃO PAULO / SP" to "R$ 35,00"), relatorio())
        assertEquals("BOM PREÇO PINHEIROS / RUA DOS PINHEIROS, 500/SÃO PAULO / SP", texto(linha(0), R.id.txtNomeLojaFim))
    }

    @Test
    fun semValorPreenchidoNadaEEnviado() {
        entrarESincronizar()
        abrir(R.id.nav_ajc)
        atualizar("dadosJsonAjudaCusto.php")

        enviar()

        assertEquals("Não há dados para enviar.", mensagemDoAlerta())
        assertTrue(servidor.recebidos("salvaAjudaCusto.php").isEmpty())
    }

    @Test
    fun supervisorVePessoasEEnviaOsValoresDeUmaDelas() {
        entrarESincronizar("supervisor", "supervisor123")
        abrir(R.id.nav_ajc)
        atualizar("dadosJsonAjudaCusto.php")
        assertEquals(listOf("ANA SOUZA", "DIEGO ALVES"), (0 until linhas()).map { texto(linha(it), R.id.txtNomeLojaInicio).trim() })
        assertEquals("Total de itens pendentes: 2", texto(tela.window.decorView, R.id.txtTotalPendentes))

        tocar(0)
        assertEquals(1, linhas())
        preencher(0, "2250")
        vista<View>(R.id.fabEnviar).performClick()
        assertEquals("Deseja enviar a ajuda de custo de Ana Souza?", mensagemDoAlerta())
        responder()
        esperarEnvio()

        val enviado = servidor.recebidos("salvaAjudaCusto.php").single().campos
        assertEquals(listOf("2", "102", "1"), listOf(enviado["codPessoa"], enviado["codRota"], enviado["flSuper"]))
        assertEquals(listOf(1, 0), listOf(doServidor(7001).int("flEnviadoSuper"), doServidor(7001).int("flEnviado")))
        assertEquals(0, doServidor(7002).int("flEnviadoSuper"))

        alerta()!!.dismiss()
        voltar()
        assertEquals("Total de itens pendentes: 1", texto(tela.window.decorView, R.id.txtTotalPendentes))

        // The report holds the values the supervisor sent: Ana Souza's open competence, R$ 22,50 a visit.
        tela.onBackPressed()
        seguir()
        abrir(R.id.nav_rajc)
        atualizarRelatorio()
        assertEquals(listOf("Ana Souza" to "R$ 115,00", "Diego Alves" to "R$ 70,00"), relatorio())
        tocar(0)
        assertEquals(listOf("Competência aberta\nPeríodo: 2025-02-01 - 2025-02-28" to "R$ 90,00",
            "Competência fechada\nPeríodo: 2025-01-01 - 2025-01-31" to "R$ 25,00"), relatorio())
        tocar(0)
        assertEquals(listOf("03", "04", "05", "06").map { "Data: 2025-02-$it" to "R$ 22,50" }, relatorio())
    }

    @Test
    fun supervisorSemLinhasNaoTemEnvio() {
        entrarESincronizar("supervisor", "supervisor123")
        abrir(R.id.nav_ajc)

        assertEquals(0, linhas())
        assertEquals(View.GONE, vista<View>(R.id.fabEnviar).visibility)
    }

    @Test
    fun relatorioDesceDePessoasAteAsLojasDeUmDia() {
        entrarESincronizar("supervisor", "supervisor123")
        abrir(R.id.nav_rajc)
        assertTrue(tela is ActivityListaRelatorioAjudaCustoNovo)
        atualizarRelatorio()

        assertEquals(listOf("Ana Souza" to "R$ 25,00", "Diego Alves" to "R$ 70,00"), relatorio())
        assertEquals("Valor total: R$ 95,00", texto(tela.window.decorView, R.id.txtTotal))

        tocar(0)
        assertEquals(listOf("Competência fechada\nPeríodo: 2025-01-01 - 2025-01-31" to "R$ 25,00"), relatorio())

        tocar(0)
        assertEquals(listOf("Data: 2025-01-13" to "R$ 25,00", "Data: 2025-01-14" to "R$ 0,00"), relatorio())

        tocar(1)
        assertEquals(1, linhas())
        assertEquals("BOA COMPRA PAULISTA / AV. PAULISTA, 1000/SÃO PAULO / SP", texto(linha(0), R.id.txtNomeLojaInicio))
        assertEquals("Justificativa : Loja fechada", texto(linha(0), R.id.txtValorTotal))

        voltar()
        assertEquals(2, linhas())
    }
}
