package br.com.jalvetec.pg_promotores

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.ProgressDialog
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.BatteryManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import servidor.Servidor
import java.time.Duration

/**
 * What every job's test shares: the device as a user sets it up (permissions granted, automatic date,
 * time and zone on, 24-hour clock, a battery, an Android ID), the server's stand-in, and the app run
 * from its launcher activity, following each screen it starts; then the steps several jobs take the
 * same way (logging in, the day's sync, the drawer, menus, list rows, dialogs, the camera, the database).
 */
@RunWith(RobolectricTestRunner::class)
abstract class Jornada {

    val servidor: Servidor = Servidor.compartilhado()
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The screen in front (the last one started). */
    lateinit var tela: Activity

    @Before
    fun prepararAparelho() {
        servidor.recarregar()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS
        )
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME_ZONE, 1)
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "24")
        // A device always holds the battery's sticky broadcast and an Android ID (check-ins record both).
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // FileProvider keeps the folders it resolved in a static cache that outlives the test that
        // filled it, while each test's app has its own files folders: forget them.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun encerrar() {
        stopKoin()
    }

    /** Opens the app from the launcher activity the manifest names and lets the splash route. */
    fun abrirApp(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        abrir(intent)
        passar(Duration.ofSeconds(4))
        return seguir()
    }

    /** Starts the activity an intent names, as the system would, and makes it the screen in front. */
    fun abrir(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val classe = Class.forName(intent.component!!.className) as Class<Activity>
        tela = Robolectric.buildActivity(classe, intent).setup().get()
        return tela
    }

    /** Follows the screen the app started last (SendIntent finishes the one it leaves). */
    fun seguir(): Activity {
        passar(Duration.ZERO)
        val proxima = shadowOf(app).nextStartedActivity ?: shadowOf(tela).nextStartedActivity
            ?: throw AssertionError("no screen was started from ${tela.javaClass.simpleName}")
        return abrir(proxima)
    }

    /** Lets the main thread's clock run (animations, delayed posts). */
    fun passar(tempo: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(tempo)
    }

    /** Runs the main thread and waits for background work (tasks, coroutines, the server) until [condicao] holds. */
    fun esperarAte(segundos: Long = 20, condicao: () -> Boolean) {
        val limite = System.currentTimeMillis() + segundos * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condicao()) return
            if (System.currentTimeMillis() > limite) throw AssertionError("timed out waiting on ${tela.javaClass.simpleName}")
            Thread.sleep(25)
        }
    }

    /** The alert the app shows last (util.Alerta builds framework AlertDialogs), or null. */
    fun alerta(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    fun mensagemDoAlerta(): String = shadowOf(alerta()!!).message.toString()

    /** Every text the screen shows, in view order. */
    fun textos(v: View = tela.window.decorView): List<String> {
        val lista = ArrayList<String>()
        if (v.visibility != View.VISIBLE) return lista
        if (v is TextView && v.text.isNotBlank()) lista.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) lista.addAll(textos(v.getChildAt(i)))
        return lista
    }

    inline fun <reified T : View> vista(id: Int): T = tela.findViewById(id)

    /** An alert of the app is up (not the progress dialog of a task). */
    fun alertaAberto(): Boolean = alerta()?.let { it.isShowing && it !is ProgressDialog } == true

    /** Types the user and password on the login screen in front and presses btn_login. */
    fun digitarLogin(usuario: String, senha: String) {
        vista<EditText>(R.id.edt_login).setText(usuario)
        vista<EditText>(R.id.edt_senha).setText(senha)
        vista<View>(R.id.btn_login).performClick()
    }

    /** Logs in through the login screen (from the app's start, or on the screen in front) and lands on the main screen. */
    fun entrar(usuario: String = "promotor", senha: String = "promotor123", abrir: Boolean = true) {
        if (abrir) abrirApp()
        digitarLogin(usuario, senha)
        esperarAte { tela.isFinishing }
        assertTrue(seguir() is ActivityPrincipal)
    }

    /** Presses fab_atualizar on the main screen and waits for the alert the day's sync ends with. */
    fun sincronizar(): AlertDialog {
        val anterior = alerta()
        vista<View>(R.id.fab_atualizar).performClick()
        esperarAte { alertaAberto() && alerta() !== anterior }
        return alerta()!!
    }

    /** Logs in and syncs the day, closing the sync's alert. */
    fun entrarESincronizar(usuario: String = "promotor", senha: String = "promotor123") {
        entrar(usuario, senha)
        sincronizar().dismiss()
    }

    /** Taps an item of the main screen's drawer. */
    fun menuLateral(item: Int) {
        vista<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    }

    /** Taps an item of the options menu the screen in front inflates. */
    fun tocarMenu(item: Int): Boolean {
        val menu = PopupMenu(tela, tela.window.decorView).menu
        tela.onCreateOptionsMenu(menu)
        return tela.onOptionsItemSelected(menu.findItem(item))
    }

    /** Taps a button of the alert in front (positive by default) and lets its handler run. */
    fun responder(botao: Int = AlertDialog.BUTTON_POSITIVE) {
        alerta()!!.getButton(botao).performClick()
        passar(Duration.ZERO)
    }

    /** The DialogFragment with that tag, once its dialog shows over the screen in front. */
    fun fragmento(tag: String): DialogFragment {
        val fragmentos = (tela as FragmentActivity).supportFragmentManager
        esperarAte { (fragmentos.findFragmentByTag(tag) as DialogFragment?)?.dialog?.isShowing == true }
        return fragmentos.findFragmentByTag(tag) as DialogFragment
    }

    /** Waits for the screen in front to finish loading (its progress wheel hidden). */
    fun carregado() = esperarAte { vista<View>(R.id.mprogress).visibility == View.GONE }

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

    /** Lays a list out on a tall screen, so that it holds a view for each of its rows. */
    fun dispor(recycle: RecyclerView): RecyclerView {
        recycle.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        recycle.layout(0, 0, 1080, 6000)
        return recycle
    }

    /** The row a laid-out list shows at a position. */
    fun linhaNaTela(recycle: RecyclerView, posicao: Int): View = dispor(recycle).findViewHolderForAdapterPosition(posicao)!!.itemView

    /** Picks the spinner's entry whose text contains [texto]. */
    fun escolher(spinner: Spinner, texto: String) {
        val i = (0 until spinner.adapter.count).first {
            spinner.adapter.getItem(it).toString().contains(texto) || textos(spinner.adapter.getView(it, null, spinner)).any { t -> t.contains(texto) }
        }
        spinner.setSelection(i)
        passar(Duration.ofMillis(100))
    }

    /** Answers the camera (or gallery) the screen started, through the spotcamera stand-in; returns its request. */
    fun fotografar(de: Activity = tela): Intent {
        passar(Duration.ZERO)
        var pedido = shadowOf(app).nextStartedActivity
        while (pedido != null && pedido.component?.className?.startsWith("com.jalvetec.spotcamera") != true) pedido = shadowOf(app).nextStartedActivity
        if (pedido == null) throw AssertionError("no camera was started")
        @Suppress("UNCHECKED_CAST")
        val camera = Robolectric.buildActivity(Class.forName(pedido.component!!.className) as Class<Activity>, pedido).setup().get()
        shadowOf(de).receiveResult(pedido, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        passar(Duration.ZERO)
        return pedido
    }

    /** Runs a query (or DAO calls) on the app's database, closing it after. */
    fun <T> banco(consulta: (SQLiteDatabase) -> T): T {
        val db = SqliteDataBaseHelper.openDB(app)
        try {
            return consulta(db)
        } finally {
            SqliteDataBaseHelper.closeDB(db)
        }
    }

    /** Rows of a query on the app's database, each as its columns' texts. */
    fun tabela(sql: String, vararg args: String): List<List<String?>> = banco { db ->
        db.rawQuery(sql, args).use { c ->
            generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList()
        }
    }
}
