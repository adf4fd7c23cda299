/*
 * Shows a dialog for recording a justification (a reason plus free text and, for some reasons, a
 * photo) against a Roteiro passed in the arguments. onCreateDialog builds the AlertDialog first;
 * onCreateView then puts the inflated layout into it, and controles fills the spinner and, when
 * the "tela" argument is 1, preloads the current Pesquisa. onShow takes over the three buttons so
 * that onClick decides when the dialog closes. Saving either creates a check-in, a new Pesquisa
 * and a route update and opens ActivityColeta (tela not 1), or edits the existing Pesquisa and
 * reports back through CallBack_Projeto (tela 1).
 */
package br.com.jalvetec.pg_promotores.principal.fragmento

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager

import br.com.jalvetec.pg_promotores.gps.GPSTrackerNew as GPSLocation
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterJustificativa
import br.com.jalvetec.pg_promotores.coleta.ActivityColeta
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.controller.FragmentoAppProjeto
import br.com.jalvetec.pg_promotores.regras.model.Check_In_Out
import br.com.jalvetec.pg_promotores.regras.model.Justificativa
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.Check_In_OutDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.JustificativaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.PesquisaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RoteiroDAOHelper

import kotlinx.android.synthetic.main.layout_fragmento_justificativa.view.*

import java.io.File

class FragmentoDialogoJustificativa : FragmentoAppProjeto(), AdapterView.OnItemSelectedListener {

    /**
     * Used as the fragment tag in show.
     */
    private var TAG = "FRAGMENTO_JUSTIFICATIVA"

    /**
     * Created at the end of controles and read only when a check-in is saved; it stays null if
     * that step was never reached.
     */
    private var mGps: GPSLocation? = null

    /**
     * Path of the chosen photo; an empty string means no photo, which onClick checks when the
     * selected reason requires one.
     */
    private var mFoto : String = ""
    private var mFotoTemp : String = ""

    /**
     * Mode read from the "tela" argument: 1 edits the existing Pesquisa, and any other value
     * creates a new check-in and Pesquisa on save.
     */
    private var tela: Int? =  0
    /**
     * Route the dialog acts on; the save, delete-button check and photo naming all dereference it
     * with !!, so the "roteiro" argument must be present.
     */
    private var roteiro: Roteiro? =  null

    private lateinit var mView: View

    private lateinit var btnSalvar: Button
    private lateinit var btnExcluir: Button
    private lateinit var btnFechar: Button

    /**
     * View passed to show; it is made clickable again whenever the dialog is closed from a button.
     */
    private var vButton: View? =  null

    /**
     * Assigned in onCreateDialog and used by onCreateView, so the dialog must be created before
     * the view is inflated.
     */
    private lateinit var mAlertDialog: AlertDialog

    /**
     * Registers all three buttons with null listeners so they appear, and leaves their real
     * handling to onShow.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val alertDialog = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle_FragmentoDialogo)

        alertDialog.setIcon(null)
        alertDialog.setNegativeButton(requireActivity().resources.getString(R.string.btn_excluir), null)
        alertDialog.setNeutralButton(requireActivity().resources.getString(R.string.btn_cancelar), null)
        alertDialog.setPositiveButton(requireActivity().resources.getString(R.string.btn_salvar), null)
        alertDialog.setTitle(requireActivity().resources.getString(R.string.frag_justificativa))

        mAlertDialog = alertDialog.create()
        // Routes the show event to onShow, where the buttons are rebound.
        mAlertDialog.setOnShowListener(this)

        return mAlertDialog

    }

    /**
     * Inflates the justification layout and also sets it as the AlertDialog's content, so the
     * dialog shows the fragment's fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.layout_fragmento_justificativa, container, false)

        mAlertDialog.setView(mView)

        return mView
    }

    /**
     * Any failure while setting up the controls is logged instead of propagated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        try {

            controles ()

        }catch (e: Exception){
            LogTrace.logCatch(requireContext(), requireContext().javaClass, e, true)
        }

    }

    /**
     * Loads the reasons into the spinner, reads the arguments and, in edit mode, restores the
     * saved reason, text and photo.
     */
    private fun controles() {

        ///Preenchendo Spinner
        val sqlite = SqliteDataBaseHelper.openDB(requireContext())
        val mJustificativaDAO = JustificativaDAOHelper(sqlite)

        val listJustificativa = mJustificativaDAO.select()

        requireView().spn_justificativa.adapter = AdapterJustificativa(requireContext(), listJustificativa)
        requireView().spn_justificativa.onItemSelectedListener = this

        requireView().img_foto.setOnClickListener(this)

        // Without arguments, tela stays 0 and roteiro stays null.
        if (arguments != null) {
            tela = requireArguments().getInt("tela")
            roteiro = requireArguments().getSerializable("roteiro") as Roteiro?
        }

        // The database is closed before the Pesquisa lookup below, which does not use this handle.
        SqliteDataBaseHelper.closeDB(sqlite)


        if (tela != null && tela == 1){
            val mPesquisa = Pesquisa()
            val p = mPesquisa.retornar(requireContext())!!

            // A codJustificativa of 0 means no reason is recorded, so nothing is preselected; for
            // a value of 5, the loop selects every spinner index whose reason code is 5, and the
            // last match wins.
            if (p.codJustificativa!! > 0) {
                for (i in listJustificativa.indices) {
                    if (listJustificativa[i].codJustificativa == p.codJustificativa) {
                        requireView().spn_justificativa.setSelection(i)
                    }
                }
                requireView().edt_justificativa.setText(p.desJustificativa.toString())

                // mFoto is set only when a stored photo path exists, so the photo check in onClick
                // accepts an already saved picture.
                if (p.foto!!.isNotEmpty()){
                    mFoto = p.foto!!
                    Util.mostraImagem(requireView().img_foto, mFoto)
                }
            }

        }

        mGps = GPSLocation(requireContext())

    }

