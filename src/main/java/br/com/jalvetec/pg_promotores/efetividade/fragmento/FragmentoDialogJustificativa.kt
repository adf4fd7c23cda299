/*
 * Shows a dialog where the user picks a justification reason from a locally stored list, types a
 * comment of at least ten characters and, when the reason requires it, attaches a photo, all for
 * one Efetividade record. The dialog is built in onCreateDialog, the layout is attached in
 * onCreateView, and the controls and the "efetividade" and "position" arguments are loaded in
 * onActivityCreated. onShow then routes both buttons to onClick. After confirmation, sending runs
 * TaskJustificativa, whose result comes back in onRetorno to update the local row, notify the host
 * and close the dialog. onActivityCreated, onClick and onRetorno each open the SQLite database
 * into the shared db field and close it in a finally block.
 */
package br.com.jalvetec.pg_promotores.efetividade.fragmento

import android.app.Activity
import android.app.AlertDialog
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
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner

import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterJustificativa
import br.com.jalvetec.pg_promotores.regras.model.Efetividade
import br.com.jalvetec.pg_promotores.regras.model.Justificativa
import br.com.jalvetec.pg_promotores.regras.model.MensagemJson
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.BlackListApp_Util
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SupportBase
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EfetividadeDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.JustificativaDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client.OnCallBackJustificativa
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskJustificativa

import java.io.File

/**
 * Implements every listener itself, so this one object receives the dialog show event, button and
 * image clicks, spinner selection and the send task's callback.
 */
class FragmentoDialogJustificativa : DialogFragment(), DialogInterface.OnShowListener, View.OnClickListener, OnCallBackJustificativa, AdapterView.OnItemSelectedListener {
    /**
     * Also serves as the fragment tag when show adds this dialog to the FragmentManager.
     */
    private val TAG = "MINHA_EQUIPE_JUSTIFICATIVA"
    private var mAlertDialog: AlertDialog? = null
    /**
     * Set in onCreateView; iniciaControles relies on it being non-null when onActivityCreated
     * runs.
     */
    private var mView: View? = null
    //controles
    private var spnMotivo: Spinner? = null
    private var txtComentario: EditText? = null
    private var imgFoto: ImageView? = null
    private var btnEnviar: Button? = null
    private var btnCancelar: Button? = null
    /**
     * Reopened at the start of each handler that needs it and closed in its finally, so it is not
     * held open between calls.
     */
    private var db: SQLiteDatabase? = null
    /**
     * Path of the chosen photo; an empty string means no photo, which blocks sending while the
     * image control is visible.
     */
    private var mFoto = ""
    private var mFotoTemp = ""

    //data
    private var mEfetividade: Efetividade? = null
    /**
     * Read from the arguments and handed back unchanged to the host through onFinishUserDialog.
     */
    private var position: Int = 0
    /**
     * View passed to show; it is made clickable again on cancel or on a successful send.
     */
    private var viewB: View? = null

    //interface de retorno.

    interface RetornoResultadoFragmentDialog {
        /**
         * The host Context must implement this; onRetorno casts context to it, and a host that
         * doesn't would throw inside that method's catch.
         */
        fun onFinishUserDialog(position: Int)
    }

