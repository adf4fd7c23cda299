package br.com.jalvetec.pg_promotores.coleta

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.provider.Settings
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.recycle.RecycleMenuColeta
import br.com.jalvetec.pg_promotores.regras.model.MenuColeta
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the in-store jobs share: the promoter logs in, syncs the day, opens the route and checks in
 * to a store (taking the check-in photo), landing on the collection menu (ActivityColeta).
 */
abstract class NaLoja : Jornada() {

    /** Lat/long of the stores the route names (dados.json). */
    private val posicoes = mapOf(1001 to (-23.5614 to -46.6559), 1002 to (-23.5670 to -46.6920))

    fun entrarNaLoja(codLoja: Int = 1002) {
        // A device always holds the battery's sticky broadcast (the check-in records the level).
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")
        abrirApp()
        vista<EditText>(R.id.edt_login).setText("promotor")
        vista<EditText>(R.id.edt_senha).setText("promotor123")
        vista<View>(R.id.btn_login).performClick()
        esperarAte { shadowOf(app).peekNextStartedActivity() != null }
        seguir()
        vista<View>(R.id.fab_atualizar).performClick()
        esperarAte { servidor.recebidos("dadosJsonRoteiro.php").isNotEmpty() && alerta()?.isShowing == true }
        alerta()!!.dismiss()
        val menu = vista<NavigationView>(R.id.nav_view).menu
        (tela as ActivityPrincipal).onNavigationItemSelected(menu.findItem(R.id.nav_roteiro))
        seguir()
        esperarAte { vista<View>(R.id.mprogress).visibility == View.GONE }
        val recycle = vista<RecyclerView>(R.id.recycle)
        val posicao = (0 until recycle.adapter!!.itemCount).first { linha(recycle, it).let { l -> textos(l).any { t -> t.contains(nomeLoja(codLoja)) } } }
        linha(recycle, posicao).findViewById<View>(R.id.mrow).performClick()
        // JUSTIFICATIVA_ROTEIRO asks first: check in.
        responder()
        val (lat, lng) = posicoes.getValue(codLoja)
        posicionar(lat, lng)
        seguir()
        esperarAte { true }
        // CHECKIN_FOTO: the first tap asks for the photo, the second confirms.
        vista<FloatingActionButton>(R.id.fab_init).performClick()
        responder()
        fotografar()
        vista<FloatingActionButton>(R.id.fab_init).performClick()
        responder()
        esperarAte { shadowOf(app).peekNextStartedActivity() != null || shadowOf(tela).peekNextStartedActivity() != null }
        seguir()
        esperarAte { vista<View>(R.id.mprogress).visibility == View.GONE }
    }

    /** The collection menu's tiles, as ActivityColeta shows them. */
    fun tiles(): List<MenuColeta> = (vista<RecyclerView>(R.id.recycle).adapter as RecycleMenuColeta).mLista.toList()

    /** Taps the collection menu's tile whose view has that id (R.id.menu_produto, ...). */
    fun tocarTile(id: Int) {
        val recycle = vista<RecyclerView>(R.id.recycle)
        val posicao = tiles().indexOfFirst { it.id == id }
        linha(recycle, posicao).findViewById<View>(id).performClick()
        passar(Duration.ZERO)
    }

    /** Taps the row of a list whose texts include [texto] (the row's view [id]). */
    fun tocarLinha(texto: String, id: Int = R.id.mrow) {
        val recycle = vista<RecyclerView>(R.id.recycle)
        val posicao = (0 until recycle.adapter!!.itemCount).firstOrNull { textos(linha(recycle, it)).any { t -> t.contains(texto) } }
            ?: throw AssertionError("no row with $texto in ${(0 until recycle.adapter!!.itemCount).map { textos(linha(recycle, it)) }}")
        linha(recycle, posicao).findViewById<View>(id).performClick()
        passar(Duration.ZERO)
    }

    /** The dialog of the DialogFragment with that tag, shown over the screen in front. */
    fun dialogo(tag: String): androidx.appcompat.app.AlertDialog {
        passar(Duration.ZERO)
        val fragmento = (tela as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        return fragmento.dialog as androidx.appcompat.app.AlertDialog
    }

    /** Picks the spinner's entry whose text contains [texto]. */
    fun escolher(spinner: Spinner, texto: String) {
        val i = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString().contains(texto) || textos(spinner.adapter.getView(it, null, spinner)).any { t -> t.contains(texto) } }
        spinner.setSelection(i)
        passar(Duration.ZERO)
    }

    /** Rows of a query on the app's database, each as column -> text. */
    fun consulta(sql: String, vararg args: Any): List<Map<String, String?>> {
        val db = SqliteDataBaseHelper.openDB(app)
        val linhas = ArrayList<Map<String, String?>>()
        db.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { c ->
            while (c.moveToNext()) linhas.add((0 until c.columnCount).associate { c.getColumnName(it) to c.getString(it) })
        }
        return linhas
    }

    fun nomeLoja(codLoja: Int): String = servidor.dados.getAsJsonArray("lojas").map { it.asJsonObject }
        .first { it.get("codLoja").asInt == codLoja }.get("nomeLoja").asString

    fun posicionar(lat: Double, lng: Double) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val local = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(manager).simulateLocation(local)
    }

    /** Answers the camera (or gallery) the screen started, through the spotcamera stand-in. */
    fun fotografar(de: Activity = tela) {
        passar(Duration.ZERO)
        var pedido = shadowOf(app).nextStartedActivity
        while (pedido != null && !pedido.component!!.className.startsWith("com.jalvetec.spotcamera")) pedido = shadowOf(app).nextStartedActivity
        if (pedido == null) throw AssertionError("no camera was started")
        @Suppress("UNCHECKED_CAST")
        val camera = Robolectric.buildActivity(Class.forName(pedido.component!!.className) as Class<Activity>, pedido).setup().get()
        shadowOf(de).receiveResult(pedido, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        passar(Duration.ZERO)
    }

    /** Taps a button of the alert in front (positive by default) and lets its handler run. */
    fun responder(botao: Int = AlertDialog.BUTTON_POSITIVE) {
        alerta()!!.getButton(botao).performClick()
        passar(Duration.ZERO)
    }

    /** A row of a list, bound as the list shows it. */
    fun linha(recycle: RecyclerView, posicao: Int): View {
        val adapter = recycle.adapter!!
        val holder = adapter.createViewHolder(recycle, adapter.getItemViewType(posicao))
        adapter.bindViewHolder(holder, posicao)
        return holder.itemView
    }
}
