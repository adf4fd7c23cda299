/*
 * Lists the forms stored for the current survey and store. On creation the toolbar and recycler
 * are set up and the current Pesquisa and Roteiro are loaded. A coroutine then refills the list
 * from SQLite and reports through onRetorno, which hides the progress wheel, sets the not-found
 * text and refreshes the adapter. Back and the toolbar home button both go to ActivityColeta
 * through SendIntent.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.ActivityColeta
import br.com.jalvetec.pg_promotores.recycle.RecycleFormulario
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.FormularioDAOHelper
import com.pnikosis.materialishprogress.ProgressWheel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ActivityListaFormulario : AppCompatProjeto() {

    /**
     * Backing list handed to the adapter below; it is cleared and refilled in place, never
     * replaced.
     */
    var lista: ArrayList<Formulario> = arrayListOf()
    var mRecycle: RecycleFormulario = RecycleFormulario(this, lista)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_lista_generic)
        try {
            controles()
        } catch(th: Exception) {
            LogTrace.logCatch(this, javaClass, th, true)
        }
    }

    private fun controles() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = resources.getString(R.string.coleta_formulario)
        toolbar.subtitle = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val recycle = findViewById<RecyclerView>(R.id.recycle)
        recycle.setHasFixedSize(true)
        val manager = LinearLayoutManager(this)
        recycle.layoutManager = manager
        recycle.adapter = mRecycle

        // A missing survey, id or store code throws here; the catch in onCreate logs it.
        val pesquisa = Pesquisa().retornar(this)!!
        // A route must exist before the forms are listed
        Roteiro().retornar(this)!!
        chama_task(
            codPesquisa = pesquisa.id!!,
            codLoja = pesquisa.codLoja!!
        )
    }

    private fun show(bool: Boolean) {
        findViewById<ProgressWheel>(R.id.mprogress).visibility = if(bool) View.VISIBLE else View.GONE
    }

    private fun notFound(bool: Boolean) {
        // The flag is inverted: true hides the not-found text and false shows it, so a non-empty
        // load hides it.
        findViewById<TextView>(R.id.txtnotfound).visibility = if(bool) View.GONE else View.VISIBLE
    }

    private fun chama_task(
        codPesquisa: Int,
        codLoja: Int
    ) {
        // Runs on the main dispatcher, so the list and the views are touched on the UI thread.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            show(true)
            lista.clear()
            mRecycle.notifyDataSetChanged()
            var funcionou = false
            try {
                val db = SqliteDataBaseHelper.openDB(this@ActivityListaFormulario)
                try {
                    val formularioDao = FormularioDAOHelper(db)
                    lista.addAll(formularioDao.select(codPesquisa, codLoja))
                } finally {
                    // The database is closed even if the select throws, before the outer catch
                    // logs the error.
                    SqliteDataBaseHelper.closeDB(db)
                }
                // Success means at least one form was found, so an empty result is reported like a
                // failure.
                funcionou = !lista.isEmpty()
            } catch(th: Exception) {
                LogTrace.logCatch(this@ActivityListaFormulario, javaClass, th, false)
            } finally {
                // Cancelling marks the job done; onRetorno still runs because no suspension point
                // follows.
                cancel()
                onRetorno(funcionou, "")
            }
        }
    }

    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        notFound(aBoolean)
        show(false)
        mRecycle.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when(id) {
            android.R.id.home -> {
                voltar()
            }
        }
        // Home navigates away but still falls through to the superclass handler.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Super is never called, so back always leads to ActivityColeta.
     */
    override fun onBackPressed() {
        voltar()
    }

    private fun voltar() {
        SendIntent
            .with()
            .mClassFrom(this@ActivityListaFormulario)
            .mClassTo(ActivityColeta::class.java)
            .mType(R.integer.slide_from_left)
            .go()
    }
}
