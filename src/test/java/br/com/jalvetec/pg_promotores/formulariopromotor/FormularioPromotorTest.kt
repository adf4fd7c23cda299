package br.com.jalvetec.pg_promotores.formulariopromotor

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityColetaFormulario
import br.com.jalvetec.pg_promotores.coleta.formulario.util.MontarPerguntas
import br.com.jalvetec.pg_promotores.principal.formulariopromotor.ActivityListaFormularioPromotor
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import servidor.fotoRecebida
import servidor.int
import servidor.linhas
import servidor.lista
import servidor.texto

/** The promoter's forms outside a store, filled from the drawer and sent. */
class FormularioPromotorTest : Jornada() {

    private val relatorio = "Relatório do promotor"

    private val lista: RecyclerView get() = vista(R.id.recycle)

    private fun abrirFormularios() {
        entrarESincronizar()
        menuLateral(R.id.nav_formulario)
        seguir()
        carregado()
    }

    private fun esperarPergunta(texto: String) =
        esperarAte { vista<View>(R.id.mprogress).visibility == View.GONE && textos().contains(texto) }

    private fun proxima() = vista<View>(R.id.fab_proximo).performClick()

    /** Opens the promoter's report from the list and answers its first question. */
    private fun comecarRelatorio(observacao: String) {
        linha(lista, relatorio).findViewById<View>(R.id.mrow).performClick()
        seguir()
        esperarPergunta("OBSERVAÇÕES DO DIA")
        MontarPerguntas.editText.setText(observacao)
        proxima()
        esperarPergunta("DATA DA PRÓXIMA VISITA")
    }

    /** Answers the report's two questions and goes back to the list. */
    private fun responderRelatorio(observacao: String) {
        comecarRelatorio(observacao)
        MontarPerguntas.editText.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        esperarAte { MontarPerguntas.editText.text.isNotEmpty() }
        proxima()
        seguir()
        carregado()
    }

