/*
 * Shows a searchable list of form hierarchy entries read from the local SQLite database and moves
 * between hierarchy levels. onCreate calls controles, which sets up the toolbar and RecyclerView,
 * reads the current Pesquisa and Formulario, sets the starting codes and level, and calls
 * chama_task. chama_task refills the shared lista from FormularioDAOHelper.selectHierarquia and
 * then calls onRetorno(Boolean, String), which updates the progress, not-found and title views.
 * onRetorno(vararg Int) and onBackPressed change the codes and level and reload through
 * chama_task, while typed search text goes to the adapter's filter.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario

import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.util.QueryFormularioHierarquia
import br.com.jalvetec.pg_promotores.recycle.RecycleFormularioHierarquia
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.FormularioHierarquia
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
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

class ActivityListaFormularioHierarquia : AppCompatProjeto(), SearchView.OnQueryTextListener {

    /**
     * Codes for the current hierarchy position, passed to every query. They start at 0 and are
     * replaced from the form's saved hierarchy or from onRetorno(vararg Int).
     */
    var codMarca: Int = 0
    var codCategoria: Int = 0
    var codSubCategoria: Int = 0
    var codLinha: Int = 0

    /**
     * Current depth, where 0 is the top level at which back leaves this screen. nivelQtdTelas is
     * set once in controles and sent unchanged with every query.
     */
    var nivel: Int = 0
    var nivelQtdTelas: Int = 0

    /**
     * The adapter holds this same list instance, so it must be changed in place with clear/addAll;
     * assigning a new list would leave the adapter on the old one.
     */
    var lista = ArrayList<FormularioHierarquia>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_lista_generic)
        // Any exception in setup, including the !! reads below, is logged and leaves the screen
        // without data.
        try {
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    private fun controles() {
        findViewById<Toolbar>(R.id.toolbar).title = resources.getString(R.string.app_name)
        findViewById<Toolbar>(R.id.toolbar).subtitle = resources.getString(R.string.coleta_formulario_sku_title)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val recyclerView: RecyclerView = findViewById(R.id.recycle)
        recyclerView.setHasFixedSize(true)

        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // Both reads use !!, so a missing Pesquisa or Formulario throws and ends setup through the
        // catch in onCreate.
        val pesquisa = Pesquisa().retornar(this)!!
        val formulario = Formulario().retornar(this)!!

        val recycleFormulario = RecycleFormularioHierarquia(this, lista, formulario.codTipoFormulario!!)
        recyclerView.adapter = recycleFormulario

        // For example, form type 5 gives 3 screens, type 6 gives 1 and any other type gives 2.
        nivelQtdTelas = getQtdTelas(formulario)
        // The saved position is restored only when its level is above 0; otherwise the codes and
        // level stay 0. Each code is read with !!, so a null code throws.
        if (formulario.formularioHierarquia != null && formulario.formularioHierarquia!!.nivel!! > 0) {
            nivel = formulario.formularioHierarquia!!.nivel!!
            codMarca = formulario.formularioHierarquia!!.codMarca!!
            codCategoria= formulario.formularioHierarquia!!.codCategoria!!
            codSubCategoria = formulario.formularioHierarquia!!.codSubCategoria!!
            codLinha = formulario.formularioHierarquia!!.codLinha!!
        }

        chama_task(
            pesquisa.id!!,
            pesquisa.codLoja!!,
            formulario.codTipoFormulario!!,
            formulario.codFormulario!!,
            codMarca,
            codCategoria,
            codSubCategoria,
            codLinha,
            nivel,
            nivelQtdTelas
        )
    }

    private fun chama_task(
        codPesquisa: Int, codLoja: Int, codTipoFormulario:Int, codFomulario:Int,
        codMarca: Int, codCategoria: Int, codSubCategoria: Int, codLinha: Int,
        nivel: Int, nivelTela:Int
    ) {
        // Each call creates a new scope with its own Job on the main dispatcher, so the query and
        // the view updates run on the main thread.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            show(true)

            // Emptying the list and notifying the adapter first stops rows from the previous level
            // showing while the new ones load.
            lista.clear()
            val recycle = findViewById<RecyclerView>(R.id.recycle)
            (recycle.adapter as RecycleFormularioHierarquia).notifyDataSetChanged()

            var bError = true
            try {
                var dataBase = SqliteDataBaseHelper.openDB(this@ActivityListaFormularioHierarquia)
                try {
                    lista.addAll(
                        FormularioDAOHelper(dataBase).selectHierarquia(
                            codPesquisa, codLoja, codTipoFormulario, codFomulario,
                            codMarca, codCategoria, codSubCategoria, codLinha,nivel, nivelTela
                        )
                    )
                } finally {
                    // The database is closed even when selectHierarquia throws, and that exception
                    // then reaches the outer catch.
                    SqliteDataBaseHelper.closeDB(dataBase)
                }
                // An empty result counts as an error, so the not-found text appears.
                bError = lista.isEmpty()
            } catch (e: Exception) {
                bError = true
                LogTrace.logCatch(this@ActivityListaFormularioHierarquia, this::class.java, e, false)
            } finally {
                // cancel() marks this coroutine as cancelled, but no suspension point follows it,
                // so onRetorno below still runs.
                cancel()
                onRetorno(!bError, "")
            }
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        return try {
            (findViewById<RecyclerView>(R.id.recycle).adapter as RecycleFormularioHierarquia).filter.filter(newText)
            true
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
            false
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false
    }

    private fun show(bool: Boolean) {
        findViewById<ProgressWheel>(R.id.mprogress).visibility = if (bool) View.VISIBLE else View.GONE
    }

    /**
     * The argument means data was found: true hides the not-found text and false shows it.
     */
    private fun notFound(bool: Boolean) {
        findViewById<TextView>(R.id.txtnotfound).visibility = if (bool) View.GONE else View.VISIBLE
    }

    /**
     * Called with true when rows were loaded; the message is not used.
     */
    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        notFound(aBoolean)
        show(false)
        (findViewById<RecyclerView>(R.id.recycle).adapter as RecycleFormularioHierarquia).notifyDataSetChanged()
        updateTitleSubTitle()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_buscar,menu)

        val searchManager: SearchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView: SearchView = menu!!.findItem(R.id.buscar).actionView as SearchView
        // The SearchView's own text field and close button are found by their appcompat ids so
        // they can be restyled.
        val textView: EditText = searchView.findViewById(R.id.search_src_text)
        val imageView: ImageView = searchView.findViewById(R.id.search_close_btn)
        imageView.setImageResource(R.drawable.ic_fechar_branco)
        textView.hint = resources.getString(R.string.msg_procurar)
        textView.setHintTextColor(Color.LTGRAY)
        textView.setTextColor(Color.WHITE)
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        searchView.setOnQueryTextListener(this)
        return true
    }

    // Number of hierarchy screens for the form type
    private fun getQtdTelas(formulario: Formulario?): Int {
        // A null form gives 0 screens.
        return if (formulario != null) {
            when (formulario.codTipoFormulario) {
                5 -> 3
                6 -> 1
                else -> 2
            }
        } else 0
    }

    private fun updateTitleSubTitle() {
        try {
            val formulario = Formulario().retornar(this)!!
            // lista.first() throws when the list is empty; the exception is caught and logged and
            // the title stays unchanged. The title and subtitle are set only when the returned map
            // is not empty.
            val map = QueryFormularioHierarquia.getTitleSubTitle(formulario.codTipoFormulario!!, nivel, lista.first())
            if (map.isNotEmpty()) {
                supportActionBar!!.title = map["title"]
                supportActionBar!!.subtitle = map["subtitle"]
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * The params are read in order as marca, categoria, subcategoria, linha, nivel. Fewer than
     * five values throw an index exception, which is logged and causes no reload.
     */
    override fun onRetorno(vararg params: Int) {
        try {

            // The fields are updated before the query, so onBackPressed later steps back from this
            // new position.
            codMarca = params[0]
            codCategoria = params[1]
            codSubCategoria = params[2]
            codLinha = params[3]
            nivel = params[4]

            //pesquisa
            val pesquisa = Pesquisa().retornar(this)!!

            //formulario
            val formulario = Formulario().retornar(this)!!

            chama_task(
                pesquisa.id!!,
                pesquisa.codLoja!!,
                formulario.codTipoFormulario!!,
                formulario.codFormulario!!,
                codMarca,
                codCategoria,
                codSubCategoria,
                codLinha,
                nivel,
                nivelQtdTelas
            )
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * For the home button, the back logic runs first and the superclass result is then returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // At level 0 this opens ActivityListaFormulario with the slide_from_left type instead of
        // calling super.
        if (nivel == 0) {
            SendIntent.with().mClassFrom(this).mClassTo(ActivityListaFormulario::class.java)
                .mType(R.integer.slide_from_left).go()
        } else {
            // The activity goes up one level and keeps the current codes, for example nivel 2
            // reloads with nivel 1 and the same marca, categoria, subcategoria and linha.
            onRetorno(codMarca, codCategoria, codSubCategoria, codLinha, nivel - 1)
        }
    }

}