    /**
     * Shows the photo area only for a reason whose flFoto is 1 and whose code is not 0; for
     * example, code 0 with flFoto 1 keeps it hidden.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            val mJustificativa = parent!!.getItemAtPosition(position) as Justificativa
            if (mJustificativa.codJustificativa == null || mJustificativa.codJustificativa != 0) {
                if (mJustificativa.flFoto != null && mJustificativa.flFoto == 1){
                    requireView().ln_foto.visibility = View.VISIBLE
                    return
                }
            }

            requireView().ln_foto.visibility = View.GONE
        }catch (e: Exception){
            LogTrace.logCatch(requireContext(), requireContext().javaClass, e, true)
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Adds the dialog through a manual transaction and remembers the triggering view so the button
     * handlers can re-enable it.
     */
    fun show(manager: FragmentManager, v: View) {
        try {
            vButton = v

            val ft = manager.beginTransaction()

            ft.add(this, TAG)
            // The commit is allowed to lose state, so showing after the host has saved its state
            // does not throw.
            ft.commitAllowingStateLoss()
        }catch (e: Exception){
            LogTrace.logCatch(requireContext(), requireContext().javaClass, e, true)
        }

    }

    /**
     * Setting click listeners directly on the dialog's buttons replaces the builder's default
     * handling, which would close the dialog on every press; now a failed validation in onClick
     * keeps it open.
     */
    override fun onShow(dialog: DialogInterface?) {

        btnSalvar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        btnSalvar.setOnClickListener(this)

        btnExcluir = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        btnExcluir.setOnClickListener(this)

        btnFechar = mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        btnFechar.setOnClickListener(this)

        validar ()

    }

    /**
     * Decides whether Excluir is offered: visible in edit mode, hidden in create mode, and hidden
     * in any mode once the route has a check-in record of type 2.
     */
    private fun validar(){
        try {
            if (tela != null && tela == 1){
                btnExcluir.visibility = View.VISIBLE
            }else if (tela == 0){
                btnExcluir.visibility = View.GONE
            }

            val sqlite = SqliteDataBaseHelper.openDB(requireContext())
            try {
            val mCheckInOutDAOHelper = Check_In_OutDAOHelper(sqlite)

            // The type 2 lookup on this route decides the rule below; the check-in saved by this
            // dialog uses type 1.
            val listCheckInOut = mCheckInOutDAOHelper.select(roteiro!!.codRoteiro!!, 2)

            if (listCheckInOut!!.size > 0){
                btnExcluir.visibility = View.GONE
            }

            } finally {
            // The finally block closes the handle even when the route lookup throws.
            SqliteDataBaseHelper.closeDB(sqlite)
            }
        }catch (e: Exception){
            LogTrace.logCatch(requireContext(), requireContext().javaClass, e, true)
        }

    }