    private fun todas(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { todas(v.getChildAt(it)) } else emptyList()

    @Test
    fun preencheOFormularioDoPromotorEVoltaALista() {
        abrirFormularios()
        assertTrue(tela is ActivityListaFormularioPromotor)
        // The screen opened a survey of its own, outside any store.
        assertEquals(listOf(listOf("0", "1", "0")), tabela("SELECT codRoteiro, codPessoa, codLoja FROM TB_Pesquisa"))
        assertTrue(textos(linha(lista, 0)).contains(relatorio))

        responderRelatorio("Gôndola reabastecida")

        assertTrue(tela is ActivityListaFormularioPromotor)
        assertEquals(listOf(listOf("2", "2", "0")), tabela("SELECT codFormulario, status, flEnviado FROM TB_Formulario_Coleta_Cabecalho"))
        val respostas = tabela("SELECT codPergunta, desResposta FROM TB_Formulario_Coleta_Respostas ORDER BY codPergunta")
        assertEquals("Gôndola reabastecida", respostas[0][1])
        assertTrue(respostas[1][1]!!.matches(Regex("\\d{2}/\\d{2}/\\d{4}")))

        // The form takes several answers: its row counts them and opens them in a dialog.
        val linha = linha(lista, relatorio)
        assertEquals("1", linha.findViewById<TextView>(R.id.txtcontador).text.toString())
        linha.findViewById<View>(R.id.mrowm).performClick()
        val fragmentos = (tela as ActivityListaFormularioPromotor).supportFragmentManager
        esperarAte { fragmentos.fragments.any { it is DialogFragment } }
        val dialogo = fragmentos.fragments.filterIsInstance<DialogFragment>().single()
        val respostasDoDialogo = dialogo.dialog!!.findViewById<RecyclerView>(R.id.dialog_lista_recyclerview)
        esperarAte { respostasDoDialogo.adapter!!.itemCount == 1 }
        val resposta = linha(respostasDoDialogo, 0)
        assertTrue(textos(resposta).single().contains("1ª resposta"))
        resposta.findViewById<View>(R.id.mrow).performClick()
        seguir()
        assertTrue(tela is ActivityColetaFormulario)
        esperarPergunta("OBSERVAÇÕES DO DIA")
        assertEquals("Gôndola reabastecida", MontarPerguntas.editText.text.toString())
    }

    @Test
    fun enviaOsFormulariosComAsFotos() {
        // A single-answer promoter form with a photo question, beside the report.
        servidor.lista("FORMULARIO").add(JsonParser.parseString("""{"codLoja": 0, "codFormulario": 5, "desFormulario": "Fachada do ponto",
            "codTipoFormulario": 2, "desTipoFormulario": "Promotor", "flMultiplasRespostas": 0, "flObrigatorio": 0}"""))
        servidor.lista("FORMULARIO_PERGUNTAS").add(JsonParser.parseString("""{"codMobileFormulario": 50, "codFormulario": 5,
            "codPergunta": 50, "desPergunta": "Fotografe a fachada", "codAlternativa": 50, "desAlternativa": "Foto", "tipoPergunta": "PHOTO",
            "tipoSubPergunta": "FOTOCAMERA", "sequencia": 0, "vlrMinimo": "", "vlrMaximo": "", "ordem": 1, "foto": "", "flUltima": 1, "flPrimeira": 1}"""))
        abrirFormularios()
        responderRelatorio("Ponto sem ruptura")
        linha(lista, "Fachada do ponto").findViewById<View>(R.id.mrow).performClick()
        seguir()
        esperarPergunta("FOTOGRAFE A FACHADA")
        todas(vista(R.id.c_formulario)).filterIsInstance<ImageView>().single().performClick()
        fotografar()
        proxima()
        seguir()
        carregado()
        assertTrue(textos(linha(lista, "Fachada do ponto")).any { it.contains("Formulário não enviado") })

        tocarMenu(R.id.id_enviar_formulario_promotor)
        assertEquals(tela.getString(R.string.transmissao_msg_envio), mensagemDoAlerta())
        alerta()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperarAte(60) {
            servidor.recebidos("salva_dados_json_formulario_promotor.php").isNotEmpty() &&
                alertaAberto() && vista<View>(R.id.mprogress).visibility == View.GONE
        }

        assertEquals("2 formulário(s) recebido(s) com sucesso.", mensagemDoAlerta())
        val envio = servidor.recebidos("salva_dados_json_formulario_promotor.php").single()
        assertEquals(listOf("0", "1"), listOf(envio.campos["codRoteiro"], envio.campos["codPessoa"]))
        val nomeFoto = tabela("SELECT desResposta FROM TB_Formulario_Coleta_Respostas WHERE codPergunta = 50")[0][0]!!.substringAfterLast('/')
        assertTrue(servidor.fotoRecebida(nomeFoto))
        assertEquals("formulario_1", servidor.recebidos("img/salva_foto.php").single().campos["codRoteiro"])
        val guardados = servidor.lista("FORMULARIOS_PROMOTOR").linhas()
        assertEquals(setOf(2, 5), guardados.map { it.int("codFormulario") }.toSet())
        val respostaDaFoto = guardados.first { it.int("codFormulario") == 5 }.getAsJsonArray("COLETA_FORMULARIO_RESPOSTAS")[0].asJsonObject
        assertEquals(nomeFoto, respostaDaFoto.texto("desResposta"))
        // Sent: the headers and the photo are marked, and the reloaded list no longer flags the form.
        assertEquals(listOf(listOf("1"), listOf("1")), tabela("SELECT flEnviado FROM TB_Formulario_Coleta_Cabecalho"))
        assertEquals("1", tabela("SELECT flFotoEnviado FROM TB_Formulario_Coleta_Respostas WHERE codPergunta = 50")[0][0])
        assertFalse(textos(linha(lista, "Fachada do ponto")).any { it.contains("Formulário não enviado") })
    }

    @Test
    fun formularioIncompletoNaoDeixaEnviar() {
        abrirFormularios()
        comecarRelatorio("Loja em reforma")
        // Leaves before the last question.
        tela.onBackPressed()
        alerta()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        seguir()
        carregado()

        tocarMenu(R.id.id_enviar_formulario_promotor)
        assertEquals(tela.getString(R.string.formulario_pendente), mensagemDoAlerta())
        assertTrue(servidor.recebidos("salva_dados_json_formulario_promotor.php").isEmpty())
        assertEquals(listOf(listOf("1", "0")), tabela("SELECT status, flEnviado FROM TB_Formulario_Coleta_Cabecalho"))
    }
}
