package br.com.jalvetec.pg_promotores.principal

import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.regras.model.Login
import org.junit.Assert.assertTrue
import org.junit.Test

/** The splash routes to the login screen, or to the main screen when a login is stored. */
class ApresentacaoTest : Jornada() {

    @Test
    fun semLoginVaiParaOLogin() {
        val tela = abrirApp()
        assertTrue(tela is ActivityLogin)
        assertTrue(textos().any { it.contains("1.0") })
    }

    @Test
    fun comLoginGuardadoVaiParaAPrincipal() {
        Login().iniciar(app, Login().apply { codPessoa = 1; nomPessoa = "Ana"; usuario = "promotor"; codPerfil = 2 }, false)
        assertTrue(abrirApp() is ActivityPrincipal)
    }
}