    override fun onClick(v: View?) {
        try {
            if (v == btnFechar) {
                // Cancel only re-enables the triggering view and closes the dialog, with no
                // database change.
                vButton?.isClickable = true
                mAlertDialog.dismiss()
            }else if (v == btnExcluir) {
                val mPesquisa = Pesquisa()
                val p = mPesquisa.retornar(requireContext())!!

                // Delete clears the reason fields in the stored Pesquisa, writes them back and
                // refreshes the held Pesquisa before notifying the host.
                p.codJustificativa = 0
                p.desJustificativa = ""
                p.foto = ""
                p.flFotoEnviada = 0

                val sqLite = SqliteDataBaseHelper.openDB(requireContext())
                val mPesquisaDAO = PesquisaDAOHelper(sqLite)
                mPesquisaDAO.update_justificativa(p)

                val mPesquisa1 = Pesquisa()
                mPesquisa1.iniciar(requireContext(), p)

                SqliteDataBaseHelper.closeDB(sqLite)

                (context as CallBack_Projeto).onRetorno_2(true, "")

                vButton?.isClickable = true
                mAlertDialog.dismiss()
            }else if (v == btnSalvar) {

                // The selected item is read before validation; each failed check below returns
                // early and the dialog stays open.
                val mJustificativa = requireView().spn_justificativa.selectedItem as Justificativa

                if (!Util.validaSpinnerJustificativa(requireView().spn_justificativa, requireContext()))
                    return

                if (!Util.validaEditTextTamanho(requireView().edt_justificativa, requireContext(), 10))
                    return

                // A photo is mandatory only when the chosen reason has flFoto 1.
                if (mJustificativa.flFoto != null && mJustificativa.flFoto == 1){
                    if (mFoto.isEmpty()){
                        Alerta.show(requireContext(), requireContext().resources.getString(R.string.msg_atencao), requireContext().resources.getString(R.string.msg_foto_obrigatoria_tipo).replace("_FOTO", "Justificativa"), false)
                        return
                    }
                }

                // Create mode: saves a check-in, a fresh Pesquisa and the route update in one
                // database session, then opens the collection screen.
                if (tela == null || tela != 1){

                    ///CRIA CHECK-IN
                    val sqLite = SqliteDataBaseHelper.openDB(requireContext())
                    val mPesquisa = Pesquisa()
                    try {
                    val check_in_OutDAO = Check_In_OutDAOHelper(sqLite)
                    val mPesquisaDAO = PesquisaDAOHelper(sqLite)

                    val lastLocation = mGps?.location

                    val mCheckInOut = Check_In_Out()
                    mCheckInOut.codRoteiro = roteiro!!.codRoteiro
                    mCheckInOut.codPessoa = roteiro!!.codPessoa
                    mCheckInOut.codLoja = roteiro!!.codLoja
                    mCheckInOut.codRota = roteiro!!.codRota
                    mCheckInOut.data = FormataData.retornaDataFormat(FormataData.SQL_3)
                    // With no GPS fix, both coordinates are stored as "0.0".
                    mCheckInOut.latitude = if (lastLocation == null) "0.0" else lastLocation.latitude.toString()
                    mCheckInOut.longitude = if (lastLocation == null) "0.0" else lastLocation.longitude.toString()
                    mCheckInOut.tipo = 1
                    mCheckInOut.bateria = Util.getBatteryLevel(requireContext()).toString()
                    mCheckInOut.foto = ""
                    mCheckInOut.flFotoEnviada = 0
                    mCheckInOut.flEnviado = 0
                    mCheckInOut.erroEnvioOnline = ""
                    mCheckInOut.androidId = Util.getIMEI(requireContext())

                    // Deleting before inserting replaces any check-in already recorded for this
                    // route.
                    check_in_OutDAO.deletar(mCheckInOut)
                    check_in_OutDAO.insert(mCheckInOut)

                    ///CRIA PESQUISA
                    val mLogin = Login ()
                    val login = mLogin.retornar(requireContext())
                    if (login == null) {
                        val mLoginDAO = LoginDAOHelper(sqLite)
                        mLoginDAO.select()
                    }

                    mPesquisa.codRoteiro = roteiro!!.codRoteiro
                    mPesquisa.codPessoa = roteiro!!.codPessoa
                    mPesquisa.codLoja = roteiro!!.codLoja
                    mPesquisa.codRota = roteiro!!.codRota
                    mPesquisa.codBu = roteiro!!.codBU
                    mPesquisa.codSubBu = roteiro!!.codSubBU
                    mPesquisa.data = FormataData.retornaDataFormat(FormataData.SQL_3)
                    mPesquisa.codJustificativa = mJustificativa.codJustificativa
                    mPesquisa.desJustificativa = requireView().edt_justificativa.text.toString()
                    // The photo is kept only when the reason requires one and a path exists;
                    // otherwise an empty string is stored.
                    mPesquisa.foto = if (mJustificativa.flFoto != null && mJustificativa.flFoto == 1 && mFoto.isNotEmpty()) mFoto else ""
                    mPesquisa.flFotoEnviada = 0
                    mPesquisa.flPesquisaEnviada = 0

                    // Removes any Pesquisa already stored for this route before inserting, and
                    // keeps the new row id on the object.
                    mPesquisaDAO.deletar(mPesquisa.codRoteiro!!)
                    mPesquisa.id = mPesquisaDAO.insert(mPesquisa)

                    val mRoteiroDAO = RoteiroDAOHelper(sqLite)
                    // Marks the route with status 1 after the Pesquisa is written.
                    mRoteiroDAO.update(roteiro!!.codRoteiro!!, 1)

                    } finally {
                    // mPesquisa is declared outside the try so that it can be reused once the
                    // database is closed.
                    SqliteDataBaseHelper.closeDB(sqLite)
                    }


                    val mPesquisa_Ok = Pesquisa()
                    // Refreshes the held Pesquisa and Roteiro before navigating, so ActivityColeta
                    // can read them.
                    mPesquisa_Ok.iniciar(requireContext(), mPesquisa)

                    val mRoteiro_Ok = Roteiro()
                    mRoteiro_Ok.iniciar(requireContext(), roteiro!!, false, ActivityColeta::class.java, Bundle())

                    // Opens ActivityColeta from the host activity, using the slide-from-right
                    // transition.
                    SendIntent.with()
                        .mClassFrom(context as Activity)
                        .mClassTo(ActivityColeta::class.java)
                        .mType(R.integer.slide_from_right)
                        .go()
                }else{
                    // Edit mode: updates only the reason fields of the current Pesquisa and resets
                    // flFotoEnviada so the photo is sent again.
                    val mPesquisa = Pesquisa()

                    val p = mPesquisa.retornar(requireContext())!!

                    p.codJustificativa = mJustificativa.codJustificativa
                    p.desJustificativa = requireView().edt_justificativa.text.toString()
                    p.foto = if (mJustificativa.flFoto != null && mJustificativa.flFoto == 1 && mFoto.isNotEmpty()) mFoto else ""
                    p.flFotoEnviada = 0

                    val sqLite = SqliteDataBaseHelper.openDB(requireContext())
                    val mPesquisaDAO = PesquisaDAOHelper(sqLite)
                    mPesquisaDAO.update_justificativa(p)

                    val mPesquisa1 = Pesquisa()
                    mPesquisa1.iniciar(requireContext(), p)

                    SqliteDataBaseHelper.closeDB(sqLite)

                    (context as CallBack_Projeto).onRetorno_2(true, "")
                }



                vButton?.isClickable = true
                mAlertDialog.dismiss()

            }else if (v == requireView().img_foto){

                // Opens the gallery with request code 1, which onActivityResult matches.
                Util.abrirGaleria(this , 1)

            }
        }catch (e: Exception){
            LogTrace.logCatch(requireContext(), requireContext().javaClass, e, true)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {
            // The photo name uses codRoteiro of the route the dialog was opened for.
            val mPR = roteiro!!
/////////ACTIVITY -> GALERIA
            if (resultCode == Activity.RESULT_OK && requestCode == 1){
                // The gallery result carries a file path under the "arquivo" extra; a missing
                // extra throws and ends in the catch below.
                val result = data!!.extras!!.getString("arquivo")!!
                val arquivo_uri = File(result)

                // A path that is not a regular file is reported as an error, and mFoto is then
                // cleared by the catch.
                if (!arquivo_uri.isFile){
                    throw RuntimeException(requireContext().resources.getString(R.string.atendimento_nao_e_arquivo))
                }

                val uri = Uri.fromFile(File(result))

                // Builds the stored photo path from the route's codRoteiro and the
                // "Foto_Justificativa" label.
                mFoto = Util.retornaCaminhoFotoURINew(uri, mPR.codRoteiro!!, "Foto_Justificativa",  requireContext())!!

                // The file returned by the gallery is deleted once the photo path has been
                // obtained.
                arquivo_uri.delete()
                Util.mostraImagem(requireView().img_foto, mFoto)

                if (resultCode == Activity.RESULT_CANCELED && requestCode == 1){
                    mFoto = mFotoTemp
                }
            }
        }catch (e: Exception){
            // On any failure, the chosen photo is discarded, so a photo-required save is refused
            // until a new photo is picked.
            LogTrace.logCatch(requireContext(), this.javaClass, e, true)
            mFoto = ""
        }

    }
}
