/*
 * Lists the execution photos stored for the current survey, with a progress wheel and an
 * empty-state message, and opens the photo capture screen from a floating button. onCreate sets up
 * the toolbar, list and button, reads the survey id and starts a coroutine that refills the shared
 * list from SQLite and reports through onRetorno. Both the back action and the toolbar home button
 * go to ActivityColeta.
 */
package br.com.jalvetec.pg_promotores.coleta.foto_execucao

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.ActivityColeta
import br.com.jalvetec.pg_promotores.recycle.RecycleFotoExecucao
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucao
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFotoExecucaoDAOHelper

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pnikosis.materialishprogress.ProgressWheel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ActivityListaFotoExecucao : AppCompatProjeto() {
    /**
     * The adapter is built with this same list, and the code only clears and refills it in place,
     * so notifyDataSetChanged is what refreshes the screen.
     */
    var lista: ArrayList<ColetaFotoExecucao> = ArrayList()
    var mRecycle: RecycleFotoExecucao = RecycleFotoExecucao(this, this.lista)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_lista_generic_button)
        try {
            // Any setup failure, including a missing survey or survey id, is logged instead of
            // crashing the activity.
            controles()
        } catch (e: java.lang.Exception) {
            LogTrace.logCatch(
                this,
                javaClass,
                e as Exception,
                true
            )
        }
    }

    @SuppressLint("RestrictedApi")
    private fun controles() {
        //CRIANDO TOOLBAR
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = resources.getString(R.string.coleta_fotos)
        toolbar.subtitle = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        //RECYCLE
        val rv: RecyclerView = findViewById(R.id.recycle)
        rv.setHasFixedSize(true)
        val llm = LinearLayoutManager(this)
        rv.layoutManager = llm
        rv.adapter = mRecycle

        //INICIANDO FAB
        val fab = findViewById<FloatingActionButton>(R.id.fab_adicionar)
        // The activity itself is the listener, and onClick tells the button apart by view
        // identity.
        fab.setOnClickListener(this)

        //CHAMAR TASK
        val codPesquisa = Pesquisa()
            .retornar(this)!!
            .id!!
        // A null result from Pesquisa().retornar or a null id throws before this call and is
        // handled by the catch in onCreate.
        chama_task(codPesquisa)
    }

    override fun onClick(v: View?) {
        try {
            if (v == findViewById<FloatingActionButton>(R.id.fab_adicionar)) {
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityColetaFotoExecucao::class.java)
                    .mType(R.integer.slide_from_right)
                    .go()
            }
        } catch (e: java.lang.Exception) {
            LogTrace.logCatch(
                this,
                javaClass,
                e as Exception,
                true
            )
        }
    }

    private fun show(bool: Boolean) {
        findViewById<ProgressWheel>(R.id.mprogress)
            .visibility = if (bool) View.VISIBLE else View.GONE
    }
    
    /**
     * The flag works opposite to its name: true hides the not-found text. This matches onRetorno,
     * which receives true when photos were found.
     */
    private fun notFound(bool: Boolean) {
        findViewById<TextView>(R.id.txtnotfound)
            .visibility = if (bool) View.GONE else View.VISIBLE
    }

    private fun chama_task(codPesquisa: Int) {
        // The coroutine runs on the main dispatcher, so the list, the views and the database query
        // all run on the UI thread.
        val scope = CoroutineScope(Job() + Dispatchers.Main)
        scope.launch {
            //ATIVAR PROGRESS
            show(true)

            //LIMPAR RECYCLEVIEW
            lista.clear()
            // Emptying the list and notifying first clears the screen while the query runs.
            mRecycle.notifyDataSetChanged()

            //BUSCAR FOTOS
            var bool = false
            try {
                val db = SqliteDataBaseHelper.openDB(this@ActivityListaFotoExecucao)
                // The inner finally closes the database whether or not the select throws, and the
                // outer catch then logs the failure without rethrowing.
                try {
                    lista.addAll(
                        ColetaFotoExecucaoDAOHelper(db).select(codPesquisa)
                    )
                } finally {
                    SqliteDataBaseHelper.closeDB(db)
                }
                if (lista.isNotEmpty()) {
                    bool = true
                }
            } catch (e: Exception) {
                LogTrace.logCatch(this@ActivityListaFotoExecucao, this.javaClass, e, false)
            } finally {
                //DESATIVAR PROGRESS
                cancel()
                // cancel marks this coroutine as cancelled, but onRetorno still runs because
                // nothing between them suspends. With bool false, from an empty result or a failed
                // query, the not-found text is shown.
                onRetorno(bool, "")
            }
        }
    }

    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        notFound(aBoolean)
        show(false)
        mRecycle.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityColeta::class.java)
                    .mType(R.integer.slide_from_left)
                    .go()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The system back action is replaced by the same slide-from-left move to ActivityColeta that
     * the home button uses.
     */
    override fun onBackPressed() {
        SendIntent.with()
            .mClassFrom(this)
            .mClassTo(ActivityColeta::class.java)
            .mType(R.integer.slide_from_left)
            .go()
    }
}
