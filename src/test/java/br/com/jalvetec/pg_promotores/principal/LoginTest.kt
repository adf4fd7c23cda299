package br.com.jalvetec.pg_promotores.principal

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.sqlite.dao.BlackListAppDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.VersaoAppDAOHelper
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Logging in, resetting the stored login, and the version gate of the login screen. */
class LoginTest : Jornada() {

    private val caminhoLogin = "dadosJsonLoginNovo.php"

    @Test
    fun loginCertoGuardaOsDadosDoServidorEAbreAPrincipal() {
        entrar()

        val enviado = servidor.recebidos(caminhoLogin).single()
        assertEquals("promotor", enviado.campos["login"])
        assertEquals("promotor123", enviado.campos["senha"])
        banco { db ->
            val login = LoginDAOHelper(db).select()!!
            assertEquals(1, login.codPessoa)
            assertEquals("Ana Souza", login.nomPessoa)
            assertEquals(10, login.codSubBU)
            assertEquals("1.0", VersaoAppDAOHelper(db).select()!!.versao)
            assertEquals("1", ConfiguracaoDAOHelper(db).select("BIBLIOTECA")!!.descricao)
            assertEquals(servidor.dados.getAsJsonArray("BLACKLIST").size(), BlackListAppDAOHelper(db).select().size)
        }
        assertEquals(1, Login().retornar(app)!!.codPessoa)
        val cabecalho = vista<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("Ana Souza", cabecalho.findViewById<TextView>(R.id.nome_usuario).text.toString())
    }

    @Test
    fun senhaErradaMostraAMensagemDoServidor() {
        abrirApp()
        digitarLogin("promotor", "errada")
        esperarAte { alertaAberto() }

        assertEquals("Usuário ou senha inválidos.", mensagemDoAlerta())
        assertFalse(tela.isFinishing)
        assertNull(banco { LoginDAOHelper(it).select() })
        assertNull(Login().retornar(app))
    }

    @Test
    fun campoVazioMostraAValidacaoENaoEnviaNada() {
        abrirApp()
        digitarLogin("promotor", "")
        passar(java.time.Duration.ofSeconds(1))

        assertEquals(app.getString(R.string.msg_campo_obrigatorio), vista<EditText>(R.id.edt_senha).error.toString())
        assertTrue(servidor.recebidos(caminhoLogin).isEmpty())
        assertFalse(tela.isFinishing)
    }

    private fun sair() {
        menuLateral(R.id.nav_sair)
        alerta()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(seguir() is ActivityLogin)
    }

    @Test
    fun depoisDeSairSoASenhaGuardadaEntraSemOServidor() {
        entrar("promotor2", "promotor456")
        sair()
        digitarLogin("promotor2", "errada")
        esperarAte { alertaAberto() }
        assertEquals("Usuário ou senha inválidos.", mensagemDoAlerta())
        assertEquals("errada", servidor.recebidos(caminhoLogin).last().campos["senha"])
        alerta()!!.dismiss()

        digitarLogin("promotor2", "promotor456")
        esperarAte { tela.isFinishing }
        assertEquals(2, servidor.recebidos(caminhoLogin).size)
        assertTrue(seguir() is ActivityPrincipal)
    }

    @Test
    fun resetarApagaOLoginGuardadoDepoisDeConfirmar() {
        // Logged in once and out again: the login row stays until the reset.
        entrar()
        sair()
        assertTrue(banco { LoginDAOHelper(it).select() } != null)

        vista<TextView>(R.id.resetar).performClick()
        val confirmacao = alerta()!!
        assertEquals(app.getString(R.string.login_msg_reset), shadowOf(confirmacao).message.toString())
        confirmacao.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        passar(java.time.Duration.ZERO)

        assertNull(banco { LoginDAOHelper(it).select() })
        assertTrue(textos().contains(app.getString(R.string.login_msg_reset_ok)))
    }

    @Test
    fun versaoDoServidorDiferenteMostraAAtualizacaoENaoEntra() {
        servidor.dados.add("VERSAOAPP", JsonObject().apply {
            addProperty("versao", "2.0")
            addProperty("descricao", "Correções do mapa")
        })
        abrirApp()
        digitarLogin("promotor", "promotor123")
        esperarAte { alertaAberto() }

        assertEquals(app.getString(R.string.download_title).replace("_PROJETO", app.getString(R.string.app_name)),
            shadowOf(alerta()!!).title.toString())
        assertTrue(mensagemDoAlerta().contains("2.0"))
        assertTrue(mensagemDoAlerta().contains("Correções do mapa"))
        assertFalse(tela.isFinishing)
        assertNull(banco { LoginDAOHelper(it).select() })
        assertNull(Login().retornar(app))
    }
}
