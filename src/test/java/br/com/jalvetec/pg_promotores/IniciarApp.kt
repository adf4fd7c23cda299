package br.com.jalvetec.pg_promotores

import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Test

/**
 * The start command (not part of the test suite: its name matches none of surefire's patterns):
 *   mvn -B test -Dtest=IniciarApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlogin=promotor -Dsenha=promotor123]
 * opens the app from its launcher activity, with the server's stand-in up, and prints the texts of the
 * screen it lands on; given a login and password, it logs in and prints the main screen too.
 */
class IniciarApp : Jornada() {

    @Test
    fun iniciar() {
        imprimir(abrirApp())
        val login = System.getProperty("login") ?: return
        digitarLogin(login, System.getProperty("senha").orEmpty())
        esperarAte { tela.isFinishing || alertaAberto() }
        if (!tela.isFinishing) return println("Alerta: " + mensagemDoAlerta())
        seguir().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        esperarAte(5) { vista<TextView>(R.id.txt_data_hora).text.isNotBlank() }
        imprimir(tela)
    }

    private fun imprimir(tela: android.app.Activity) {
        println("== ${tela.javaClass.simpleName}")
        textos().forEach { println(it) }
    }
}
