package br.com.jalvetec.pg_promotores.chamado

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.chamado.ActivityChamado
import br.com.jalvetec.pg_promotores.principal.chamado.ActivityChamadoDetalhe
import br.com.jalvetec.pg_promotores.principal.chamado.fragmento.BottomSheetFiltroChamado
import br.com.jalvetec.pg_promotores.principal.chamado.fragmento.FragmentoDialogoChamado
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.Departamento
import br.com.jalvetec.pg_promotores.regras.model.RedeLoja
import br.com.jalvetec.pg_promotores.regras.servicos.ServicosChamado
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvetec.spotcamera.gallery.SpotGallery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import servidor.linhas
import servidor.lista
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The tickets of the logged-in promoter, from the main screen's drawer. */
class ChamadoTest : Jornada() {

    @Test
    fun listaOsChamadosDaPessoaEFiltraPorStatusDepartamentoETipo() {
        entrarNosChamados()
        assertEquals(3, linhas().size)
        assertTrue(linhas()[1].contains("O aplicativo fecha ao abrir o mapa da loja.") && linhas()[1].contains("Não lidas: 1"))
        assertFalse(linhas().any { it.contains("Como vejo a efetividade") })

        filtrarAbertosDoDepartamento2Tipo3()
        assertTrue(linhas()[0].contains("Biscoito Trigal sem etiqueta"))

        abrirFiltro().requireView().findViewById<Button>(R.id.btn_resetar).performClick()
        esperarAte { linhas().size == 3 }
    }

