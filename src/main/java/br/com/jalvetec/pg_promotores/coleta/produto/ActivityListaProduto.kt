/*
 * Shows a four-level drill-down product list (levels 0 to 3) for the current survey and store,
 * loading each level from SQLite in a coroutine and refreshing one shared RecyclerView adapter.
 * The activity keeps the current level and the chosen empresa, categoria and marca codes in
 * fields. onRetorno(vararg) stores a new level and codes, then reloads. Back and home step the
 * level down and reload, or leave for ActivityColeta from level 0. onRetorno(Boolean, String) ends
 * every load by hiding the spinner and setting the not-found text.
 */
package br.com.jalvetec.pg_promotores.coleta.produto

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.ActivityColeta
import br.com.jalvetec.pg_promotores.recycle.RecycleProduto
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Produto
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ProdutoDAOHelper
import kotlinx.android.synthetic.main.layout_lista_produto.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.Locale

class ActivityListaProduto : AppCompatProjeto() {
	/**
	 * mRecycle is built with this exact instance, so loads clear and refill it in place rather
	 * than reassigning it.
	 */
	var lista = ArrayList<Produto>()
	var mRecycle = RecycleProduto(this, lista)
	
	/**
	 * Selects the DAO query in carrega_task; a value outside 0..3 matches no branch and leaves the
	 * list empty.
	 */
	private var nivel = 0
	private var empresa = 0
	private var categoria = 0
	private var marca = 0
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		setContentView(R.layout.layout_lista_produto)
		
		try {
			controles()
		} catch (e: Exception) {
			LogTrace.logCatch(this, javaClass, e, true)
		}
	}
	
	private fun controles() {
		toolbar.title = resources.getString(
			R.string.produto_categoria,
		).uppercase(Locale.getDefault())
		
		toolbar.subtitle = ""
		
		setSupportActionBar(toolbar as androidx.appcompat.widget.Toolbar?)
		
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		
		val mRecyclerView = findViewById<RecyclerView>(R.id.recycle)
		mRecyclerView.setHasFixedSize(true)
		mRecyclerView.layoutManager = LinearLayoutManager(this)
		mRecyclerView.adapter = mRecycle
		
		val pesquisa = Pesquisa().retornar(this)!!
		val codPesquisa = pesquisa.id!!
		val codLoja = pesquisa.codLoja!!
		
		carrega_task(codPesquisa, codLoja, nivel, empresa, categoria, marca)
	}
	
	private fun showLoading(show: Boolean) {
		mprogress.visibility = if (show) View.VISIBLE else View.GONE
	}
	
	private fun notFound(show: Boolean) {
		// The flag is inverted: passing true hides the text, so with sucesso meaning "list not
		// empty" the message appears only when nothing was found.
		findViewById<TextView>(R.id.txtnotfound).visibility = if (show) View.GONE else View.VISIBLE
	}
	
	@Throws(Exception::class)
	fun carrega_task(
		codPesquisa: Int,
		codLoja: Int,
		nivel: Int,
		empresa: Int,
		categoria: Int,
		marca: Int,
	) {
		// A new scope is created per call on the Main dispatcher, so the DAO calls run inside this
		// Main-dispatched coroutine.
		val scope = CoroutineScope(Job() + Dispatchers.Main)
		scope.launch {
			try {
				showLoading(true)
				// Clearing and notifying first keeps the previous level's rows from showing while
				// the new level loads.
				lista.clear()
				mRecycle.notifyDataSetChanged()
				val database = SqliteDataBaseHelper.openDB(this@ActivityListaProduto)
				try {
					val productDAO = ProdutoDAOHelper(database)
				
					// Each deeper level adds one filter: level 2, for example, filters by empresa
					// and categoria, while marca is used only at level 3.
					when (nivel) {
						0 -> lista.addAll(productDAO.selectEmpresa(codPesquisa, codLoja, nivel))
						1 -> lista.addAll(productDAO.selectCategoria(codPesquisa, codLoja, nivel, empresa))
						2 -> lista.addAll(productDAO.selectMarca(
							codPesquisa,
							codLoja,
							nivel,
							empresa,
							categoria,
						))
					
						3 -> lista.addAll(productDAO.selectSku(
							codPesquisa,
							codLoja,
							nivel,
							empresa,
							categoria,
							marca,
						))
					}
				} finally {
					// Runs even when a query throws, so the database is closed before the outer
					// catch reports the error.
					SqliteDataBaseHelper.closeDB(database)
				}
				onRetorno(lista.isNotEmpty(), "")
				cancel()
			} catch (e: Exception) {
				LogTrace.logCatch(this@ActivityListaProduto, this@ActivityListaProduto.javaClass, e, true)
				cancel()
				// The message is not used by this override; a failure shows the not-found text
				// like an empty result.
				onRetorno(false, e.message.toString())
			}
		}
	}
	
	override fun onRetorno(sucesso: Boolean, mensagem: String) {
		notFound(sucesso)
		
		showLoading(false)
		
		mRecycle.notifyDataSetChanged()
	}
	
	override fun onRetorno(vararg args: Int) {
		try {
			val pesquisa = Pesquisa().retornar(this)!!
			
			// args must hold four values in the order level, empresa, categoria, marca; fewer
			// throws and is only logged.
			nivel = args[0]
			empresa = args[1]
			categoria = args[2]
			marca = args[3]
			
			val codPesquisa = pesquisa.id!!
			val codLoja = pesquisa.codLoja!!
			
			carrega_task(codPesquisa, codLoja, nivel, empresa, categoria, marca)
		} catch (e: Exception) {
			LogTrace.logCatch(this, javaClass, e, true)
		}
	}
	
	override fun onRetorno(posicao: Int) {
		try {
			mRecycle.notifyItemChanged(posicao)
		} catch (e: Exception) {
			LogTrace.logCatch(this, javaClass, e, true)
		}
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> onVoltar()
		}
		
		// Home is handled here and the item is still passed on to the superclass.
		return super.onOptionsItemSelected(item)
	}
	
	override fun onBackPressed() {
		onVoltar()
	}
	
	// Goes up one level in the list; from the first level returns to the collection screen
	private fun onVoltar() {
		try {
			// Example: at level 2, proximo is false, so the level drops to 1 and reloads with the
			// stored empresa; at level 0, proximo is true and the screen closes.
			val proximo = nivel !in 1..3
			if (!proximo) {
				nivel--
			}
			
			val pesquisa = Pesquisa().retornar(this)!!
			
			if (proximo) voltar()
			else {
				val codPesquisa = pesquisa.id!!
				val codLoja = pesquisa.codLoja!!
				carrega_task(codPesquisa, codLoja, nivel, empresa, categoria, marca)
			}
		} catch (e: Exception) {
			LogTrace.logCatch(this, javaClass, e, true)
		}
	}
	
	private fun voltar() {
		SendIntent.with().mClassFrom(this).mClassTo(ActivityColeta::class.java)
			.mType(R.integer.slide_from_left).go()
	}
}