    /**
     * Both buttons get null listeners here; onShow replaces their click listeners so tapping them
     * no longer dismisses the dialog automatically, letting validation failures keep it open.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(context!!).setIcon(null)
                .setNegativeButton(resources.getString(R.string.btn_cancelar), null)
        dialog.setPositiveButton(resources.getString(R.string.btn_salvar), null)
        mAlertDialog = dialog.create()
        mAlertDialog!!.setOnShowListener(this)
        return mAlertDialog!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragmento_dialogo_justificativa, container, false)
        // The inflated layout becomes the AlertDialog's content in addition to being returned as
        // the fragment view.
        mAlertDialog!!.setView(mView)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // The database stays open only while the spinner list is read.
            db = SqliteDataBaseHelper.openDB(context!!)
            iniciaControles()
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, this.javaClass, e, true)
        } finally {
            SqliteDataBaseHelper.closeDB(db)
        }

    }

    /**
     * Needs mView, an open db and arguments holding a Serializable "efetividade" and an Int
     * "position"; any missing piece throws to the caller's catch.
     */
    @Throws(Exception::class)
    private fun iniciaControles() {
        spnMotivo = mView!!.findViewById(R.id.spnMotivo)
        spnMotivo!!.onItemSelectedListener = this
        txtComentario = mView!!.findViewById(R.id.coleta_txtComentario)
        imgFoto = mView!!.findViewById(R.id.imgjustificativa)
        imgFoto!!.setOnClickListener(this)

        val arrayJustificativa = JustificativaDAOHelper(db!!).select()
        val adapterJustificativa = AdapterJustificativa(context!!, arrayJustificativa)
        spnMotivo!!.adapter = adapterJustificativa

        mEfetividade = arguments!!.getSerializable("efetividade") as Efetividade
        position = arguments!!.getInt("position")
    }