    @Test
    fun comAChaveATENDIMENTODesligadaOMenuNaoOfereceOsChamados() {
        servidor.lista("CONFIGURACAO").linhas().first { it.get("tipoConfiguracao").asString == "ATENDIMENTO" }.addProperty("descricaoConfiguracao", "0")
        entrar()
        assertFalse(vista<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_chamado).isVisible)
    }

    @Test
    fun atualizarTrazOsChamadosComoOServidorOsTemAgora() {
        entrarNosChamados()
        servidor.lista("ATENDIMENTO").linhas().first { it.get("codAtendimento").asLong == 5001L }.addProperty("flStatus", 2)
        novaMensagem(5004, "Etiquetas enviadas para a loja.", "2025-01-13 09:00:00", "Comercial", 91)

        vista<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.ic_atualiza_chamado, 0)
        alerta()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperarAte { servidor.recebidos("atualiza_chamados.php").isNotEmpty() && linhas().count { it.contains("Não lidas: 1") } == 2 }

        val pedido = servidor.recebidos("atualiza_chamados.php").single()
        assertEquals("1", pedido.campos["codPessoa"])
        assertEquals("2", pedido.campos["codPerfil"])
        val guardados = banco { AtendimentoDAOHelper(it).select(1) }
        assertEquals(2, guardados.first { it.codAtendimento == 5001L }.flStatus)
        assertEquals(3, guardados.size)
    }

    @Test
    fun atualizarComUmFiltroAplicadoMantemOFiltro() {
        entrarNosChamados()
        filtrarAbertosDoDepartamento2Tipo3()
        novaMensagem(5004, "Etiquetas enviadas para a loja.", "2025-01-13 09:00:00", "Comercial", 91)

        vista<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.ic_atualiza_chamado, 0)
        alerta()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperarAte { linhas().any { it.contains("Biscoito Trigal sem etiqueta") && it.contains("Não lidas: 1") } }
        assertEquals(1, linhas().size)
    }

    @Test
    fun abreUmChamadoDeLojaComAnexoQueEntraNaLista() {
        entrarNosChamados()
        vista<View>(R.id.fab_adicionar).performClick()
        val dialogo = dialogoDeChamado()
        val v = dialogo.requireView()
        escolher(v.findViewById(R.id.spn_departamento)) { (it as Departamento).codDepartamento == 2 }
        escolher(v.findViewById(R.id.spn_tipo_atendimento)) { (it as Departamento).codTipoAtendimento == 3 }
        escolher(v.findViewById(R.id.spn_rede)) { (it as RedeLoja).codRede == 1 }
        escolher(v.findViewById(R.id.spn_loja)) { (it as RedeLoja).codLoja == 1001 }
        v.findViewById<EditText>(R.id.edt_descricao).setText("Preço do café diferente do cartaz.")
        v.findViewById<ImageView>(R.id.img_attach).performClick()
        escolherNaGaleria()
        salvar(dialogo, pausa = true)
        esperarAte { linhas().size == 4 }

        assertTrue(linhas()[3].contains("Boa Compra Paulista") && linhas()[3].contains("Preço do café diferente do cartaz."))
        val chamado = servidor.lista("ATENDIMENTO").linhas().last()
        assertEquals(1001, chamado.get("codLoja").asInt)
        assertEquals(3, chamado.get("codTipoAtendimento").asInt)
        val mensagem = servidor.lista("ATENDIMENTO_DETALHE").linhas().last()
        assertEquals(chamado.get("codAtendimento").asLong, mensagem.get("codAtendimento").asLong)
        // The link names the folder the upload was filed under, though the user paused before confirming.
        val url = mensagem.get("url").asString
        assertTrue(url.endsWith("/img/minhas_imagens/Chamado/1/${LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)}/" + mensagem.get("anexo").asString))
        assertNotNull(servidor.arquivo(url.substringAfter("/img/")))
        assertEquals(4, banco { AtendimentoDAOHelper(it).select(1) }.size)
    }

    @Test
    fun umTextoCurtoERecusadoSemEnviarNada() {
        entrarNosChamados()
        vista<View>(R.id.fab_adicionar).performClick()
        val dialogo = dialogoDeChamado()
        val v = dialogo.requireView()
        escolher(v.findViewById(R.id.spn_departamento)) { (it as Departamento).codDepartamento == 1 }
        escolher(v.findViewById(R.id.spn_tipo_atendimento)) { (it as Departamento).codTipoAtendimento == 1 }
        v.findViewById<EditText>(R.id.edt_descricao).setText("Travou.")
        (dialogo.dialog as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        passar(Duration.ofMillis(200))

        assertEquals(app.getString(R.string.minimo_caracteres).replace("_CARAC", "10"), v.findViewById<EditText>(R.id.edt_descricao).error.toString())
        assertTrue(dialogo.dialog!!.isShowing)
        assertTrue(servidor.recebidos("salva_chamado.php").isEmpty())
        assertEquals(3, linhas().size)
    }

    @Test
    fun respondeComTextoEComAnexo() {
        entrarNosChamados()
        abrirChamado("Biscoito Trigal")
        assertEquals(listOf("Biscoito Trigal sem etiqueta de preço na gôndola."), mensagens())

        vista<ImageView>(R.id.img_attach).performClick()
        escolherNaGaleria()
        vista<EditText>(R.id.edt_mensagem).setText("Segue a foto da gôndola sem etiqueta.")
        enviarResposta(pausa = true)
        esperarAte { mensagens().size == 2 }
        esperarImagemDaMensagem(1)

        val comFoto = servidor.lista("ATENDIMENTO_DETALHE").linhas().last()
        assertEquals(5004L, comFoto.get("codAtendimento").asLong)
        assertEquals("jpg", comFoto.get("tipoAnexo").asString)
        assertTrue(servidor.recebidos(comFoto.get("url").asString.substringAfter("/img/")).isNotEmpty())

        vista<EditText>(R.id.edt_mensagem).setText("Etiqueta colocada pela loja hoje.")
        enviarResposta()
        esperarAte { mensagens().size == 3 }
        assertEquals(1, servidor.recebidos("img/fileChamado.php").size)
        assertEquals("", servidor.lista("ATENDIMENTO_DETALHE").linhas().last().get("anexo").asString)
        assertEquals(listOf("Biscoito Trigal sem etiqueta de preço na gôndola.", "Segue a foto da gôndola sem etiqueta.", "Etiqueta colocada pela loja hoje."),
            mensagens())
        assertTrue(servidor.recebidos("salva_chamado_lido.php").isEmpty())
    }

    @Test
    fun umChamadoEncerradoMostraAConversaSemABarraDeResposta() {
        entrarNosChamados()
        abrirChamado("Café Aurora")
        esperarAte { mensagens().size == 3 }
        esperarImagemDaMensagem(2)
        assertEquals("Foto da gôndola reabastecida.", mensagens()[2])
        assertTrue(servidor.recebidos("img/minhas_imagens/Chamado/91/20250106/gondola_reposta.jpg").isNotEmpty())
        assertEquals(View.GONE, vista<View>(R.id.ln_mensagem).visibility)
    }

    @Test
    fun abrirUmaConversaComMensagemNaoLidaMarcaComoLidaEBaixaOContador() {
        entrarNosChamados()
        assertEquals("1", contadorAoEntrar)
        abrirChamado("O aplicativo fecha")
        esperarAte { servidor.recebidos("salva_chamado_lido.php").isNotEmpty() && banco { AtendimentoDAOHelper(it).selectQuantidadeNaoLido(1) } == 0 }

        val pedido = servidor.recebidos("salva_chamado_lido.php").single()
        assertEquals("5001", pedido.campos["codAtendimento"])
        assertEquals("1", pedido.campos["codPessoa"])
        assertEquals(1, servidor.lista("ATENDIMENTO_DETALHE").linhas().first { it.get("codAtendimentoDetalhe").asLong == 9002L }.get("flLido").asInt)

        tela.onBackPressed()
        seguir()
        esperarAte { linhas().size == 3 }
        assertFalse(linhas().any { it.contains("Não lidas") })
        tela.onBackPressed()
        seguir()
        assertEquals("", contadorDosChamados())
    }

    @Test
    fun umaMensagemNovaNoServidorViraNotificacaoQueAbreOsChamados() {
        entrarNosChamados()
        novaMensagem(5001, "Atualize o aplicativo para a versão nova.", "2025-01-11 08:00:00")
        val inicio = shadowOf(app).allStartedServices.firstOrNull { it.component?.className == ServicosChamado::class.java.name }
        assertNotNull("the main screen starts ServicosChamado", inicio)
        Robolectric.buildService(ServicosChamado::class.java, inicio).create().startCommand(0, 1)

        val notificacoes = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        esperarAte { notificacoes.allNotifications.isNotEmpty() }

        val notificacao = notificacoes.allNotifications.single()
        assertEquals(app.getString(R.string.atendimento), shadowOf(notificacao).contentTitle.toString())
        assertEquals(app.getString(R.string.atendimento_nova_mensagem), shadowOf(notificacao).contentText.toString())
        val pedido = servidor.recebidos("dados_chamado_notificacao.php").single()
        assertEquals("1", pedido.campos["codPessoa"])
        val enviadas = JsonParser.parseString(pedido.campos["dadosJson"]).asJsonArray.map { it.asJsonObject }
        assertEquals("2025-01-10 10:02:00", enviadas.first { it.get("codAtendimento").asLong == 5001L }.get("data").asString)

        abrir(shadowOf(notificacao.contentIntent).savedIntent)
        assertTrue(tela is ActivityChamado)
        esperarAte { linhas().size == 3 }
        assertTrue(linhas().single { it.contains("O aplicativo fecha") }.contains("Não lidas: 2"))
    }

    // --- the paths the tests share ---------------------------------------------------------

    /** The drawer's unread count on the main screen, as the login left it. */
    private var contadorAoEntrar = ""

    /** Logs in and opens the tickets from the main screen's drawer. */
    private fun entrarNosChamados() {
        entrar()
        contadorAoEntrar = contadorDosChamados()
        assertTrue(vista<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_chamado).isVisible)
        menuLateral(R.id.nav_chamado)
        seguir()
        esperarAte { tela is ActivityChamado && linhas().isNotEmpty() }
    }

    /** The texts of the ticket rows, in list order, each row drawn by the list's adapter. */
    private fun linhas(): List<String> = linhasDaLista().map { textos(it).joinToString("\n") }

    /** The texts of a thread's messages, in list order. */
    private fun mensagens(): List<String> = linhasDaLista().map { it.findViewById<TextView>(R.id.mensagem).text.toString() }

    private fun linhasDaLista(): List<View> {
        passar(Duration.ofMillis(50))
        val recycle = vista<RecyclerView>(R.id.recycle)
        return (0 until recycle.adapter!!.itemCount).map { linha(recycle, it) }
    }

    /** Waits for the attachment of a message, as its row draws it, to show the image the server gave. */
    private fun esperarImagemDaMensagem(posicao: Int) {
        val imagem = linhasDaLista()[posicao].findViewById<ImageView>(R.id.imgattach)
        esperarAte { imagem.visibility == View.VISIBLE && imagem.drawable is BitmapDrawable }
    }

    private fun abrirChamado(trecho: String) {
        linhasDaLista().first { textos(it).any { t -> t.contains(trecho) } }.findViewById<View>(R.id.mrow).performClick()
        seguir()
        assertTrue(tela is ActivityChamadoDetalhe)
        esperarAte { mensagens().isNotEmpty() }
    }

    private fun filtrarAbertosDoDepartamento2Tipo3() {
        val folha = abrirFiltro()
        escolher(folha.requireView().findViewById(R.id.spn_status)) { (it as AtendimentoChamado).flStatus == 0 }
        escolher(folha.requireView().findViewById(R.id.spn_departamento)) { (it as Departamento).codDepartamento == 2 }
        escolher(folha.requireView().findViewById(R.id.spn_tipo_chamado)) { (it as Departamento).codTipoAtendimento == 3 }
        folha.requireView().findViewById<Button>(R.id.btn_filtrar).performClick()
        esperarAte { linhas().size == 1 }
    }

    private fun abrirFiltro(): BottomSheetFiltroChamado {
        vista<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.ic_filtro, 0)
        passar(Duration.ofMillis(100))
        return (tela as ActivityChamado).supportFragmentManager.fragments.filterIsInstance<BottomSheetFiltroChamado>().single { it.isAdded }
    }

    private fun dialogoDeChamado(): FragmentoDialogoChamado = fragmento("FRAGMENTO_CHAMADO") as FragmentoDialogoChamado

    /** Picks the first entry of a spinner that passes, as a tap in its list does. */
    private fun escolher(spinner: Spinner, condicao: (Any) -> Boolean) {
        val posicao = (0 until spinner.adapter.count).first { condicao(spinner.adapter.getItem(it)) }
        spinner.setSelection(posicao, false)
        passar(Duration.ofMillis(50))
    }

    /** The gallery the app opened answers with a picture, as the user picking one. */
    private fun escolherNaGaleria() {
        assertEquals(SpotGallery::class.java.name, fotografar().component!!.className)
        passar(Duration.ofMillis(50))
    }

    /** Presses Gravar and confirms, after a pause of over a second on the confirmation when asked. */
    private fun salvar(dialogo: FragmentoDialogoChamado, pausa: Boolean = false) {
        (dialogo.dialog as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        if (pausa) Thread.sleep(1100)
        responder()
    }

    private fun enviarResposta(pausa: Boolean = false) {
        vista<View>(R.id.img_send).performClick()
        if (pausa) Thread.sleep(1100)
        responder()
    }

    private fun contadorDosChamados(): String {
        val menu = vista<NavigationView>(R.id.nav_view).menu.getItem(0).subMenu!!
        return (menu.findItem(R.id.nav_chamado).actionView as TextView).text.toString()
    }

    /** A message someone else (the support desk) writes in one of the promoter's tickets. */
    private fun novaMensagem(codAtendimento: Long, descricao: String, data: String, nomPessoa: String = "Suporte TI", codPessoa: Int = 90) {
        val lista = servidor.lista("ATENDIMENTO_DETALHE")
        lista.add(JsonObject().apply {
            addProperty("codAtendimentoDetalhe", lista.linhas().maxOf { it.get("codAtendimentoDetalhe").asLong } + 1)
            addProperty("codAtendimento", codAtendimento)
            addProperty("data", data)
            addProperty("descricao", descricao)
            for (campo in listOf("anexo", "tipoAnexo", "url", "dataAnexo")) addProperty(campo, "")
            addProperty("codPessoa", codPessoa)
            addProperty("nomPessoa", nomPessoa)
            addProperty("flLido", 0)
        })
    }
}
