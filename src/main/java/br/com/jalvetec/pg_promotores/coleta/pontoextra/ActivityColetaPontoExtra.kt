/*
 * Runs a form for recording one extra-point collection: the user picks a type, a company, a
 * category and a brand from four spinners, takes photos, and saves the record with its photos to
 * the local SQLite database. controles fills the spinners. When a ColetaPontoExtra arrives in the
 * intent, it preselects that record's type and company and loads its photos. Choosing a company
 * reloads the categories, and choosing a category reloads the brands. fab_foto opens the camera
 * with request code 1, and onActivityResult appends the returned photo to listafoto. fab_salvar
 * validates the form, asks for confirmation and calls gravar, which replaces the stored record and
 * returns to ActivityListaPontoExtra.
 */
package br.com.jalvetec.pg_promotores.coleta.pontoextra

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterProdutoCategoria
import br.com.jalvetec.pg_promotores.adapters.AdapterProdutoEmpresa
import br.com.jalvetec.pg_promotores.adapters.AdapterProdutoMarca
import br.com.jalvetec.pg_promotores.adapters.AdapterTipoPontoExtra
import br.com.jalvetec.pg_promotores.recycle.RecycleFotoPontoExtra
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtra
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtraFotos
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Produto
import br.com.jalvetec.pg_promotores.regras.model.TipoPontoExtra
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.BlackListApp_Util
import br.com.jalvetec.pg_promotores.util.CameraCenterZoom
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaPontoExtraDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ProdutoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.TipoPontoExtraDAOHelper

import kotlinx.android.synthetic.main.layout_coleta_ponto_extra.*

import java.io.File
import java.util.UUID

/**
 * Listens to the company and category spinners to drive the cascade, and handles both floating
 * buttons through onClick, which the supertype declares.
 */
class ActivityColetaPontoExtra: AppCompatProjeto(), AdapterView.OnItemSelectedListener {

    /**
     * Non-null only when the screen opens with an existing record; it supplies the preselected
     * values and keeps that record's id when saving.
     */
    private var mColetaPontoExtra: ColetaPontoExtra? = null

    /**
     * This exact list instance is handed to the adapter below, so photos are added to it in place
     * and the adapter is then notified; assigning a new list would leave the strip showing the old
     * one.
     */
    private var listafoto = arrayListOf<ColetaPontoExtraFotos>()
    private var mRecycle = RecycleFotoPontoExtra(this, listafoto)

