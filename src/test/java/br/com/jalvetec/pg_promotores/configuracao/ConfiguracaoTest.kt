package br.com.jalvetec.pg_promotores.configuracao

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.principal.ActivityConfiguracao
import br.com.jalvetec.pg_promotores.principal.ActivityLogin
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import servidor.pessoa
import servidor.texto

/** The profile screen changes the password and the photo on the server and on the phone. */
class ConfiguracaoTest : Jornada() {

    private fun abrirPerfil() {
        entrar()
        menuLateral(R.id.nav_configuracao)
        seguir()
        assertTrue(tela is ActivityConfiguracao)
    }

    private fun salvar() {
        vista<View>(R.id.fab_salvar).performClick()
        esperarAte { textos().contains(tela.getString(R.string.configuracao_alerta_atualizacao)) }
    }

    @Test
    fun trocaASenhaEAFoto() {
        abrirPerfil()
        assertEquals("Ana Souza", vista<TextView>(R.id.configuracao_nome).text.toString())
        assertEquals("promotor", vista<TextView>(R.id.configuracao_usuario).text.toString())
        assertEquals("promotor123", vista<EditText>(R.id.edt_senha).text.toString())
        vista<EditText>(R.id.edt_senha).setText("ana2024")
        vista<View>(R.id.fab_edt_foto).performClick()
        fotografar()
        salvar()

        val foto = servidor.recebidos("img/salvaArquivoPromotor.php").single()
        assertEquals("1", foto.campos["codPessoa"])
        val nome = foto.arquivos.single().nome
        assertNotNull(servidor.arquivo("ImagensPromotor/1/$nome"))
        val pessoa = servidor.pessoa(1)!!
        assertEquals(listOf("ana2024", nome), listOf(pessoa.texto("senhaMobile"), pessoa.texto("fotoPerfil")))
        val guardado = banco { LoginDAOHelper(it).select() }!!
        assertEquals(listOf("ana2024", nome), listOf(guardado.senha, guardado.fotoPerfil))
        val sessao = Login().retornar(app)!!
        assertEquals(listOf("ana2024", nome), listOf(sessao.senha, sessao.fotoPerfil))
    }

    @Test
    fun aSenhaNovaComIgualEntraDepoisDeResetar() {
        entrar("supervisor", "supervisor123")
        menuLateral(R.id.nav_configuracao)
        seguir()
        vista<EditText>(R.id.edt_senha).setText("sup=2025 ok")
        salvar()
        // The photo stays as it was: only the login went to the server.
        assertTrue(servidor.recebidos("img/salvaArquivoPromotor.php").isEmpty())
        assertEquals("sup=2025 ok", servidor.pessoa(2)!!.texto("senhaMobile"))

        tela.onBackPressed()
        seguir()
        menuLateral(R.id.nav_sair)
        alerta()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        seguir()
        assertTrue(tela is ActivityLogin)
        // Resetting the stored logins makes the next login go to the server, with the whole password.
        vista<View>(R.id.resetar).performClick()
        alerta()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperarAte { textos().contains(tela.getString(R.string.login_msg_reset_ok)) }
        digitarLogin("supervisor", "sup=2025 ok")
        esperarAte { servidor.recebidos("dadosJsonLoginNovo.php").size == 2 && shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("sup=2025 ok", servidor.recebidos("dadosJsonLoginNovo.php").last().campos["senha"])
        assertTrue(seguir() is ActivityPrincipal)
    }
}
