/*
 * Shows a dialog where the user records whether an extra display point collected earlier still
 * exists: with a photo when it does, or with a justification picked from a spinner when it does
 * not. The caller uses show to add the fragment. onCreateDialog builds the AlertDialog, and onShow
 * attaches onClick to its buttons. controles fills the views from the ColetaPontoExtra passed in
 * the arguments, and onActivityResult keeps the camera photo path in mFoto. Saving runs
 * gravarDados against SQLite and then calls ActivityListaPontoExtra.onRetorno with the list
 * position.
 */
package br.com.jalvetec.pg_promotores.coleta.pontoextra.fragmento

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterCodeData
import br.com.jalvetec.pg_promotores.coleta.pontoextra.ActivityListaPontoExtra
import br.com.jalvetec.pg_promotores.regras.controller.FragmentoAppProjeto
import br.com.jalvetec.pg_promotores.regras.model.CodeData
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtra
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtraFotos
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.CodeDataDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaPontoExtraDAOHelper

import java.io.File

/**
 * Fragmento
 * Reponsável em preencher os dados do ponto extra coletado
 */
class FragmentoDialogoPontoExtraRetorno : FragmentoAppProjeto(),
        DialogInterface.OnShowListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private var TAG: String = "FRAGMENTO_PE_EXISTE"
    /**
     * mFoto is the path of the photo currently shown, while mFotoTemp holds the last confirmed
     * path, which is restored when the camera is cancelled.
     */
    private var mFoto: String? = ""
    private var mFotoTemp: String? = ""
    private lateinit var mView: View
    private lateinit var mAlertDialog: AlertDialog
    private lateinit var btnFechar: Button
    private lateinit var btnGravar: Button
    private lateinit var coletaPontoExtra: ColetaPontoExtra
    /**
     * Read from the "posicao" argument and passed back to onRetorno after a save.
     */
    private var position: Int? = null
    /**
     * The view that opened the dialog; it is made clickable again on cancel and on save.
     */
    private var vButton: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The null button listeners are replaced in onShow, so clicks go to onClick. A failed
        // validation can return without closing the dialog.
        mAlertDialog = AlertDialog.Builder(activity!!, R.style.MyAlertDialogStyle_FragmentoDialogo)
                .setIcon(null)
                .setNegativeButton(activity!!.resources.getString(R.string.btn_cancelar), null)
                .setPositiveButton(activity!!.resources.getString(R.string.btn_salvar), null)
                .setTitle(activity!!.resources.getString(R.string.coleta_ponto_extra_flexiste))
                .create()
        // btnFechar and btnGravar are lateinit and only assigned in onShow, so the buttons cannot
        // be handled before the dialog is shown.
        mAlertDialog.setOnShowListener(this)
        // Create the AlertDialog object and return it
        return mAlertDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout to use as dialog or embedded fragment
        mView = inflater.inflate(R.layout.layout_fragmento_ponto_extra_retorno, container, false)
        // mAlertDialog must already exist here; the inflated layout becomes the dialog's content.
        mAlertDialog.setView(mView)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // Any failure while filling the views is logged and shown instead of being thrown.
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    private fun controles() {
        view!!.findViewById<Switch>(R.id.s_ainda_existe_pe).setOnCheckedChangeListener(this)
        view!!.findViewById<ImageView>(R.id.img_foto).setOnClickListener(this)

        // Without arguments, coletaPontoExtra is never assigned, and the access below throws into
        // the catch in onActivityCreated.
        if (arguments != null) {
            coletaPontoExtra = arguments!!.getSerializable("ponto_extra_retorno") as ColetaPontoExtra
            position = arguments!!.getInt("posicao")
        }
        // The database is open only for the justification lookup; codeData is already a loaded
        // list when the database is closed.
        val db = SqliteDataBaseHelper.openDB(context!!)
        val codeData = CodeDataDAOHelper(db).select("JUSTIFICATIVA_PONTO_EXTRA")
        SqliteDataBaseHelper.closeDB(db)
        val adapterJustificativa = AdapterCodeData(context!!, codeData)
        view!!.findViewById<Spinner>(R.id.spn_justificativa_pe).adapter = adapterJustificativa

        // Status 2 is the value gravarDados leaves in memory after a save, so the switch is
        // restored only for a point saved earlier.
        if (coletaPontoExtra.status != null && coletaPontoExtra.status == 2) {
            view!!.findViewById<Switch>(R.id.s_ainda_existe_pe).isChecked = coletaPontoExtra.flExiste != null && coletaPontoExtra.flExiste == 1
        }

        // Photos with flRetorno 0 are the ones gravarDados inserts. The first one becomes both
        // mFoto and mFotoTemp, so a reopened dialog passes the photo check without taking a new
        // picture.
        val listaFotos = coletaPontoExtra.listaFotos?.filter { it.flRetorno == 0 }
        if (listaFotos != null && listaFotos.isNotEmpty()){
            mFoto = listaFotos.first().foto
            mFotoTemp = mFoto
            Util.mostraImagem(view!!.findViewById(R.id.img_foto), mFoto)
        }

        // This is a linear scan. With no match the spinner keeps its default item, and with
        // duplicate codes the last match wins.
        for (i in 0 until codeData.size) {
            if (coletaPontoExtra.codJustificativa == codeData[i].codigo) {
                view!!.findViewById<Spinner>(R.id.spn_justificativa_pe).setSelection(i)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        try {
            // On shows the photo section and hides the justification; off does the reverse. This
            // matches the checks that onClick makes before saving.
            if (isChecked) {
                view!!.findViewById<LinearLayout>(R.id.ln_foto_pe_ainda_existe).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ln_justificativa).visibility = View.GONE
            } else {
                view!!.findViewById<LinearLayout>(R.id.ln_foto_pe_ainda_existe).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ln_justificativa).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v) {
                // when compares v with each view by equality. Request code 1 is the one that
                // onActivityResult accepts.
                view!!.findViewById<ImageView>(R.id.img_foto) -> {
                    Util.abrirCameraNova(this, 1)
                }
                btnFechar -> {
                    vButton?.isClickable = true
                    mAlertDialog.dismiss()
                }
                btnGravar -> {

                    // Switch on requires a photo, and switch off requires a valid spinner choice.
                    // Each early return leaves the dialog open.
                    if (view!!.findViewById<Switch>(R.id.s_ainda_existe_pe).isChecked) {
                        if (mFoto.isNullOrEmpty()) {
                            Alerta.show(context!!, context!!.resources.getString(R.string.msg_atencao), context!!.resources.getString(R.string.msg_campo_foto_obrigatoria), false)
                            return
                        }
                    }

                    if (!view!!.findViewById<Switch>(R.id.s_ainda_existe_pe).isChecked) {
                        if (!Util.validaSpinnerCodeData(view!!.findViewById(R.id.spn_justificativa_pe), context!!)) return
                    }

                    // flExiste is 1 when the switch is on and 0 otherwise. The context is then
                    // cast to ActivityListaPontoExtra, so the dialog must be hosted by that
                    // activity.
                    gravarDados(if(view!!.findViewById<Switch>(R.id.s_ainda_existe_pe).isChecked) 1 else 0)
                    (context as ActivityListaPontoExtra).onRetorno(true, position!!)
                    vButton?.isClickable = true
                    mAlertDialog.dismiss()

                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {

            // Pesquisa supplies codRoteiro, which is passed to Util.retornaCaminhoFotoURINew
            // together with the photo label.
            val pesquisa = Pesquisa().retornar(context!!)!!
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                // The camera result must carry an "arquivo" extra. After the returned path is
                // stored in mFoto, the file named in the extra is deleted.
                val bundle: Bundle = data!!.extras!!
                val caminhoFoto = bundle.getString("arquivo")
                val arquivo = File(caminhoFoto!!)
                if (arquivo.isFile) {
                    val imageUri = Uri.fromFile(File(caminhoFoto))
                    mFoto = Util.retornaCaminhoFotoURINew(imageUri, pesquisa.codRoteiro!!, "Foto_Ponto_Extra_Retorno", context!!)!!
                    arquivo.delete()
                    Util.mostraImagem(view!!.findViewById(R.id.img_foto), mFoto)
                    mFotoTemp = mFoto
                }
            } else {
                // Any other combination, including a cancel or another request code, shows the
                // photo capture error alert.
                onAlertaFoto()
            }
            // On a cancel, mFoto goes back to the last confirmed photo.
            if (resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
                mFoto = mFotoTemp
            }

        } catch (e: Exception) {
            LogTrace.logCatch(context!!, javaClass, e, true)
        }
    }

    private fun onAlertaFoto() {
        Alerta.show(context!!, resources.getString(R.string.msg_atencao), resources.getString(R.string.msg_erro_foto_capturar), false)
    }

    /**
     * Mostro a janela para o usuário
     * @param manager
     */
    fun show(manager: FragmentManager, v: View) {
        try {
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved.
            vButton = v
            val transaction = manager.beginTransaction()
            transaction.add(this, TAG)
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    override fun onShow(dialog: DialogInterface?) {
        // getButton is called in onShow, once the dialog has been shown, to obtain the buttons
        // that onClick compares against.
        btnFechar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        btnFechar.setOnClickListener(this)
        btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        btnGravar.setOnClickListener(this)
    }

    fun gravarDados(flExiste: Int?) {
        // The spinner's selected item is cast before the switch is checked, so a CodeData must be
        // selected even when the point still exists.
        val codeData = view!!.findViewById<Spinner>(R.id.spn_justificativa_pe).selectedItem as CodeData
        // Example: with the switch off and code 5 selected, the stored values are 5 and its
        // description; with the switch on, they are 0 and "".
        var codigoJustificativa: Int? = 0

        if (!view!!.findViewById<Switch>(R.id.s_ainda_existe_pe).isChecked){
            codigoJustificativa = codeData.codigo
        }

        val descricaoJustificativa = if (view!!.findViewById<Switch>(R.id.s_ainda_existe_pe).isChecked){
            ""
        } else {
            codeData.descricao
        }

        val coletaPontoExtra = coletaPontoExtra
        val db = SqliteDataBaseHelper.openDB(context!!)
        val dao = ColetaPontoExtraDAOHelper(db)

        // Return photos are deleted from the database before the new one is inserted, so this
        // method leaves one photo per save.
        dao.deletarFotoRetorno(coletaPontoExtra.id!!)

        coletaPontoExtra.flExiste = flExiste
        coletaPontoExtra.codJustificativa = codigoJustificativa
        coletaPontoExtra.desJustificativa = descricaoJustificativa
        // Status 1 is what updateRetorno writes. The in-memory object is then set to 2, which is
        // what controles checks when the dialog is reopened.
        coletaPontoExtra.status = 1
        // Removes the previous return photos from a copy so the list is not changed while iterating
        coletaPontoExtra.listaFotos?.filter { it.flRetorno == 0 }?.forEach { fotos ->
            coletaPontoExtra.listaFotos?.remove(fotos)
        }

        // The new photo row, with flRetorno 0 and flEnviado 0, is inserted and also added to the
        // in-memory list, so the object passed in matches the database.
        if (view!!.findViewById<Switch>(R.id.s_ainda_existe_pe).isChecked){
            val coletaPontoExtraFotos = ColetaPontoExtraFotos()
            coletaPontoExtraFotos.idColetaPontoExtra = coletaPontoExtra.id
            coletaPontoExtraFotos.foto = mFoto
            coletaPontoExtraFotos.flRetorno = 0
            coletaPontoExtraFotos.flEnviado = 0
            dao.insert(coletaPontoExtraFotos)
            coletaPontoExtra.listaFotos?.add(coletaPontoExtraFotos)
        }

        dao.updateRetorno(coletaPontoExtra)
        coletaPontoExtra.status = 2

        SqliteDataBaseHelper.closeDB(db)

    }
}
