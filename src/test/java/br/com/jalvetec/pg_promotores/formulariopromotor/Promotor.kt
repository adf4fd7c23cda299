package br.com.jalvetec.pg_promotores.formulariopromotor

import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import com.google.android.material.navigation.NavigationView
import com.jalvetec.spotcamera.SpotCamera
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What the jobs of the promoter's own screens share (forms outside a store, library, profile): logging
 * in through the login screen, the day's sync, the drawer, menus, list rows and the camera.
 */
abstract class Promotor : Jornada() {

    /**
     * FileProvider keeps the folders it resolved in a static cache, which outlives the test that
     * filled it, while each test gets its own external-files folder: forget them before each test.
     */
    @Before
    fun esquecerPastasDoFileProvider() {
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    fun entrar(usuario: String = "promotor", senha: String = "promotor123") {
        abrirApp()
        vista<EditText>(R.id.edt_login).setText(usuario)
        vista<EditText>(R.id.edt_senha).setText(senha)
        vista<View>(R.id.btn_login).performClick()
        esperarAte { shadowOf(app).peekNextStartedActivity() != null }
        seguir()
    }

    fun sincronizar() {
        vista<View>(R.id.fab_atualizar).performClick()
        esperarAte { servidor.recebidos("dadosJsonRoteiro.php").isNotEmpty() && alerta()?.isShowing == true }
        alerta()!!.dismiss()
    }

    /** Taps a drawer item of the main screen. */
    fun menu(item: Int) {
        val menu = vista<NavigationView>(R.id.nav_view).menu
        (tela as ActivityPrincipal).onNavigationItemSelected(menu.findItem(item))
    }

    /** Taps an item of the options menu the screen in front inflates. */
    fun tocarMenu(item: Int): Boolean {
        val menu = PopupMenu(tela, tela.window.decorView).menu
        tela.onCreateOptionsMenu(menu)
        return tela.onOptionsItemSelected(menu.findItem(item))
    }

    /** A row of a list, bound as the list shows it. */
    fun linha(recycle: RecyclerView, posicao: Int): View {
        val adapter = recycle.adapter!!
        val holder = adapter.createViewHolder(recycle, adapter.getItemViewType(posicao))
        adapter.bindViewHolder(holder, posicao)
        return holder.itemView
    }

    /** The first row of a list that shows a text. */
    fun linha(recycle: RecyclerView, texto: String): View =
        (0 until recycle.adapter!!.itemCount).map { linha(recycle, it) }.first { l -> textos(l).any { it.contains(texto) } }

    /** Answers the camera the screen in front started, through the spotcamera stand-in. */
    fun fotografar() {
        val pedido = shadowOf(tela).nextStartedActivityForResult ?: throw AssertionError("no camera was started")
        val camera = Robolectric.buildActivity(SpotCamera::class.java, pedido.intent).setup().get()
        shadowOf(tela).receiveResult(pedido.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
    }
}