    /**
     * Backing lists for the category and brand adapters. After every clear the entry from
     * selecioneCategoria or selecioneMarcas is added first, so real entries start at index 1.
     */
    private var listaCategoria = arrayListOf<Produto>()
    private var listaMarcas = arrayListOf<Produto>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_coleta_ponto_extra)

        // Any setup failure is logged through LogTrace instead of crashing the activity.
        try {
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this,this::class.java, e, true)
        }
    }

    private fun controles() {
        toolbar.title = resources.getString(R.string.coleta_fotos)
        toolbar.subtitle = ""

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        recycle.run {
            setHasFixedSize(true)
            // Lays the photo strip out horizontally using the project's CameraCenterZoom layout
            // manager.
            layoutManager = CameraCenterZoom(this@ActivityColetaPontoExtra, RecyclerView.HORIZONTAL, false)
            addItemDecoration(DividerItemDecoration(this@ActivityColetaPontoExtra, DividerItemDecoration.HORIZONTAL))
            adapter = mRecycle
        }

        fab_foto.setOnClickListener(this)
        fab_salvar.setOnClickListener(this)

        // Needs a current Pesquisa, because its codLoja filters the companies offered; the !!
        // throws if none is returned.
        val mPesquisa = Pesquisa().retornar(this)!!

        val dataBase = SqliteDataBaseHelper.openDB(this)
        // One connection serves all the setup queries and is closed in finally, even when a query
        // or the edit-mode restore throws.
        try {
        val list = TipoPontoExtraDAOHelper(dataBase).select()
        spnTipoPontoExtra.adapter = AdapterTipoPontoExtra(this, list)

        val dbProduto = ProdutoDAOHelper(dataBase)
        val listaEmpresa = dbProduto.selectEmpresaPontoExtra(mPesquisa.codLoja!!)
        spnEmpresa.adapter = AdapterProdutoEmpresa(this, listaEmpresa)
        spnEmpresa.onItemSelectedListener = this

        // Category and brand start with only their first entry; onItemSelected fills them once a
        // company and then a category are chosen.
        listaCategoria.clear()
        listaCategoria.add(dbProduto.selecioneCategoria())
        spnCategoria.adapter = AdapterProdutoCategoria(this, listaCategoria)
        spnCategoria.onItemSelectedListener = this

        listaMarcas.clear()
        listaMarcas.add(dbProduto.selecioneMarcas())
        spnMarca.adapter = AdapterProdutoMarca(this, listaMarcas)


        // Edit mode is signalled by a Bundle extra named "bundle" that holds the record under
        // "coletapontoextra".
        val bundle = intent.getBundleExtra("bundle")
        bundle?.let {
            mColetaPontoExtra = it.getSerializable("coletapontoextra") as ColetaPontoExtra
        }

        mColetaPontoExtra?.let {

            // Scans every index, so if several types share the code, the last match is the one
            // selected.
            list.indices.forEach {
                if (list[it].codTipoPontoExtra == mColetaPontoExtra!!.codTipoPontoExtra) {
                    spnTipoPontoExtra.setSelection(it)
                }
            }

            // Selecting the saved company lets onItemSelected load its categories, where the saved
            // category is matched in turn, and the same happens for the brand.
            listaEmpresa.indices.forEach {
                if (listaEmpresa[it].codEmpresa == mColetaPontoExtra!!.codEmpresa) {
                    spnEmpresa.setSelection(it)
                }
            }

            // Assumes the record carries a non-null photo list; scrolling to listafoto.size moves
            // the strip to its end.
            listafoto.addAll(mColetaPontoExtra!!.listaFotos!!)
            mRecycle.notifyDataSetChanged()
            recycle.smoothScrollToPosition(listafoto.size)
        }

        } finally {
            SqliteDataBaseHelper.closeDB(dataBase)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Both branches rebuild the dependent list from scratch, select index 0, and in edit mode move
     * to the stored code if it is present.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {

            val mPesquisa = Pesquisa().retornar(this)!!

            if (parent == spnEmpresa) {

                val objeto = parent!!.getItemAtPosition(position) as Produto

                val dataBase = SqliteDataBaseHelper.openDB(this)
                val db = ProdutoDAOHelper(dataBase)
                listaCategoria.clear()
                listaCategoria.add(db.selecioneCategoria())
                // Extra categories are loaded only for a real company (codEmpresa > 0). For
                // example, a company with code 0 leaves only the first entry.
                if (objeto.codEmpresa!! > 0) listaCategoria.addAll(db.selectCategoriaPontoExtra(mPesquisa.codLoja!!, objeto.codEmpresa!!))
                SqliteDataBaseHelper.closeDB(dataBase)

                // Resetting to 0 first means that a stored category missing from the new list
                // leaves the first entry selected.
                spnCategoria.setSelection(0)
                mColetaPontoExtra?.let {
                    for (i in 0 until listaCategoria.size) {
                        if (it.codCategoria == listaCategoria[i].codCategoria) {
                            spnCategoria.setSelection(i)
                        }
                    }
                }

                (spnCategoria.adapter as AdapterProdutoCategoria).notifyDataSetChanged()

            } else if (parent == spnCategoria) {

                // The brand query needs both the current company and the category just chosen.
                val itemEmpresa = spnEmpresa.selectedItem as Produto
                val itemCategoria = parent!!.getItemAtPosition(position) as Produto

                val dataBase = SqliteDataBaseHelper.openDB(this)
                val db = ProdutoDAOHelper(dataBase)
                listaMarcas.clear()
                listaMarcas.add(db.selecioneMarcas())
                // Brands are fetched only when both codes are positive; otherwise the list keeps
                // just its first entry.
                if (itemEmpresa.codEmpresa!! > 0 && itemCategoria.codCategoria!! > 0) listaMarcas.addAll(db.selectMarcaPontoExtra(mPesquisa.codLoja!!, itemEmpresa.codEmpresa!!, itemCategoria.codCategoria!!))
                SqliteDataBaseHelper.closeDB(dataBase)

                spnMarca.setSelection(0)
                mColetaPontoExtra?.let {
                    for (i in 0 until listaMarcas.size) {
                        if (it.codMarca == listaMarcas[i].codMarca) {
                            spnMarca.setSelection(i)
                        }
                    }
                }

                (spnMarca.adapter as AdapterProdutoMarca).notifyDataSetChanged()
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this,this::class.java, e, true)
        }

    }

    override fun onClick(v: View?) {
        try {

            // When the blacklist check fails, neither button does anything.
            if (!BlackListApp_Util.validaBlackLIst(this)) return

            if (v == fab_foto) {

                if (!Util.validaSpinnerTipoPontoExtra(spnTipoPontoExtra, this)) return

                val mTipoPontoExtra = spnTipoPontoExtra.selectedItem as TipoPontoExtra

                // Caps photos at the type's maximo. For example, with maximo 3 and three photos
                // taken, a snackbar replaces "_MAX" with 3 and the camera is not opened.
                if (listafoto.size >= mTipoPontoExtra.maximo!!) {
                    Util.mensagemSnack(mcoord, resources.getString(R.string.coleta_foto_qtd_max_permitido).replace("_MAX", mTipoPontoExtra.maximo.toString()), R.color.vermelho, 0)
                } else {
                    // request code 1: photo taken by the camera
                    Util.abrirCameraNova(this, 1)
                }

            } else if (v == fab_salvar) {

                // Each validator returns false to stop here, so the spinners are checked in this
                // order and only the first problem is reported.
                if (!Util.validaSpinnerTipoPontoExtra(spnTipoPontoExtra, this)) return
                if (!Util.validaSpinnerEmpresa(spnEmpresa, this)) return
                if (!Util.validaSpinnerCategoria(spnCategoria, this)) return
                if (!Util.validaSpinnerMarca(spnMarca, this)) return

                if (listafoto.isEmpty()) {
                    onAlerta(getString(R.string.alerta_foto_obrigatoria))
                    return
                }

                val mTipoPontoExtra = spnTipoPontoExtra.selectedItem as TipoPontoExtra
                // For example, with minimo 2 and one photo, the alert shows both limits and
                // nothing is saved.
                if (listafoto.size < mTipoPontoExtra.minimo!!) {
                    onAlerta(getString(R.string.coleta_foto_qtd_min_e_qtd_max).replace("_MIN", mTipoPontoExtra.minimo.toString()).replace("_MAX", mTipoPontoExtra.maximo.toString()))
                    return
                }

                // gravar runs only if the user confirms this dialog.
                Alerta.show(this, resources.getString(R.string.btn_gravar), resources.getString(R.string.gravar_dados), resources.getString(R.string.btn_gravar), DialogInterface.OnClickListener { _, _ ->
                    gravar()
                }, false)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this,this::class.java, e, true)
        }
    }

    private fun onAlerta(mensage: String) {
        Alerta.show(this, getString(R.string.msg_atencao), mensage, false)
    }

    /**
     * Builds a fresh ColetaPontoExtra from the four selected spinner items and the current
     * Pesquisa, writes it, writes every photo linked to the new row id, and then opens the list
     * screen.
     */
    private fun gravar()  {
        try {
            val itemTipoPE = (spnTipoPontoExtra.selectedItem as TipoPontoExtra)
            val itemEmpresa = (spnEmpresa.selectedItem as Produto)
            val itemCategoria = (spnCategoria.selectedItem as Produto)
            val itemMarca = (spnMarca.selectedItem as Produto)

            val mPesquisa = Pesquisa().retornar(this)!!

            val dataBase = SqliteDataBaseHelper.openDB(this)
            val db = ColetaPontoExtraDAOHelper(dataBase)

            var mItem = ColetaPontoExtra()
            // An id of 0 marks a new record; in edit mode the existing id is kept, so the delete
            // below removes the old row.
            mItem.id = mColetaPontoExtra?.id ?: 0
            mItem.codPesquisa = mPesquisa.id
            mItem.codLoja = mPesquisa.codLoja
            mItem.flExiste = 1
            mItem.codTipoPontoExtra = itemTipoPE.codTipoPontoExtra
            mItem.codEmpresa = itemEmpresa.codEmpresa
            mItem.codCategoria = itemCategoria.codCategoria
            mItem.codMarca = itemMarca.codMarca
            mItem.flRetorno = 0
            mItem.codJustificativa = 0
            // A new random key is generated on every save, including when an existing record is
            // edited.
            mItem.chave = UUID.randomUUID().toString()
            mItem.status = 1

            // Saving is delete then insert, so the stored row always receives the id returned by
            // insert, not the id it was opened with.
            db.deletar(mItem.id!!)
            val id = db.insert(mItem)
            mItem.id = id

            // Each photo is written again with the new row id, including photos loaded from the
            // edited record.
            listafoto.forEach { foto ->
                foto.idColetaPontoExtra = mItem.id
                db.insert(foto)
            }

            SqliteDataBaseHelper.closeDB(dataBase)

            // Sends the user to the list screen with a slide-from-right transition.
            SendIntent.with().mClassFrom(this).mClassTo(ActivityListaPontoExtra::class.java).mType(R.integer.slide_from_right).go()

        } catch (e: Exception) {
            LogTrace.logCatch(this, this::class.java, e, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {

            val mPesquisa = Pesquisa().retornar(this)!!

            // Only a successful camera result with request code 1 is handled; other results are
            // ignored.
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    1 -> {

                        val bundle = data!!.extras
                        // The camera screen returns the temporary file path under the extra
                        // "arquivo"; a missing extra throws and is logged.
                        val caminhoFotoTemp = bundle!!.getString("arquivo")!!

                        val file = File(caminhoFotoTemp)
                        if (file.isFile) {

                            val mFotoUri = Uri.fromFile(File(caminhoFotoTemp))
                            // Obtains the path to store for this photo, grouped by the survey's
                            // codRoteiro and the "Foto_Ponto_Extra" label; the temporary file is
                            // deleted afterwards.
                            val caminhoArquivo = Util.retornaCaminhoFotoURINew(mFotoUri, mPesquisa.codRoteiro!!, "Foto_Ponto_Extra", this)!!

                            file.delete()

                            // New photos start with both the return flag and the sent flag at 0.
                            val foto = ColetaPontoExtraFotos()
                            foto.foto = caminhoArquivo
                            foto.flRetorno = 0
                            foto.flEnviado = 0

                            listafoto.add(foto)
                            mRecycle.run {
                                // Only the appended last position is announced to the adapter, so
                                // the items already shown are not rebound.
                                notifyItemInserted(listafoto.size - 1)
                            }
                            recycle.smoothScrollToPosition(listafoto.size)

                        } else {
                            // Shown when the returned path is not an existing file.
                            onAlertaFoto()
                        }

                    }
                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this,this::class.java, e, true)
        }

    }

    private fun onAlertaFoto() {
        Alerta.show(this, resources.getString(R.string.msg_atencao), resources.getString(R.string.msg_erro_foto_capturar), false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back always opens the list screen with a slide-from-left transition and never calls the
        // default back handling.
        SendIntent.with().mClassFrom(this).mClassTo(ActivityListaPontoExtra::class.java).mType(R.integer.slide_from_left).go()
    }


}
