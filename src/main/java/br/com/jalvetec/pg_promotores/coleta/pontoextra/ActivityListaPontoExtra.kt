/*
 * Shows the ColetaPontoExtra records saved for the current Pesquisa, and its floating button opens
 * ActivityColetaPontoExtra to add one. Setup runs through onCreate and controles, which configures
 * the toolbar, list and button, then loads data with chama_task. The load reuses the single lista
 * shared with mRecycle: it clears it, fills it from ColetaPontoExtraDAOHelper and hands control to
 * onRetorno whether or not it succeeded. onRetorno restores the UI and may hide the add button
 * based on two flags of the first row. Leaving by back or home goes to ActivityColeta.
 */
package br.com.jalvetec.pg_promotores.coleta.pontoextra

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.ActivityColeta
import br.com.jalvetec.pg_promotores.recycle.RecyclePontoExtra
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtra
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaPontoExtraDAOHelper

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pnikosis.materialishprogress.ProgressWheel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ActivityListaPontoExtra : AppCompatProjeto() {

    var lista: ArrayList<ColetaPontoExtra> = ArrayList()
    /**
     * Holds the same lista object that chama_task clears and refills, so the list is never
     * reassigned.
     */
    var mRecycle = RecyclePontoExtra(this, lista)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_lista_generic_button)

        try {
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }

    }

    private fun controles() {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = resources.getString(R.string.coleta_fotos)
        toolbar.subtitle = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val recycle = findViewById<RecyclerView>(R.id.recycle)
        recycle.setHasFixedSize(true)
        val llm = LinearLayoutManager(this)
        recycle.layoutManager = llm
        recycle.adapter = mRecycle

        findViewById<FloatingActionButton>(R.id.fab_adicionar).setOnClickListener(this)

        // If there is no Pesquisa or its id is null, !! throws; onCreate's catch logs it and the
        // list stays empty.
        chama_task(Pesquisa().retornar(this)!!.id!!)
    }

    public override fun onClick(view: View?) {

        try {

            // Only the add button reacts; any other view passed in falls through without action.
            if (view == findViewById<FloatingActionButton>(R.id.fab_adicionar)) {

                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityColetaPontoExtra::class.java)
                    .mType(R.integer.slide_from_right)
                    .go()
            }

        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }

    }

    private fun show(show_not: Boolean) {
        findViewById<ProgressWheel>(R.id.mprogress).visibility = if (show_not) View.VISIBLE else View.GONE
    }

    /**
     * Receives whether data was found: true hides the not-found text, false displays it.
     */
    private fun notFound(found: Boolean) {
        findViewById<TextView>(R.id.txtnotfound).visibility = if (found) View.GONE else View.VISIBLE
    }

    private fun chama_task(codPesquisa: Int) {

        // The coroutine stays on the main dispatcher with a fresh Job, so the database work below
        // is not moved off the UI thread.
        CoroutineScope(Job() + Dispatchers.Main).launch {

            var retorno = false
            show(true)
            lista.clear()
            // Tells the adapter the list is now empty before the reload begins.
            mRecycle.notifyDataSetChanged()

            try {
                SqliteDataBaseHelper.openDB(this@ActivityListaPontoExtra).let { db ->
                    try {
                        lista.addAll(ColetaPontoExtraDAOHelper(db).select(codPesquisa))
                    } finally {
                        SqliteDataBaseHelper.closeDB(db)
                    }
                    // True only when at least one row was loaded; any exception leaves it false.
                    retorno = !lista.isEmpty()
                }
            } catch (e: Exception) {
                LogTrace.logCatch(this@ActivityListaPontoExtra, this.javaClass, e, false)
            } finally {
                // Cancelling the Job does not stop the non-suspending onRetorno call that follows.
                cancel()
                onRetorno(retorno, "")
            }
        }
    }

    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        notFound(aBoolean)
        show(false)
        mRecycle.notifyDataSetChanged()
        findViewById<FloatingActionButton>(R.id.fab_adicionar).show()
        if (lista.isNotEmpty()) {
            // Both flags of the first row must equal 0 to hide the button; for example flExiste 0
            // with flRetorno 1 or null leaves it visible.
            if (lista.first().flExiste != null && lista.first().flExiste == 0 && lista.first().flRetorno != null && lista.first().flRetorno == 0){
                findViewById<FloatingActionButton>(R.id.fab_adicionar).hide()
            }
        }
    }

    /**
     * Updates only the row at posicao and logs any exception from the notify.
     */
    override fun onRetorno(aBoolean: Boolean, posicao: Int) {
        try {
            mRecycle.notifyItemChanged(posicao)
        } catch (e: Exception) {
            LogTrace.logCatch(this, this::class.java, e, false)
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // Navigation happens here, but super is still called afterwards.
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Does not call super; it starts ActivityColeta with a slide-from-left animation.
     */
    public override fun onBackPressed() {

        SendIntent.with()
            .mClassFrom(this)
            .mClassTo(ActivityColeta::class.java)
            .mType(R.integer.slide_from_left)
            .go()
    }

}
