/*
 * Screen that lists library items for a chosen category and shows download progress on each item.
 * onCreate registers the view model observers, then controles builds the toolbar, the RecyclerView
 * and a category spinner filled from SQLite. Choosing a category reloads lista from the database
 * through chama_task, and onRetorno then toggles the progress wheel and the not-found text.
 * Download requests reaching onRetornoDownloadBiblioteca go to the view model, whose success,
 * loading and error commands set or clear download_arquivo on the item at the reported position
 * and redraw only that row.
 */
package br.com.jalvetec.pg_promotores.principal.biblioteca

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterBibliotecaCategoria
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.recycle.RecycleBiblioteca
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Biblioteca
import br.com.jalvetec.pg_promotores.regras.model.DownloadArquivo
import br.com.jalvetec.pg_promotores.rx.biblioteca.command.BibliotecaCommand
import br.com.jalvetec.pg_promotores.rx.biblioteca.command.BibliotecaLoadingCommand
import br.com.jalvetec.pg_promotores.rx.biblioteca.viewmodel.BibliotecaBackgroundViewModel
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.BibliotecaDAOHelper

import com.pnikosis.materialishprogress.ProgressWheel

import kotlinx.android.synthetic.main.layout_biblioteca.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.koin.android.viewmodel.ext.android.viewModel

class ActivityBiblioteca: AppCompatProjeto(), AdapterView.OnItemSelectedListener{

    private val viewModel by viewModel<BibliotecaBackgroundViewModel>()

    companion object {
        var MESSAGE_PROGRESS = "message_progress_download"

    }

