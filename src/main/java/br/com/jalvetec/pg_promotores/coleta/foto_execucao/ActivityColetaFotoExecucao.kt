/*
 * Lets a user create or edit a photo record for the current survey's store; when editing, the
 * record arrives in the launching intent's bundle. The chosen TipoFoto sets the mode through
 * codTipoFoto: 1 gathers a list of camera photos in a horizontal RecyclerView, 2 gathers one
 * before photo from the gallery and one after photo from the camera, and 0 hides all photo
 * controls. A company spinner sets which categories can be ticked, and each Produto's isSelected
 * flag in listaCategorias holds the ticks. Photos come back through onActivityResult, which
 * records the path returned by Util.retornaCaminhoFotoURINew and deletes the captured file. Saving
 * validates this state, asks for confirmation, then gravar rewrites the record, its categories and
 * its photos and opens the list screen.
 */
package br.com.jalvetec.pg_promotores.coleta.foto_execucao

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterProdutoEmpresa
import br.com.jalvetec.pg_promotores.adapters.AdapterTipoFoto
import br.com.jalvetec.pg_promotores.recycle.RecycleFotoExecucaoFotos
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucao
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucaoCategorias
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucaoFotos
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Produto
import br.com.jalvetec.pg_promotores.regras.model.TipoFoto
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.BlackListApp_Util
import br.com.jalvetec.pg_promotores.util.CameraCenterZoom
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.SupportImagem
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFotoExecucaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ProdutoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.TipoFotoDAOHelper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.android.synthetic.main.layout_coleta_foto_execucao.*
import java.io.File

class ActivityColetaFotoExecucao : AppCompatProjeto(), AdapterView.OnItemSelectedListener {

    /**
     * Record being edited, read from the intent bundle in controles; null means a new record, and
     * gravar then saves with id 0.
     */
    private var mColetaFotoExecucao: ColetaFotoExecucao? = null
    /**
     * mFotoAntes is the current before-photo path and mFotoAntesTemp the last one confirmed; a
     * cancelled pick with request code 1 copies the Temp value back. The after-photo pair works
     * the same way with request code 2.
     */
    private var mFotoAntes: String? = ""
    private var mFotoAntesTemp: String? = ""
    private var mFotoDepois: String? = ""
    private var mFotoDepoisTemp: String? = ""

    /**
     * Backing list of the photo RecyclerView. mRecycle is built with this exact object, so it must
     * only be changed in place (clear, add, addAll); assigning a new list would leave the adapter
     * showing the old one.
     */
    private var listafoto = ArrayList<ColetaFotoExecucaoFotos>()
    /**
     * Stored photos of the edited record, kept apart from listafoto so onItemSelected can refill
     * the grid after clearing it when the type is chosen again.
     */
    private var listafotoTemp = ArrayList<ColetaFotoExecucaoFotos>()

    private val mRecycle = RecycleFotoExecucaoFotos(this, listafoto)

