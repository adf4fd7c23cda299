/*
 * Activity that reads a chart (Grafico) from the local SQLite database on a background task, draws
 * it with GraficoPier inside a container layout, and lets the user go back or open the
 * effectiveness list. onCreate sets up the controls with a short-lived database connection and
 * then starts Task with the current isSelected value. Task removes the old chart, queries
 * GraficoDAOHelper on its own connection, and reports back through the CallBack_Projeto onRetorno
 * overloads. The refresh menu asks for confirmation before running TaskEfetividade for the
 * logged-in user, and the no-argument onRetorno starts Task again. The chart view (mView), its
 * container and the loading wheel are shared by the activity and every Task.
 */
package br.com.jalvetec.pg_promotores.efetividade

import android.content.Context
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.Toolbar

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.grafico.GraficoPier
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.Grafico
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EfetividadeDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.GraficoDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client.OnCallbackTask
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskEfetividade

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pnikosis.materialishprogress.ProgressWheel

import java.util.ArrayList

class ActivityEfetividadeGrafico: AppCompatProjeto(),
        OnCallbackTask,
        RadioGroup.OnCheckedChangeListener {

    //region <| Inicialização Variáveis |>

    private var mLogin: Login? = null
    private var loading: ProgressWheel? = null
    private var mContainer: LinearLayout? = null
    private var fabProximo: FloatingActionButton? = null
    /**
     * Day selector passed to the chart query: 1 when the "today" radio button is checked, 0 for
     * the previous-day button.
     */
    private var isSelected: Int? = 1
    private var mView: View? = null

    /**
     * Open only for the duration of onCreate; iniciaControles reads it to build the previous-day
     * label.
     */
    private var db: SQLiteDatabase? = null

    //endregion

    //region <| onCreate |>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_efetividade_grafico)

        try {
            db = SqliteDataBaseHelper.openDB(this)

            iniciaControles()

            // Only the start is requested here, because the query runs off the UI thread. Task
            // opens its own connection, so the finally block below can close this one safely.
            Task(this)
                    .execute(isSelected)
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        } finally {
            SqliteDataBaseHelper.closeDB(db)
        }
    }

    //endregion

    //region <| Inicia Controles |>

    private fun iniciaControles() {
        findViewById<Toolbar>(R.id.toolbar).title = resources.getString(R.string.app_name)
        findViewById<Toolbar>(R.id.toolbar).subtitle = resources.getString(R.string.efetividade_grafico)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        loading = findViewById<View>(R.id.loading) as ProgressWheel
        // The wheel stays hidden until a Task's onPreExecute shows it.
        hideLoading()

        mContainer = findViewById<View>(R.id.container_grafico) as LinearLayout

        fabProximo = findViewById<View>(R.id.fabProximo) as FloatingActionButton
        // The activity is the click listener, so onClick must tell the FAB apart by reference.
        fabProximo!!.setOnClickListener(this)

        (findViewById<View>(R.id.efetividade_radio) as RadioGroup).clearCheck()

        (findViewById<View>(R.id.efetividade_hoje) as RadioButton).isChecked = true

        (findViewById<View>(R.id.efetividade_menos_um) as RadioButton).visibility = View.GONE
        // Needs the db opened in onCreate, so this method must run before that connection is
        // closed. The returned text becomes the second line of the hidden previous-day button's
        // label.
        val s = EfetividadeDAOHelper(db!!).selectDataDiaAnterior(0)
        (findViewById<View>(R.id.efetividade_menos_um) as RadioButton).text = Html.fromHtml("Efetividad dia<br/>" + s)

        mLogin = Login().retornar(this)
    }

    //endregion

    //region <| ラ Métodos |>

    //region <| ラ Show and Hide Loading |>

    private fun showLoading() {
        loading!!.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        loading!!.visibility = View.GONE
    }

    //endregion

    //endregion

    //region <| Ouvintes |>

    override fun onClick(v: View?) {
        // Any other view routed to this listener is ignored.
        if (v === fabProximo) {
            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityListaEfetividade::class.java)
                    .mType(R.integer.slide_from_right)
                    .go()
        }
    }

    override fun onRetorno(mLista: ArrayList<Roteiro>?, resposta: Int?) {
    }

    /**
     * Used by Task when no chart was loaded; msg is either the generic chart error or the text
     * returned by LogTrace.logCatch.
     */
    override fun onRetorno(aBoolean: Boolean, msg: String) {
        val string = resources.getString(R.string.msg_atencao)
        Alerta.show(this, string, msg, false)
    }

    override fun onRetorno(aBoolean: Boolean, msg: String, ultimo: Boolean) {
    }

    /**
     * Reloads the chart for whichever day is selected at the time of the call.
     */
    override fun onRetorno() {
        Task(this).execute(isSelected)
    }

    /**
     * Only records the choice and does not reload anything. The new value takes effect the next
     * time Task runs, for example after onRetorno(). Other ids leave isSelected unchanged.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        try {
            when (checkedId) {
                R.id.efetividade_hoje -> isSelected = 1
                R.id.efetividade_menos_um -> isSelected = 0
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }

    }

    override fun onRetorno(aBoolean: Boolean, grafico: Grafico) {
        if (aBoolean) {
            try {
                // A new GraficoPier is built on every success. Task's onPreExecute removes the
                // previous one before the next load, so the container holds one chart at a time.
                mView = GraficoPier(this)
                        .addData(grafico)

                mContainer!!.addView(mView)
            } catch (e: Exception) {
                LogTrace.logCatch(this, this.javaClass, e, true)
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_atualizar_efetividade, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val idMenu = item.itemId

        // The toolbar's up arrow and the back button both open ActivityPrincipal with a left
        // slide.
        if (idMenu == android.R.id.home) {
            SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityPrincipal::class.java)
                    .mType(R.integer.slide_from_left)
                    .go()

            return true
        } else if (idMenu == R.id.atualizar) {
            val mensagem = resources.getString(R.string.msg_atencao)

            val string = resources.getString(R.string.atualizar_efetividade)
            val string1 = resources.getString(R.string.btn_sim)
            val btnOk = object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    try {
                        // mLogin is set in iniciaControles, so this relies on onCreate having run
                        // first. If the login object is null, the resulting exception is logged
                        // rather than crashing the dialog.
                        TaskEfetividade(this@ActivityEfetividadeGrafico)
                                .execute(mLogin!!.usuario)
                    } catch (e: Exception) {
                        LogTrace.logCatch(this@ActivityEfetividadeGrafico, this.javaClass, e, true)
                    }
                }
            }

            val string2 = resources.getString(R.string.btn_nao)
            val btnCancelar = DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }

            // A final argument of false is also passed by onRetorno's alert; the dialog only
            // starts TaskEfetividade when the "yes" button is pressed.
            Alerta.show(this, mensagem, string, string1, btnOk, string2, btnCancelar, false)

            return true
        }

        // Any menu item other than home and refresh gets the default handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back does not just finish this screen; it always navigates explicitly to ActivityPrincipal.
     */
    override fun onBackPressed() {
        SendIntent.with()
                .mClassFrom(this)
                .mClassTo(ActivityPrincipal::class.java)
                .mType(R.integer.slide_from_left)
                .go()
    }

    //endregion

    //region <| ASYNC = Task GRÁFICO |>

    inner class Task(private val context: Context) : AsyncTask<Int, Void, Boolean>() {
        /**
         * Results go through this interface rather than straight to the activity.
         */
        private val callback: CallBack_Projeto
        private var mMensagem = ""

        private var mGraficoTask: Grafico? = null
        // The task's own connection: were it the activity's db, onCreate's finally could close it
        // while the chart query runs.
        private var db: SQLiteDatabase? = null

        init {
            // The cast fails if the context does not implement CallBack_Projeto; the activity
            // passes itself, and it does.
            this.callback = context as CallBack_Projeto
        }

        /**
         * Runs on the UI thread before the query, so the old chart disappears while the loading
         * wheel is shown.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            showLoading()

            if (mView != null)
                mContainer!!.removeView(mView)
        }

        override fun doInBackground(vararg integers: Int?): Boolean? {
            try {
                db = SqliteDataBaseHelper.openDB(context)

                // Preset so that a null result from select, with no exception thrown, still leaves
                // a user-facing error message.
                mMensagem = context.resources.getString(R.string.erro_grafico)

                // integers[0] is the isSelected value given to execute, for example 1 for today.
                mGraficoTask = GraficoDAOHelper(db!!).select(integers[0])

                if (mGraficoTask != null) {
                    return true
                }
            } catch (e: Exception) {
                // An exception replaces the preset message with whatever logCatch returns; false
                // here is passed where the activity's own calls pass true.
                mMensagem = LogTrace.logCatch(context, this.javaClass, e, false)
            } finally {
                SqliteDataBaseHelper.closeDB(db)
            }

            // Reached on a null chart or an exception; onPostExecute then takes the error branch
            // because mGraficoTask is null.
            return false
        }

        override fun onPostExecute(aBoolean: Boolean?) {
            hideLoading()

            // Without a chart there is nothing to draw; show the error message instead
            val grafico = mGraficoTask
            if (grafico != null) {
                callback.onRetorno(aBoolean!!, grafico)
            } else {
                callback.onRetorno(false, mMensagem)
            }
        }
    }

    //endregion
}
