/*
 * Shows a searchable list of the SKUs of the current form for the current survey and store, read
 * from the local SQLite database inside a main-dispatcher coroutine. onCreate sets up the toolbar
 * and RecyclerView through controles, which reads the stored survey and form and then calls
 * chama_task. chama_task refills the shared lista that mRecycle was built with, and onRetorno then
 * hides the progress wheel and shows or hides the not-found text. The search view built in
 * onCreateOptionsMenu sends each text change to the adapter's filter. Leaving by Up or Back clears
 * the saved form position and opens ActivityListaFormulario.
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
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.recycle.RecycleFormularioSku
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.FormularioSku
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.FormularioDAOHelper

import com.pnikosis.materialishprogress.ProgressWheel

import kotlinx.android.synthetic.main.layout_lista_generic.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ActivityListaFormularioSku : AppCompatProjeto(), SearchView.OnQueryTextListener {

	/**
	 * chama_task only clears and refills this same list object and then notifies mRecycle, which
	 * was constructed with it.
	 */
	var lista: ArrayList<FormularioSku> = arrayListOf()
	var mRecycle = RecycleFormularioSku(this, lista)

	/**
	 * Read from the prefs_form_position file in controles; that file is cleared whenever the
	 * screen is left by Up or Back.
	 */
	var posicao: Int  = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.layout_lista_generic)
		// Any exception during setup, including a !! on a missing survey or form, is logged
		// through LogTrace instead of escaping onCreate.
		try {
			this.controles()
		} catch (e: Exception){
			LogTrace.logCatch(this, javaClass, e, true)
		}
	}

	@Throws(Exception::class)
	private fun 	controles(){
		this.toolbar.title				= this.resources.getString(R.string.coleta_formulario_sku_title)
		this.toolbar.subtitle				= ""
		this.setSupportActionBar(this.toolbar)
		// The !! relies on setSupportActionBar having just installed the toolbar.
		this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

		this.recycle.setHasFixedSize(true)
		this.recycle.layoutManager		= LinearLayoutManager(this)

		this.recycle.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
		this.recycle.adapter			= mRecycle

		val sf 					= this.getSharedPreferences("prefs_form_position", Context.MODE_PRIVATE)

		this.posicao				= sf.getInt("prefs_form_position_dados", 0)

		// If no survey or form is stored, a !! here throws into onCreate's catch, so chama_task is
		// never started.
		val pesquisa 				= Pesquisa().retornar(this)!!
		val formulario				= Formulario().retornar(this)

		val pesquisaId				= pesquisa.id!!
		val pesquisaLoja			= pesquisa.codLoja!!

		val codigo				= formulario!!.codFormulario!!

		chama_task(pesquisaId, pesquisaLoja, 4, codigo)
	}

	override fun onQueryTextSubmit(query: String?): Boolean {
		return false
	}

	/**
	 * Returning true tells the SearchView the change was handled; on an exception it logs and
	 * returns false.
	 */
	override fun onQueryTextChange(newText: String?): Boolean {
		return try {
			this.mRecycle.filter.filter(newText)
			true
		} catch (e: Exception){
			LogTrace.logCatch(this, javaClass, e, true)
			false
		}
	}

	private fun show(show:Boolean){
		this.findViewById<ProgressWheel>(R.id.mprogress).visibility = if (show) { View.VISIBLE } else { View.GONE }
	}

	private fun notFound(find:Boolean){
		val text 				= this.findViewById<TextView>(R.id.txtnotfound)
		text.visibility 			= if (find){ View.GONE } else { View.VISIBLE }
	}

	// Reloads the SKU list of the form from the local database and reports whether anything was found
	private fun chama_task(pesquisaId: Int, pesquisaLoja:Int, formulario:Int, codigo:Int) {
		// The coroutine runs on the main dispatcher, so it can touch lista and the views directly;
		// its own Job lets cancel() stop only this scope.
		CoroutineScope(Dispatchers.Main + Job()).launch {
			this@ActivityListaFormularioSku.show(true)
			// Emptying the list and notifying first means old rows never stay on screen while the
			// wheel shows or after a failed query.
			this@ActivityListaFormularioSku.lista.clear(); this@ActivityListaFormularioSku.mRecycle.notifyDataSetChanged()
			val find: Boolean = try {
				val db 			= SqliteDataBaseHelper.openDB(this@ActivityListaFormularioSku)
				try {
					this@ActivityListaFormularioSku.lista.addAll(FormularioDAOHelper(db).selectSku(pesquisaId, pesquisaLoja, formulario, codigo))
				} finally {
					SqliteDataBaseHelper.closeDB(db)
				}
				this@ActivityListaFormularioSku.lista.isNotEmpty()
			} catch (e: Throwable) {
				cancel()
				this@ActivityListaFormularioSku.onRetorno(false, "")
				throw e
			}
			cancel()
			this@ActivityListaFormularioSku.onRetorno(find, "")
		}
	}

	/**
	 * For example, three rows found gives find true, so txtnotfound goes GONE, the wheel hides,
	 * and the notify draws the rows.
	 */
	override fun onRetorno(find: Boolean, mensagem: String) {
		notFound(find)
		this.show(false)
		this.mRecycle.notifyDataSetChanged()
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_buscar, menu)

		val manager 			= this.getSystemService(Context.SEARCH_SERVICE)as SearchManager
		val mSearchView 		= menu!!.findItem(R.id.buscar)
		val mSvs 				= mSearchView.actionView as SearchView
		val mEt: EditText		= mSvs.findViewById(R.id.search_src_text)
		val mIco: ImageView		= mSvs.findViewById(R.id.search_close_btn)
		mIco.setImageResource(R.drawable.ic_fechar_branco)

		mEt.hint 				= this.resources.getString(R.string.msg_procurar)
		mEt.setHintTextColor(Color.LTGRAY)
		mEt.setTextColor(Color.WHITE)
		// Links the search view to this activity's searchable configuration from the
		// SearchManager; query text changes arrive through onQueryTextChange.
		mSvs.setSearchableInfo(manager.getSearchableInfo(this.componentName))
		mSvs.setOnQueryTextListener(this)

		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val id = item.itemId
		// Only the Up arrow is handled here; every item, Up included, is still passed on to super.
		if (id == android.R.id.home) {
			this.getSharedPreferences("prefs_form_position", Context.MODE_PRIVATE).edit().clear().apply()
			SendIntent.with()
				.mClassFrom(this)
				.mClassTo(ActivityListaFormulario::class.java)
				.mType(R.integer.slide_from_left)
				.go()
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Repeats the Up handling and does not call super.onBackPressed.
	 */
	override fun onBackPressed() {
		this.getSharedPreferences("prefs_form_position", Context.MODE_PRIVATE).edit().clear().apply()
		SendIntent.with()
			.mClassFrom(this)
			.mClassTo(ActivityListaFormulario::class.java)
			.mType(R.integer.slide_from_left)
			.go()
	}
}