    /**
     * Passed to mRecycle as mLista; the code changes this list in place and then calls a notify
     * method on mRecycle, so it is never replaced.
     */
    var lista: ArrayList<Biblioteca> = ArrayList()
    var mRecycle: RecycleBiblioteca = RecycleBiblioteca(this@ActivityBiblioteca, mLista = lista)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_biblioteca)
        // Any exception during setup is logged through LogTrace instead of ending onCreate with a
        // crash.
        try {

            setObservables()

            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this@ActivityBiblioteca, this.javaClass, e, true)
        }
    }


    private fun controles() {

        toolbar.title= resources.getString(R.string.app_name)
        toolbar.subtitle= resources.getString(R.string.biblioteca)

        setSupportActionBar(toolbar)
        // The !! holds because setSupportActionBar has just installed the toolbar; the home arrow
        // is handled in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val rc_biblioteca = findViewById<View>(R.id.rc_biblioteca) as RecyclerView
        rc_biblioteca.setHasFixedSize(true)
        (rc_biblioteca.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rc_biblioteca.layoutManager = LinearLayoutManager(this@ActivityBiblioteca)
        rc_biblioteca.addItemDecoration(DividerItemDecoration(this@ActivityBiblioteca, DividerItemDecoration.VERTICAL))

        rc_biblioteca.adapter = mRecycle

        // The connection is closed in finally, so it is released even when select_categoria
        // throws.
        val database = SqliteDataBaseHelper.openDB(this)
        val spinner = try {
            BibliotecaDAOHelper(database).select_categoria()
        } finally {
            SqliteDataBaseHelper.closeDB(database)
        }

        // Once the adapter is set, the spinner reports its initial selection through
        // onItemSelected, which loads that category.
        spn_categoria.onItemSelectedListener = this

        // A null category list throws here and is caught by the try in onCreate.
        spn_categoria.adapter = AdapterBibliotecaCategoria(this@ActivityBiblioteca, spinner!!)

    }

    private fun setObservables() {
        viewModel.errorCommand
            .observe(this) {
                // Each error carries a row position; onAlerta shows the alert and clears that
                // row's download state.
                onAlerta(getString(R.string.erro_api), getString(R.string.erro_no_link), it.position)
            }

        viewModel.validateErrorNetworkCommand
            .observe(this) {
                onAlerta(getString(R.string.internet), getString(R.string.erro_internet), it.position)
            }

        viewModel.bibliotecaCommand.observe(this) {
            // Only Success is handled; any other BibliotecaCommand is ignored.
            when (it) {
                is BibliotecaCommand.Success -> {
                    updateList(it.download)
                }
            }
        }

        viewModel.bibliotecaLoadingCommand.observe(this){
            Log.e("DOWNLOAD", "PASSANDO")
            when (it) {
                is BibliotecaLoadingCommand.Loading -> {
                    updateList(it.download)
                }
            }
        }

    }

    private fun updateList(download: DownloadArquivo) {
        Log.e("DOWNLOAD", "PASSANDO")
        // Updates for positions outside lista are dropped. For example, if the list now has 3
        // items after a category change, an update with posicao 5 does nothing.
        if (download.posicao!! !in lista.indices) return
        lista[download.posicao!!].download_arquivo = download
        mRecycle.notifyItemChanged(download.posicao!!)
    }

    private fun onAlerta(title: String, errorMensagem: String, position: Int) {
        Alerta.show(this@ActivityBiblioteca, title, errorMensagem, false)
        if (position !in lista.indices) return
        lista[position].download_arquivo = null
        mRecycle.notifyItemChanged(position)
    }


    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            when (parent) {
                spn_categoria -> {
                    val objeto = spn_categoria.getItemAtPosition(position)
                    val biblioteca = objeto as Biblioteca

                    // Category code 0 clears the list and shows the not-found text without
                    // querying the database.
                    if (biblioteca.codBibliotecaCategoria == 0) {
                        lista.clear()
                        onRetorno(false, "")
                    }
                    else {
                        val codBibliotecaCategoria = biblioteca.codBibliotecaCategoria!!
                        chama_task(codBibliotecaCategoria)
                    }
                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this@ActivityBiblioteca, this.javaClass, e, true)
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    private fun show(bool: Boolean) {
        findViewById<ProgressWheel>(R.id.mprogress).visibility = if (bool) View.VISIBLE else View.GONE
    }

    /**
     * The argument means "found": true hides the not-found text and false shows it.
     */
    private fun notFound(bool: Boolean) {
        findViewById<TextView>(R.id.txtnotfound).visibility = if (bool) View.GONE else View.VISIBLE
    }

    private fun chama_task(codBibliotecaCategoria: Int) {
        // Each call creates a fresh scope on the main dispatcher; nothing switches dispatchers, so
        // the SQLite query runs on the main thread.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            show(true)
            lista.clear()
            mRecycle.notifyDataSetChanged()
            // This stays false when the query throws, so the not-found text appears.
            var bool = false
            try {
                try {
                    val database = SqliteDataBaseHelper.openDB(this@ActivityBiblioteca)
                    try {
                        lista.addAll(BibliotecaDAOHelper(database).select(codBibliotecaCategoria, this@ActivityBiblioteca))
                    } finally {
                        SqliteDataBaseHelper.closeDB(database)
                    }
                    bool = !lista.isEmpty()
                } catch (e: Exception) {
                    LogTrace.logCatch(this@ActivityBiblioteca, this.javaClass, e, false)
                }
            } finally {
                // Cancels this call's own Job once the work is done; onRetorno still runs because
                // it does not suspend.
                cancel()
                onRetorno(bool, "")
            }
        }
    }

    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        notFound(aBoolean)
        show(false)
        // Redraws every row after chama_task or onItemSelected has replaced the contents of lista.
        mRecycle.notifyDataSetChanged()
    }

    /**
     * The per-position callback does nothing on this screen.
     */
    override fun onRetorno(posicao: Int) {}

    override fun onRetornoDownloadBiblioteca(arquivo: String, position: Int) {
        // The observers in setObservables handle the commands that carry this position back to a
        // row.
        viewModel.loadFile(arquivo, position)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home arrow reuses the custom back navigation, and the method still returns the
        // result of the superclass call.
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back navigation, from both the hardware button and the toolbar, opens ActivityPrincipal
     * through SendIntent with a slide_from_left transition instead of calling the default
     * behaviour.
     */
    override fun onBackPressed() {
        SendIntent.with()
                .mClassFrom(this@ActivityBiblioteca)
                .mClassTo(ActivityPrincipal::class.java)
                .mType(R.integer.slide_from_left)
                .go()
    }

}
