/*
 * Runs the screen that records one Movel collection for the current Pesquisa. Choosing a brand in
 * spnMarca reloads spnMovel from SQLite, and choosing an item shows its reference picture. Camera
 * results come back through onActivityResult and are added to listafoto, which the horizontal
 * recycler displays. Saving checks both spinners and the photo count, asks for confirmation and
 * then rewrites the record and its photos through gravar. A ColetaMovel passed as "coletamovel"
 * inside the "bundle" extra prefills the brand, the item and the photos for editing.
 */
package br.com.jalvetec.pg_promotores.coleta.movel

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterMovel
import br.com.jalvetec.pg_promotores.adapters.AdapterMovelMarca
import br.com.jalvetec.pg_promotores.recycle.RecycleFotoMovel
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.ColetaMovel
import br.com.jalvetec.pg_promotores.regras.model.ColetaMovelFotos
import br.com.jalvetec.pg_promotores.regras.model.Movel
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.BlackListApp_Util
import br.com.jalvetec.pg_promotores.util.CameraCenterZoom
import br.com.jalvetec.pg_promotores.util.CarregaImagemDaUrl
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaMovelDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.MovelDAOHelper
import kotlinx.android.synthetic.main.layout_coleta_movel.*
import java.io.File

class ActivityColetaMovel: AppCompatProjeto(), AdapterView.OnItemSelectedListener  {

    /**
     * The record being edited, taken from the launching intent; null for a new record, in which
     * case gravar uses id 0.
     */
    private var mColetaMovel:ColetaMovel ? = null

    private var listafoto = ArrayList<ColetaMovelFotos>()
    /**
     * The adapter holds this same list instance, so every change to listafoto must be followed by
     * a notify call on mRecycle.
     */
    private var mRecycle = RecycleFotoMovel(this, listafoto)

