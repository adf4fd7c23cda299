package br.com.jalvetec.pg_promotores

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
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
 * time and zone on, 24-hour clock), the server's stand-in, and the app run from its launcher activity,
 * following each screen it starts.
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
}