    /**
     * commitAllowingStateLoss lets the transaction go through even after the host saved its state;
     * an IllegalStateException is only logged, and viewB is stored either way.
     */
    fun show(manager: FragmentManager, v: View) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, TAG)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            LogTrace.logCatch(activity!!, this.javaClass, e, true)
        }

        viewB = v
    }

    /**
     * The AlertDialog's buttons exist only once the dialog is shown, so their listeners can only
     * be replaced here.
     */
    override fun onShow(dialog: DialogInterface) {
        btnEnviar = mAlertDialog!!
                .getButton(AlertDialog.BUTTON_POSITIVE)
        btnEnviar!!.setOnClickListener(this)
        btnCancelar = mAlertDialog!!
                .getButton(AlertDialog.BUTTON_NEGATIVE)
        btnCancelar!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        try {
            db = SqliteDataBaseHelper.openDB(context!!)
            if (v === btnEnviar) {
                // The reason spinner is checked first; the comment must pass
                // Util.validaEditTextTamanho with a minimum of 10.
                if (Util.validaSpinnerJustificativa(spnMotivo!!, context!!) && Util.validaEditTextTamanho(txtComentario!!, context!!, 10)) {

                    // A photo is demanded only when onItemSelected made the image visible for the
                    // chosen reason.
                    if (imgFoto!!.visibility == View.VISIBLE && mFoto.isEmpty()) {
                        val mensagem = context!!.resources.getString(R.string.msg_campo_foto_obrigatoria)
                        Util.mensagemSnack(v, mensagem, R.color.vermelho, 0)
                        return
                    }

                    val mJustificativa = spnMotivo!!.selectedItem as Justificativa
                    mEfetividade!!.codJustificativa = mJustificativa.codJustificativa
                    mEfetividade!!.justificativa = mJustificativa.desJustificativa
                    mEfetividade!!.observacaoJustificativa = txtComentario!!.text.toString()
                    // Hidden image means the reason needs no photo, so any earlier pick is dropped
                    // by storing null.
                    mEfetividade!!.foto = if (imgFoto!!.visibility == View.VISIBLE) mFoto else null

                    Alerta.show(v.context, v.context.resources.getString(R.string.frag_justificativa),
                            v.context.resources.getString(R.string.deseja_enviar_justificativa),
                            v.context.resources.getString(R.string.btn_sim),
                            DialogInterface.OnClickListener { dialog, which ->
                                try {
                                    // isClickable works as a guard against sending twice; it is
                                    // restored in onRetorno, or in the catch below if starting the
                                    // task fails.
                                    if (!btnEnviar!!.isClickable) return@OnClickListener
                                    btnEnviar!!.isClickable = false
                                    val enviarTask = TaskJustificativa(this@FragmentoDialogJustificativa, mEfetividade!!)
                                    enviarTask.execute()
                                } catch (e: Exception) {
                                    btnEnviar!!.isClickable = true
                                    LogTrace.logCatch(v.context, (v as Button).javaClass, e, true)
                                }
                            }, v.context.resources.getString(R.string.btn_nao),
                            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }, false)
                }
            } else if (v === btnCancelar) {
                if (mAlertDialog!!.isShowing) {
                    mAlertDialog!!.dismiss()
                }
                if (viewB != null) {
                    viewB!!.isClickable = true
                }
            } else if (v === imgFoto && BlackListApp_Util.validaBlackLIst(v.context)) {
                Util.abrirGaleria(this, 1)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(v.context, v.javaClass, e, true)
        } finally {
            SqliteDataBaseHelper.closeDB(db)
        }

    }

    /**
     * Returns at once if the fragment has no context, since every step below needs one.
     */
    override fun onRetorno(abolean: Boolean, mMensagemJson: MensagemJson) {
        if (context == null) return
        try {
            db = SqliteDataBaseHelper.openDB(context!!)
            // The send button is re-enabled for both success and failure, so a failed send can be
            // retried.
            btnEnviar!!.isClickable = true
            if (abolean) {

                val tableEfetividade = EfetividadeDAOHelper(db!!)
                // On success the record gets a transmission timestamp and the app's versionName,
                // has both flStatus and status set to 2, and is then saved through
                // EfetividadeDAOHelper.
                mEfetividade!!.dataTransmissao = Util.retornaDataFormat("yyyy-MM-dd HH:mm:ss")
                mEfetividade!!.versao = SupportBase.getInfoApp(context!!).versionName
                mEfetividade!!.flStatus = 2
                mEfetividade!!.status = 2
                tableEfetividade.update(mEfetividade!!)

                (context as RetornoResultadoFragmentDialog).onFinishUserDialog(position)

                if (viewB != null) {
                    viewB!!.isClickable = true
                }
                if (mAlertDialog != null) {
                    if (mAlertDialog!!.isShowing) {
                        mAlertDialog!!.dismiss()
                    }
                }
            } else {
                // The server message may carry HTML; it is reduced to plain text before being
                // shown.
                Alerta.show(context!!, resources.getString(R.string.erro),
                        HtmlCompat.fromHtml(mMensagemJson.mensagem!!, HtmlCompat.FROM_HTML_MODE_COMPACT).toString(), false)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        } finally {
            SqliteDataBaseHelper.closeDB(db)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 matches the one passed to Util.abrirGaleria.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            var mCaminhoFoto: String
            var mifErro: File
            try {
                // The gallery result must carry the file path as a String extra named "arquivo"; a
                // missing extra throws and ends up in the catch.
                mCaminhoFoto = data!!.extras!!.getString("arquivo")!!
                mifErro = File(mCaminhoFoto)

                // caso voltado seja um aqruivo
                if (!mifErro.isFile) {
                    throw RuntimeException(context!!.resources.getString(R.string.atendimento_nao_e_arquivo))
                }

                // caminho do arquivo temporario
                mFoto = Util.retornaCaminhoFotoURINew(Uri.fromFile(File(mCaminhoFoto)), mEfetividade!!.codRoteiro!!,
                        "Foto_Justificativa_Efetividade", context!!)!!

                mifErro.delete()
                Util.mostraImagem(view!!.findViewById(R.id.imgjustificativa), mFoto)

                if (resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
                    mFoto = mFotoTemp
                }
            } catch (e: Exception) {
                // Any failure clears mFoto, so sending again requires a new photo while the image
                // is visible.
                LogTrace.logCatch(context!!, this.javaClass, e, true)
                mFoto = ""
            }

        }
    }

    /**
     * Shows the photo control only when the selected reason has flFoto equal to 1; null or any
     * other value hides it.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        try {
            if (parent === spnMotivo) {
                val justificativa = spnMotivo!!.selectedItem as Justificativa
                if (justificativa.flFoto != null && justificativa.flFoto == 1) {
                    imgFoto!!.visibility = View.VISIBLE
                } else {
                    imgFoto!!.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    /**
     * The no-argument callback does nothing; only the overload with a result drives this dialog.
     */
    override fun onRetorno() {

    }
}