    /**
     * Backs AdapterMovel; the row returned by selecione() is always put at index 0, before any
     * real items.
     */
    private var listaMoveis = ArrayList<Movel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_coleta_movel)

        try {

            // Any failure during setup is logged through LogTrace and leaves the screen partly
            // initialised rather than closing it.
            controles()

        } catch (ex: Exception) {

            LogTrace.logCatch(this, javaClass, ex, true)
        }

    }

    private fun controles() {

        toolbar.title = resources.getString(R.string.coleta_movel)
        toolbar.subtitle = ""
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val mRecycleView = recycle
        mRecycleView.setHasFixedSize(true)
        mRecycleView.layoutManager = CameraCenterZoom(this, LinearLayoutManager.HORIZONTAL,false)
        mRecycleView.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL))
        mRecycleView.adapter = mRecycle

        // Both buttons are routed to the onClick override below, which tells them apart by
        // identity.
        fab_foto.setOnClickListener(this)
        fab_salvar.setOnClickListener(this)

        // Spinner selection callbacks, including the one Android delivers after layout, go to
        // onItemSelected, which chains the brand choice into reloading spnMovel.
        spnMarca.onItemSelectedListener = this
        spnMovel.onItemSelectedListener = this

        val database = SqliteDataBaseHelper.openDB(this)
        try {

        // spnMovel starts with only the selecione() row; real items are loaded once a brand with a
        // positive code is selected.
        listaMoveis.add(MovelDAOHelper(database).selecione())
        spnMovel.adapter = AdapterMovel(this,listaMoveis)

        val listaMarca = MovelDAOHelper(database).selectMarcas()
        spnMarca.adapter = AdapterMovelMarca(this,listaMarca)

        //  PEGA DADOS DA OUTRA PAGINA
        val bundle = intent.getBundleExtra("bundle")

        bundle?.let {
            mColetaMovel = it.getSerializable("coletamovel") as ColetaMovel?
        }


        // Edit mode selects the stored brand, and the resulting spnMarca callback then selects the
        // stored codMovel. Without a break, the last matching brand wins. A null listaFotos throws
        // here and is logged by onCreate.
        mColetaMovel?.let {

            for (i in 0 until listaMarca.size) {
                if (listaMarca[i].codMarca == it.codMarca){
                    spnMarca.setSelection(i)
                }
            }

            this.listafoto.addAll(it.listaFotos!!)
            mRecycle.notifyDataSetChanged()
            mRecycleView.smoothScrollToPosition(this.listafoto.size)
        }

        } finally {
            // In a finally block, so the database is closed even when a query or the prefill
            // throws.
            SqliteDataBaseHelper.closeDB(database)
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {

            if (parent == spnMarca){

                // spnMarca rows are also Movel objects, of which only codMarca is read here.
                val movel = parent!!.getItemAtPosition(position) as Movel
                val mCodMarca = movel.codMarca

                val database = SqliteDataBaseHelper.openDB(this)
                try {
                val helper = MovelDAOHelper(database)

                listaMoveis.clear()
                listaMoveis.add(helper.selecione())

                // A null or non-positive code (for example 0) leaves listaMoveis with just the
                // placeholder, so its size stays 1.
                if ((mCodMarca!= null) && (mCodMarca > 0)) {
                    listaMoveis.addAll(helper.selectMoveis(mCodMarca))
                }
                } finally {
                    SqliteDataBaseHelper.closeDB(database)
                }

                // Resets to the placeholder first, then in edit mode moves to the row whose
                // codMovel matches the stored record.
                spnMovel.setSelection(0)

                if (mColetaMovel != null) {
                    for (i in 0 until listaMoveis.size) {
                        if (mColetaMovel?.codMovel == listaMoveis[i].codMovel) {
                            spnMovel.setSelection(i)
                        }
                    }
                }

                (spnMovel.adapter as AdapterMovel).notifyDataSetChanged()

            } else {

                if (parent == spnMovel){

                    val movel = parent!!.getItemAtPosition(position) as Movel

                    // Hidden first so that the previous item's picture does not stay visible when
                    // the new item has code 0 or no foto.
                    img_movel.visibility = View.INVISIBLE

                    if (movel.codMovel!! > 0) {

                        if (!movel.foto.isNullOrEmpty()) {

                            CarregaImagemDaUrl.carregaImagen(this, img_movel, movel.foto!!)
                            img_movel.setOnClickListener(
                                onClickListenerAbrir(movel.foto!!, img_movel)
                            )
                            img_movel.visibility = View.VISIBLE

                        }
                    }
                }
            }

        } catch (ex: Exception) {

            LogTrace.logCatch(this, javaClass, ex, true)

        }
    }

    /**
     * Makes the image non-clickable while the gallery opens, to block repeated taps. Clickability
     * is restored here only when showImageGallery throws.
     */
    private fun onClickListenerAbrir(url: String, view: View): View.OnClickListener {
        return object : View.OnClickListener {

            override fun onClick(v: View) {

                try {

                    view.isClickable = false

                    Util.showImageGallery(v.context, url, view)

                } catch (ex: Exception) {

                    view.isClickable = true

                    LogTrace.logCatch(v.context, v.context.javaClass, ex, true)

                }
            }
        }
    }

    override fun onClick(v: View?) {

        try {

            // Every button action is refused when BlackListApp_Util.validaBlackLIst returns false.
            if (!BlackListApp_Util.validaBlackLIst(this)) return

            if (v === fab_foto) {

                //VALIDA O SPINNER SELECIONADO
                if (!Util.validaSpinnerMovel(spnMovel, this)) return


                val mModelo = spnMovel.selectedItem as Movel

                val mQtdAtualFotoMovel = listafoto.size
                // The camera is blocked once the limit is reached. With qtdFotoMax 3 and 3 photos,
                // the snackbar text has _MAX replaced by "3" and the method returns.
                if (mQtdAtualFotoMovel >= mModelo.qtdFotoMax!!) {
                    val mFotoMax = resources.getString(R.string.coleta_foto_qtd_max_permitido)
                    val mMensage = mFotoMax.replace("_MAX", "" + mModelo.qtdFotoMax)
                    Util.mensagemSnack(mcoord, mMensage, R.color.vermelho, 0)

                    return
                }

                // Request code 1 must match the check in onActivityResult, or the photo is
                // ignored.
                Util.abrirCameraNova(this, 1)

            } else {

                if (v === fab_salvar) {

                    //VALIDA O SPINNER SELECIONADO
                    if (!Util.validaSpinnerMovelMarca(spnMarca, this)) return

                    //VALIDA O SPINNER SELECIONADO
                    if (!Util.validaSpinnerMovel(spnMovel, this)) return

                    // An empty list gets its own alert before the minimum check.
                    if (listafoto.isEmpty()) {
                        onAlerta(getString(R.string.alerta_foto_obrigatoria))
                        return
                    }

                    val mModelo = spnMovel.selectedItem as Movel
                    // With qtdFotoMin 2, qtdFotoMax 4 and one photo, _MIN becomes "2" and _MAX
                    // becomes "4" in the alert, and nothing is saved.
                    if (listafoto.size < mModelo.qtdFotoMin!!) {
                        val mFoto = getString(R.string.coleta_foto_qtd_min_e_qtd_max)
                        val mMensage = mFoto.replace("_MIN", "" + mModelo.qtdFotoMin)
                            .replace("_MAX", "" + mModelo.qtdFotoMax)
                        onAlerta(mMensage)
                        return
                    }


                    //ALERTA DE CONFIRMACAO
                    Alerta.show(
                        this, resources.getString(R.string.btn_gravar),
                        resources.getString(R.string.gravar_dados),
                        resources.getString(R.string.btn_gravar),

                        object : DialogInterface.OnClickListener {
                            // Saving happens only from the confirmation button of the dialog.
                            override fun onClick(di: DialogInterface, i: Int) {

                                gravar()
                            }
                        }, false)
                }
            }

        } catch (ex: Exception) {

            LogTrace.logCatch(this, javaClass, ex, true)
        }
    }

    private fun onAlerta(mensage:String){
        Alerta.show(this, getString(R.string.msg_atencao), mensage, false)
    }

    /**
     * Builds a ColetaMovel from the spinner selections and the current Pesquisa, replaces any
     * stored row with the same id and inserts every photo under the id returned by the insert. It
     * then returns to ActivityListaMovel.
     */
    private fun gravar(){

        try {

            val mSpnMovel = spnMovel.selectedItem as Movel
            val mCodMovel = mSpnMovel.codMovel

            val mSpnMarca = spnMarca.selectedItem as Movel
            val mCodMarca = mSpnMarca.codMarca

            val mPesquisa = Pesquisa()
            // The current Pesquisa supplies codPesquisa and codLoja; a null result throws and is
            // logged, so nothing is written.
            val pesquisa = mPesquisa.retornar(this)!!

            val database = SqliteDataBaseHelper.openDB(this)

            val helper = ColetaMovelDAOHelper(database)

            val coletaMovel = ColetaMovel()
            // Editing keeps the original id for the delete; a new record uses 0.
            coletaMovel.id = if (mColetaMovel?.id == null) 0 else mColetaMovel?.id!!
            coletaMovel.codPesquisa = pesquisa.id
            coletaMovel.codLoja = pesquisa.codLoja
            coletaMovel.flExiste = 1
            coletaMovel.codMovel = mCodMovel
            coletaMovel.codMarca = mCodMarca
            coletaMovel.status = 1

            // Delete-then-insert is used instead of an update, so an edited record gets the id
            // that insert returns.
            helper.deletar(coletaMovel.id!!)

            coletaMovel.id = helper.insert(coletaMovel)

            // Each photo, old or newly taken, is inserted again and linked to the new record id.
            for (fotos in listafoto) {
                fotos.idColetaMovel = coletaMovel.id
                helper.insert(fotos)
            }

            SqliteDataBaseHelper.closeDB(database)

            SendIntent.with().mClassFrom(this).mClassTo(ActivityListaMovel::class.java)
                .mType(R.integer.slide_from_right).go()

        } catch (ex: Exception) {

            LogTrace.logCatch(this, javaClass, ex, true)
        }

    }


    /**
     * Handles the camera result: reads the file path from the "arquivo" extra, stores the path
     * from retornaCaminhoFotoURINew as the photo, deletes the camera file and appends the photo to
     * the recycler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {

            val mPesquisa = Pesquisa()
            // Fetched before the request code is checked, so a null Pesquisa is logged for any
            // result.
            val pesquisa = mPesquisa.retornar(this)!!

            if (resultCode == Activity.RESULT_OK && requestCode == 1) {

                val bundle = data!!.extras
                val caminho = bundle!!.getString("arquivo")

                val arquivo = File(caminho!!)
                if (arquivo.isFile) {

                    val mUri = Uri.fromFile(File(caminho))
                    // The route code and the "Foto_Movel" label are passed along with the camera
                    // file's URI, and the returned value is what gets stored.
                    val uriCompleta =
                        Util.retornaCaminhoFotoURINew(mUri, pesquisa.codRoteiro!!, "Foto_Movel", this)!!

                    //APAGA O ARQUIVO ORIGINAL DA CAMERA
                    arquivo.delete()

                    val coletaMovelFotos = ColetaMovelFotos()
                    coletaMovelFotos.foto = uriCompleta
                    // New photos start with flEnviado 0.
                    coletaMovelFotos.flEnviado = 0

                    listafoto.add(coletaMovelFotos)

                    // The new photo is the last entry, so its index is size - 1.
                    mRecycle.notifyItemInserted(listafoto.size - 1)
                    recycle.smoothScrollToPosition(listafoto.size)

                } else {

                    // A path that does not point to a file shows the capture-error alert instead
                    // of adding a photo.
                    onAlertaFoto()

                }
            }

        } catch (ex: Exception) {

            LogTrace.logCatch(this@ActivityColetaMovel, javaClass, ex, true)

        }
    }

    private fun onAlertaFoto() {

        Alerta.show(
            this, resources.getString(R.string.msg_atencao),
            resources.getString(R.string.msg_erro_foto_capturar),
            false)

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow follows the same navigation as the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does not call super; back always leaves through SendIntent to ActivityListaMovel with the
     * slide-from-left animation.
     */
    override fun onBackPressed() {
        SendIntent.with().mClassFrom(this).mClassTo(ActivityListaMovel::class.java)
            .mType(R.integer.slide_from_left).go()
    }
}