    /**
     * Categories of the selected company. Each item's isSelected flag is the selection state that
     * onRetorno shows, the save check tests and gravar persists.
     */
    private var listaCategorias = ArrayList<Produto>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_coleta_foto_execucao)
        try {
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Builds the whole screen inside onCreate: toolbar, photo grid, click handlers and spinners,
     * then loads the edited record's state. The database opened here is closed in the finally
     * block even if loading throws.
     */
    private fun controles() {
        toolbar.title = resources.getString(R.string.coleta_fotos)
        toolbar.subtitle = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // CameraCenterZoom is used as a horizontal, non-reversed layout manager for the photo
        // strip.
        var lManager: RecyclerView.LayoutManager?
        lManager = CameraCenterZoom(this, RecyclerView.HORIZONTAL, false)

        val recycleFoto = recycle.apply {
            setHasFixedSize(true)
            layoutManager = lManager
            addItemDecoration(DividerItemDecoration(this@ActivityColetaFotoExecucao, RecyclerView.HORIZONTAL))
            adapter = mRecycle
        }

        fab_foto.setOnClickListener(this)
        // The add-photo button stays invisible until animateFab shows it for a type with
        // codTipoFoto 1.
        fab_foto.visibility = View.INVISIBLE
        fab_salvar.setOnClickListener(this)
        img_foto_antes.setOnClickListener(this)
        img_foto_depois.setOnClickListener(this)
        fab_foto_antes.setOnClickListener(this)
        fab_foto_depois.setOnClickListener(this)

        // Current survey; its codLoja limits which companies and categories are offered.
        val pesquisa = Pesquisa().retornar(this@ActivityColetaFotoExecucao)!!

        val db = SqliteDataBaseHelper.openDB(this)
        try {

        val listatipo = TipoFotoDAOHelper(db).select()
        val listaEmpresa = ProdutoDAOHelper(db).selectEmpresaFotoExecucao(pesquisa.codLoja!!)

        spn_tipo.onItemSelectedListener = this
        spn_tipo.adapter = AdapterTipoFoto(this@ActivityColetaFotoExecucao, listatipo)

        spnEmpresa.adapter = AdapterProdutoEmpresa(this@ActivityColetaFotoExecucao, listaEmpresa)
        spnEmpresa.onItemSelectedListener = this

        // Only an intent carrying a "bundle" extra with "coletafotoexecucao" opens the screen in
        // edit mode.
        val bundle = intent.getBundleExtra("bundle")
        if (bundle != null) {
            mColetaFotoExecucao = bundle.getSerializable("coletafotoexecucao") as ColetaFotoExecucao
        }

        if (mColetaFotoExecucao != null) {
            val cf = mColetaFotoExecucao!!

            // Selects the type whose codTipoExecucao equals the record's codTipo. The loop does
            // not stop, so if two types share that code the later one ends up selected.
            for (entry in listatipo.indices) {
                if (listatipo[entry].codTipoExecucao == cf.codTipo) {
                    spn_tipo.setSelection(entry)
                }
            }

            // Stored photos are read twice: listafotoTemp keeps a reserve for onItemSelected,
            // while lista feeds the screen right now.
            listafotoTemp = ColetaFotoExecucaoDAOHelper(db).selectFoto(mColetaFotoExecucao!!.id!!)

            val lista = ColetaFotoExecucaoDAOHelper(db).selectFoto(mColetaFotoExecucao!!.id!!)

            // Reads the type just chosen by the loop above; with no match it is whatever the
            // spinner already had selected.
            val tipo: TipoFoto = spn_tipo.selectedItem as TipoFoto

            // Any type other than 2, including a null code, shows stored photos as a list. Type 2
            // splits them instead: a photo with tipoFoto 1 becomes the before photo and every
            // other photo the after photo, so with several of either kind the last one read wins.
            if (tipo.codTipoFoto == null || tipo.codTipoFoto != 2) {
                listafoto.addAll(lista)
            } else {
                for (fotos in lista) {

                    if (fotos.tipoFoto == null || fotos.tipoFoto != 1) {
                        mFotoDepoisTemp = fotos.foto
                        mFotoDepois = mFotoDepoisTemp
                        Util.mostraImagem(img_foto_depois, mFotoDepois)
                    } else {
                        mFotoAntesTemp = fotos.foto
                        mFotoAntes = mFotoAntesTemp
                        Util.mostraImagem(img_foto_antes, mFotoAntes)
                    }
                }
            }

            // The company is taken from the first saved category only. Like the type, the last
            // matching index is selected.
            if (!cf.listaCategorias.isNullOrEmpty()) {
                val codEmpresa = cf.listaCategorias!!.first().codEmpresa

                for (entry in listaEmpresa.indices) {
                    if (listaEmpresa[entry].codEmpresa == codEmpresa) {
                        spnEmpresa.setSelection(entry)
                    }
                }
            }

            // All photos were added in one go, so the whole adapter is refreshed rather than
            // single items.
            mRecycle.notifyDataSetChanged()
            recycleFoto.smoothScrollToPosition(listafoto.size)
        }

        // Loads categories for company code 0 right away; the company spinner's selection later
        // reloads them through onItemSelected with the real code.
        setUpCategorias(0)

        } finally {
            SqliteDataBaseHelper.closeDB(db)
        }

    }

    /**
     * Reloads listaCategorias for the store and the given company. When editing, it re-ticks each
     * category whose codCategoria appears in the record's saved categories, refreshes the hint,
     * and re-binds the click that opens the selection list.
     */
    private fun setUpCategorias(codEmpresa: Int) {
        val pesquisa = Pesquisa().retornar(this@ActivityColetaFotoExecucao)!!
        val db = SqliteDataBaseHelper.openDB(this)

        // Cleared and refilled in place because the list object itself is passed to the selection
        // dialog.
        listaCategorias.clear()
        listaCategorias.addAll(ProdutoDAOHelper(db).selectCategoriasFotoExecucao(pesquisa.codLoja!!, codEmpresa))

        SqliteDataBaseHelper.closeDB(db)

        if (mColetaFotoExecucao != null){
            for (categorias in listaCategorias) {
                if (mColetaFotoExecucao!!.listaCategorias != null) {
                    for (cat in  mColetaFotoExecucao!!.listaCategorias!!){
                        if (categorias.codCategoria == cat.codCategoria){
                            categorias.isSelected = true
                        }
                    }
                }
            }
        }
        // Called directly so the hint shows the saved categories right after a reload, before the
        // user opens the list.
        onRetorno()

        // setOnClickListener replaces any earlier handler, so calling this method again does not
        // stack handlers. The view is made unclickable before the list opens, so a second tap does
        // nothing while the list is up.
        txtCategoriasSelected.setOnClickListener {
            if (Util.validaSpinnerEmpresa(spnEmpresa, this)) {
                it.isClickable = false
                Util.show_lista_foto_execucao(this, listaCategorias, it, "CATEGORIAS")
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * One listener serves both spinners, told apart by comparing parent with each spinner.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            if (parent == spn_tipo) {
                val tipo = parent!!.getItemAtPosition(position) as TipoFoto

                // Every type change empties the photo list first. Only when editing and the newly
                // chosen type's codTipoExecucao equals the record's codTipo are the stored photos
                // restored: as a list for codTipoFoto 1, or split into before/after for
                // codTipoFoto 2.
                listafoto.clear()
                mRecycle.notifyDataSetChanged()

                if (mColetaFotoExecucao != null) {
                    val cf = mColetaFotoExecucao!!

                    if ((tipo.codTipoExecucao == null || tipo.codTipoExecucao != 0) && tipo.codTipoExecucao == cf.codTipo && tipo.codTipoFoto != null && tipo.codTipoFoto == 1) {
                        listafoto.addAll(listafotoTemp)
                        mRecycle.notifyItemRangeInserted(0, listafoto.size)
                        recycle.smoothScrollToPosition(listafoto.size)
                    }
                    if ((tipo.codTipoExecucao == null || tipo.codTipoExecucao != 0) && tipo.codTipoExecucao == cf.codTipo && tipo.codTipoFoto != null && tipo.codTipoFoto == 2) {
                        for (fotos in listafotoTemp) {
                            if (fotos.tipoFoto == null || fotos.tipoFoto != 1) {
                                mFotoDepoisTemp = fotos.foto
                                mFotoDepois = mFotoDepoisTemp
                                Util.mostraImagem(img_foto_depois, mFotoDepois)
                            } else {
                                mFotoAntesTemp = fotos.foto
                                mFotoAntes = mFotoAntesTemp
                                Util.mostraImagem(img_foto_antes, mFotoAntes)
                            }
                        }
                    }
                }
                // Visibility of the photo controls follows codTipoFoto on every type change,
                // edited record or not.
                animateFab(tipo.codTipoFoto)
            } else if (parent == spnEmpresa) {
                // The spinner's selected item is read rather than position; a null codEmpresa
                // throws and is logged by the catch below.
                val empresa = spnEmpresa.selectedItem as Produto
                setUpCategorias(empresa.codEmpresa!!)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Handles every click registered in controles. Nothing runs unless
     * BlackListApp_Util.validaBlackLIst passes.
     */
    override fun onClick(v: View?) {
        try {
            if (!BlackListApp_Util.validaBlackLIst(this)) {
                return
            }

            val tipo = spn_tipo.selectedItem as TipoFoto

            if (v === fab_foto) {
                if (tipo.codTipoFoto == null || tipo.codTipoFoto != 0) {
                    // The maximum applies to every type whose code is not 0, null included.
                    // Example: qtdFotoMax 3 with 3 photos already in the list shows the snack with
                    // _MAX replaced by 3, and the camera does not open.
                    if (listafoto.size >= tipo.qtdFotoMax!!) {
                        Util.mensagemSnack(findViewById<CoordinatorLayout>(R.id.mcoord), resources.getString(R.string.coleta_foto_qtd_max_permitido).replace("_MAX", tipo.qtdFotoMax.toString()), R.color.vermelho, 0)
                        return
                    }
                }
                Util.abrirCameraNova(this, 3)

            } else if (v === fab_foto_antes) {
                Util.abrirGaleria(this, 1)
            } else if (v === fab_foto_depois) {
                Util.abrirCameraNova(this, 2)
            } else if (v === img_foto_antes) {
                // Opens a preview only if the path names an existing file; the bitmap is rotated
                // and sized through SupportImagem before display.
                if (!mFotoAntes.isNullOrEmpty() && File(mFotoAntes!!).isFile) {
                    val bmp = SupportImagem.ajustOrientation(File(mFotoAntes!!), 640, 480)!!
                    Util.showImageGallery(this, bmp, v)
                }
            } else if (v === img_foto_depois) {
                if (!mFotoDepois.isNullOrEmpty() && File(mFotoDepois!!).isFile) {
                    val bmp = SupportImagem.ajustOrientation(File(mFotoDepois!!), 640, 480)!!
                    Util.showImageGallery(this, bmp, v)
                }
            } else if (v === fab_salvar) {

                // Save checks run in this order and stop at the first failure: type spinner,
                // company spinner, before photo for type 2, at least one photo and the minimum
                // count for type 1, then at least one ticked category.
                if (!Util.validaSpinnerTipoFoto(spn_tipo, this)) return
                if (!Util.validaSpinnerEmpresa(spnEmpresa, this)) return

                if (tipo.codTipoFoto != null && tipo.codTipoFoto == 2) {

                    if (mFotoAntes.isNullOrEmpty()) {
                        Alerta.show(this, resources.getString(R.string.msg_atencao), resources.getString(R.string.msg_foto_obrigatoria_tipo).replace("_FOTO", resources.getString(R.string.coleta_foto_antes_title), false), true)
                        return
                    }
                }
                if (tipo.codTipoFoto != null && tipo.codTipoFoto == 1) {
                    if (listafoto.isEmpty()) {
                        Alerta.show(this, resources.getString(R.string.msg_atencao), resources.getString(R.string.msg_campo_foto_obrigatoria), true)
                        return
                    }
                }


                // Example: qtdFotoMin 2 with 1 photo shows the min/max message with _MIN and _MAX
                // filled in. This runs after the empty check, so an empty list gets the simpler
                // message.
                if (tipo.codTipoFoto != null && tipo.codTipoFoto == 1) {
                    if (listafoto.size < tipo.qtdFotoMin!!) {
                        Alerta.show(this, resources.getString(R.string.msg_atencao), resources.getString(R.string.coleta_foto_qtd_min_e_qtd_max).replace("_MIN", tipo.qtdFotoMin.toString()).replace("_MAX", tipo.qtdFotoMax.toString()), true)
                        return
                    }
                }

                if (listaCategorias.isEmpty() || listaCategorias.none { it.isSelected }) {
                    Alerta.show(this,
                        resources.getString(R.string.msg_atencao),
                        resources.getString(R.string.coleta_foto_qtd_categorias),
                        true)
                    return
                }

                // Nothing is written until the user confirms the dialog; gravar runs from its
                // button.
                Alerta.show(this, resources.getString(R.string.btn_gravar), resources.getString(R.string.gravar_dados), resources.getString(R.string.btn_gravar),
                    DialogInterface.OnClickListener { _, _ ->
                        gravar()
                    }, false)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Rewrites the record instead of updating it: it deletes any row with the current id (0 for a
     * new record), inserts a new one and uses the returned id for all child rows.
     */
    private fun gravar() {
        try {
            val tipo = spn_tipo.selectedItem as TipoFoto

            val pesquisa = Pesquisa().retornar(this@ActivityColetaFotoExecucao)!!
            val db = SqliteDataBaseHelper.openDB(this)
            val helper = ColetaFotoExecucaoDAOHelper(db)

            val coletaFotoExecucao = ColetaFotoExecucao()
            // Type and survey come from the current screen, not from the edited record, so
            // changing the type while editing saves the new type.
            coletaFotoExecucao.id = mColetaFotoExecucao?.id ?: 0
            coletaFotoExecucao.codPesquisa = pesquisa.id
            coletaFotoExecucao.codTipo = tipo.codTipoExecucao

            // Only type 2 can be saved unfinished. Example: before photo set and mFotoDepois empty
            // gives status 0; with an after photo it gives 1. Every other type gets 1.
            coletaFotoExecucao.status = if (tipo.codTipoFoto != null && tipo.codTipoFoto == 2) {
                when (mFotoDepois!!.isNullOrEmpty()) {
                    true -> 0
                    else -> 1
                }
            } else 1

            // Delete runs before insert, so the categories and photos inserted below are the full
            // new set for the record.
            helper.deletar(coletaFotoExecucao.id!!)
            coletaFotoExecucao.id = helper.insert(coletaFotoExecucao)

            // Only ticked categories are stored, each linked to the new id with its company and
            // category codes.
            listaCategorias.apply {
                filter { it.isSelected }.forEach {
                    ColetaFotoExecucaoCategorias().apply {
                        idColetaFotoExecucao = coletaFotoExecucao.id
                        codEmpresa = it.codEmpresa
                        codCategoria = it.codCategoria

                        helper.insert(this)
                    }
                }
            }

            // Type 2 always stores the before photo as tipoFoto 1. The after photo is stored as
            // tipoFoto 2 only when present, matching the status set above. Both are marked not
            // sent with flFotoEnviada 0.
            if (tipo.codTipoFoto != null && tipo.codTipoFoto == 2) {

                val fotosAntes = ColetaFotoExecucaoFotos()

                fotosAntes.idColetaFotoExecucao = coletaFotoExecucao.id
                fotosAntes.foto = mFotoAntes
                fotosAntes.tipoFoto = 1
                fotosAntes.flFotoEnviada = 0
                helper.insert(fotosAntes)

                if (mFotoDepois!!.isNotEmpty()) {
                    val fotosDepois = ColetaFotoExecucaoFotos()
                    fotosDepois.idColetaFotoExecucao = coletaFotoExecucao.id
                    fotosDepois.foto = mFotoDepois
                    fotosDepois.tipoFoto = 2
                    fotosDepois.flFotoEnviada = 0
                    helper.insert(fotosDepois)
                }
            }
            // Type 1 stores each listed photo under the new id. Objects restored from the stored
            // record keep their own tipoFoto and flFotoEnviada.
            if (tipo.codTipoFoto != null && tipo.codTipoFoto == 1) {
                for (fotos in listafoto) {
                    fotos.idColetaFotoExecucao = coletaFotoExecucao.id
                    helper.insert(fotos)
                }
            }

            // The database closes here only on success; if something above throws, the catch logs
            // it without closing.
            SqliteDataBaseHelper.closeDB(db)

            // After a save the screen always goes to the list activity with a slide from the
            // right.
            SendIntent.with()
                .mClassFrom(this)
                .mClassTo(ActivityListaFotoExecucao::class.java)
                .mType(R.integer.slide_from_right)
                .go()

        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    // requestCode: 1 = foto antes, 2 = foto depois, 3 = foto da lista
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each result code expects an "arquivo" extra naming a captured file. If that file exists,
        // its path goes to Util.retornaCaminhoFotoURINew with the route code and a name prefix,
        // the returned path is kept and the source file is deleted; otherwise an error alert is
        // shown.
        super.onActivityResult(requestCode, resultCode, data)

        try {
            val pesquisa = Pesquisa().retornar(this)!!

            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                val bundle = data!!.extras
                val arquivo = bundle!!.getString("arquivo")!!

                val uriF = File(arquivo)

                if (uriF.isFile) {
                    val uri = Uri.fromFile(File(arquivo))
                    mFotoAntes = Util.retornaCaminhoFotoURINew(uri, pesquisa.codRoteiro!!, "Foto_Execucao_Antes", this)!!
                    // The captured file is deleted only after the returned path has been stored.
                    uriF.delete()
                    Util.mostraImagem(img_foto_antes, mFotoAntes)
                    // A successful pick becomes the new value to fall back on when a later pick is
                    // cancelled.
                    mFotoAntesTemp = mFotoAntes
                } else {
                    onAlertaFoto()
                }
            }

            if (resultCode == Activity.RESULT_OK && requestCode == 2) {
                val bundle = data!!.extras
                val arquivo = bundle!!.getString("arquivo")!!

                val uriF = File(arquivo)

                if (uriF.isFile) {
                    val uri = Uri.fromFile(File(arquivo))
                    mFotoDepois = Util.retornaCaminhoFotoURINew(uri, pesquisa.codRoteiro!!, "Foto_Execucao_Depois", this)!!
                    uriF.delete()
                    Util.mostraImagem(img_foto_depois, mFotoDepois)
                    mFotoDepoisTemp = mFotoDepois
                } else {
                    onAlertaFoto()
                }
            }
            if (resultCode == Activity.RESULT_OK && requestCode == 3) {
                val bundle = data!!.extras
                val arquivo = bundle!!.getString("arquivo")!!

                val uriF = File(arquivo)

                if (uriF.isFile) {
                    val uri = Uri.fromFile(File(arquivo))
                    val foto = Util.retornaCaminhoFotoURINew(uri, pesquisa.codRoteiro!!, "Foto_Execucao", this)!!
                    uriF.delete()
                    val fotos = ColetaFotoExecucaoFotos()
                    fotos.foto = foto
                    // List photos start with tipoFoto 0 and not sent; the new item is announced at
                    // its last index, so with 2 photos already listed it is index 2.
                    fotos.tipoFoto = 0
                    fotos.flFotoEnviada = 0
                    listafoto.add(fotos)
                    mRecycle.notifyItemInserted(listafoto.size - 1)
                    recycle.smoothScrollToPosition(listafoto.size)
                } else {
                    onAlertaFoto()
                }
            }
            // A cancelled pick restores the last confirmed path. There is no such step for code 3,
            // since a cancelled list photo changes nothing.
            if (resultCode == Activity.RESULT_CANCELED && requestCode == 1)
                mFotoAntes = mFotoAntesTemp
            if (resultCode == Activity.RESULT_CANCELED && requestCode == 2) {
                mFotoDepois = mFotoDepoisTemp
            }

        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }

    }

    /**
     * Shared alert for a result whose file is missing.
     */
    private fun onAlertaFoto() {
        Alerta.show(
            this,
            resources.getString(R.string.msg_atencao),
            resources.getString(R.string.msg_erro_foto_capturar),
            false
        )
    }

    /**
     * Maps codTipoFoto to the visible controls: 1 shows the photo strip and add button, 2 shows
     * the before/after panel, 0 hides all of them. A null or other code leaves visibility as it
     * was.
     */
    private fun animateFab(tipo: Int?) {
        when (tipo){
            1 -> {
                c_camera.visibility = View.GONE
                c_recycle.visibility = View.VISIBLE
                fab_foto.visibility = View.VISIBLE
            }
            0 -> {
                c_recycle.visibility = View.GONE
                c_camera.visibility = View.GONE
                fab_foto.visibility = View.GONE
            }
            2 -> {
                fab_foto.visibility = View.GONE
                c_recycle.visibility = View.GONE
                c_camera.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The toolbar's up button goes to the list activity with a left slide, and the event is still
     * passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            SendIntent.with()
                .mClassFrom(this)
                .mClassTo(ActivityListaFotoExecucao::class.java)
                .mType(R.integer.slide_from_left)
                .go()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so back goes only through SendIntent to the list activity and not
     * through the default back handling.
     */
    override fun onBackPressed() {
        SendIntent.with()
            .mClassFrom(this)
            .mClassTo(ActivityListaFotoExecucao::class.java)
            .mType(R.integer.slide_from_left)
            .go()
    }

    /**
     * Refreshes the category field's hint. With ticks it shows the selected names joined by ", ",
     * so ticks A and B read "A, B" and a null name becomes empty text; with none it shows the
     * select prompt.
     */
    @SuppressLint("SetTextI18n")
    override fun onRetorno() {
        try {
            val list = listaCategorias.filter { it.isSelected }

            if (list.isNotEmpty()) {
                txtCategoriasSelected.hint = Util.implodeString_2(list.map { it.desCategoria ?: "" }, ", ")
            } else {
                txtCategoriasSelected.hint = resources.getString(R.string.coleta_ponto_extra_categoria_selecione)
            }
        }catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }
}
