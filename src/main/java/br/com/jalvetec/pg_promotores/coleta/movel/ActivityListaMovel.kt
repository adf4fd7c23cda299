/*
 * Lists the ColetaPontoExtra records of the current Pesquisa, with a floating button that opens
 * ActivityColetaMovel. onCreate sets the layout, and controles wires the toolbar, RecyclerView and
 * button, then starts chama_task with the Pesquisa id. chama_task empties and refills lista in
 * place, and it always ends in onRetorno. onRetorno hides the progress wheel, sets the empty-list
 * text and uses the first row to decide whether the add button stays visible. Back and the toolbar
 * home arrow both navigate to ActivityColeta instead of finishing.
 */
package br.com.jalvetec.pg_promotores.coleta.movel

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.ActivityColeta
import br.com.jalvetec.pg_promotores.recycle.RecycleMovel
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.ColetaMovel
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaMovelDAOHelper

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pnikosis.materialishprogress.ProgressWheel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ActivityListaMovel : AppCompatProjeto() {

    var lista: ArrayList<ColetaMovel> = ArrayList()
    /**
     * Built from the lista instance above, so chama_task changes that list's contents instead of
     * assigning a new list, then notifies this adapter.
     */
    var mRecycle = RecycleMovel(this, lista)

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
        toolbar.title = resources.getString(R.string.coleta_movel)
        toolbar.subtitle = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val recycle = findViewById<RecyclerView>(R.id.recycle)
        recycle.setHasFixedSize(true)
        val llm = LinearLayoutManager(this)
        recycle.layoutManager = llm
        recycle.adapter = mRecycle

        findViewById<FloatingActionButton>(R.id.fab_adicionar).setOnClickListener(this)

        // A null result or null id makes !! throw here; the try in onCreate logs it and no load
        // starts.
        chama_task(Pesquisa().retornar(this)!!.id!!)
    }

    public override fun onClick(view: View?) {

        try {

            // Compares by identity with the button looked up by id, so clicks from other views do
            // nothing.
            if (view == findViewById<FloatingActionButton>(R.id.fab_adicionar)) {

                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityColetaMovel::class.java)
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
     * True means rows were found and hides the text; false shows it.
     */
    private fun notFound(found: Boolean) {
        findViewById<TextView>(R.id.txtnotfound).visibility = if (found) View.GONE else View.VISIBLE
    }

    private fun chama_task(codPesquisa: Int) {

        // The scope gets its own Job on the main dispatcher and never switches threads, so the
        // select below runs on the main thread.
        CoroutineScope(Job() + Dispatchers.Main).launch {

            var retorno = false
            show(true)
            lista.clear()
            // Clears the shown rows before loading so stale entries are not visible during the
            // reload.
            mRecycle.notifyDataSetChanged()

            try {
                SqliteDataBaseHelper.openDB(this@ActivityListaMovel).let { db ->
                    try {
                        lista.addAll(ColetaMovelDAOHelper(db).select(codPesquisa))
                    } finally {
                        SqliteDataBaseHelper.closeDB(db)
                    }
                    retorno = !lista.isEmpty()
                }
            } catch (e: Exception) {
                LogTrace.logCatch(this@ActivityListaMovel, this.javaClass, e, false)
            } finally {
                // Cancels this scope's Job; onRetorno below still runs because it does not
                // suspend.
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
            // Only the first row decides: flExiste 0 hides the button, while null or any other
            // value keeps it shown.
            if (lista.first().flExiste != null && lista.first().flExiste == 0) {
                findViewById<FloatingActionButton>(R.id.fab_adicionar).hide()
            }
        }
    }

    /**
     * Refreshes one row only; a failing notify is logged rather than thrown.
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
                // After navigating, control still falls through to super below.
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Skips super and opens ActivityColeta with a slide-from-left transition.
     */
    public override fun onBackPressed() {

        SendIntent.with()
            .mClassFrom(this)
            .mClassTo(ActivityColeta::class.java)
            .mType(R.integer.slide_from_left)
            .go()
    }

}
