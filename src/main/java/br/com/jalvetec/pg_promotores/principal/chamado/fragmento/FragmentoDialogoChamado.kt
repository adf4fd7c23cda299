/*
 * Shows a dialog for opening a service ticket and sends it. onCreateDialog builds the AlertDialog,
 * onCreateView sets the inflated layout as its content, and onActivityCreated fills the spinners
 * from SQLite. Choosing a department or a network reloads the dependent spinner through the shared
 * lists listaTipoAtendimento and listaLojas. mAnexo holds the attachment path: onActivityResult
 * sets it and the attach-icon prompts clear it. gravar validates the form, builds an
 * AtendimentoChamado with one detail, and sends it with TaskEnviaAtendimento after the user
 * confirms. onRetorno closes the dialog and passes the ticket to the host activity, which must
 * implement CallBack_Projeto.
 */
package br.com.jalvetec.pg_promotores.principal.chamado.fragmento

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterDepartamento
import br.com.jalvetec.pg_promotores.adapters.AdapterRedeLoja
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.controller.FragmentoAppProjeto
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamadoDetalhe
import br.com.jalvetec.pg_promotores.regras.model.Departamento
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.RedeLoja
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.BlackListApp_Util
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RedeLojaDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskEnviaAtendimento

import java.io.File
import java.text.SimpleDateFormat

/**
 * The fragment is also the dialog's show listener and the click listener for both dialog buttons
 * and the attach icon, so a single onClick sorts clicks by comparing the view it receives.
 */
class FragmentoDialogoChamado : FragmentoAppProjeto(), AdapterView.OnItemSelectedListener {

    /**
     * Used as the fragment tag when show adds this dialog.
     */
    private var TAG: String = "FRAGMENTO_CHAMADO"

    private lateinit var mView: View
    /**
     * Created in onCreateDialog and used by onCreateView, onShow, onClick and onRetorno, so all of
     * them rely on onCreateDialog having run first.
     */
    private lateinit var mAlertDialog: AlertDialog
    /**
     * Assigned only in onShow, because AlertDialog creates its buttons only when the dialog is
     * shown.
     */
    private lateinit var btnFechar: Button
    private lateinit var btnGravar: Button

    /**
     * The view that opened the dialog. It is made clickable again when the dialog is closed or
     * after a successful send, and it stays null if show was never called.
     */
    private var vButton: View? = null

    /**
     * Absolute path of the chosen attachment; an empty string means none. onClick uses this to
     * choose between opening the gallery and offering delete or view.
     */
    private var mAnexo: String = ""

    /**
     * Backing list of the type-of-service spinner's adapter. It is cleared and refilled in place
     * and then notifyDataSetChanged is called, so the same adapter shows the new items; listaLojas
     * works the same way for the store spinner.
     */
    private val listaTipoAtendimento = ArrayList<Departamento>()
    private val listaLojas = ArrayList<RedeLoja>()

    /**
     * Both buttons get null listeners here, and onShow replaces them so clicks go to onClick. The
     * dialog then closes only through an explicit dismiss, so a failed validation leaves it open.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle_FragmentoDialogo)
                .setIcon(null)
                .setNegativeButton(this.resources.getString(R.string.btn_cancelar), null)
        builder.setPositiveButton(this.resources.getString(R.string.btn_salvar), null)
        builder.setTitle(this.resources.getString(R.string.atendimento_abrir))
        this.mAlertDialog = builder.create()
        this.mAlertDialog.setOnShowListener(this)
        return mAlertDialog
    }

    /**
     * The same inflated view is returned and also set as the AlertDialog's content view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.mView = inflater.inflate(R.layout.layout_fragmento_chamado, container, false)
        this.mAlertDialog.setView(this.mView)
        return this.mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Any failure while loading the spinners is logged instead of crashing the screen.
        try {
            this.controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this.requireContext(), this.requireContext()::class.java, e, true)
        }
    }

    /**
     * Opens the database once for both DAOs and closes it after all four spinners have adapters.
     * The type and store spinners start with one placeholder item each, from
     * selecioneTipoAtendimento and selecioneLoja, until a department or network is chosen.
     */
    private fun controles() {
        val mDb: SQLiteDatabase = SqliteDataBaseHelper.openDB(this.requireContext())
        val mDaoAtendimento = AtendimentoDAOHelper(mDb)
        val daoRedeLoja = RedeLojaDAOHelper(mDb)

        this.requireView().findViewById<Spinner>(R.id.spn_departamento).onItemSelectedListener = this
        this.requireView().findViewById<Spinner>(R.id.spn_rede).onItemSelectedListener = this
        this.requireView().findViewById<ImageView>(R.id.img_attach).setOnClickListener(this)

        this.requireView().findViewById<Spinner>(R.id.spn_departamento).adapter = AdapterDepartamento(this.requireContext(), mDaoAtendimento.selectDepartamento())

        this.listaTipoAtendimento.add(mDaoAtendimento.selecioneTipoAtendimento())
        this.requireView().findViewById<Spinner>(R.id.spn_tipo_atendimento).adapter = AdapterDepartamento(this.requireContext(), this.listaTipoAtendimento)

        this.requireView().findViewById<Spinner>(R.id.spn_rede).adapter = AdapterRedeLoja(this.requireContext(), daoRedeLoja.select())

        this.listaLojas.add(daoRedeLoja.selecioneLoja())
        this.requireView().findViewById<Spinner>(R.id.spn_loja).adapter = AdapterRedeLoja(this.requireContext(), this.listaLojas)

        SqliteDataBaseHelper.closeDB(mDb)
    }

    /**
     * Keeps the triggering view and adds the dialog with commitAllowingStateLoss. This lets the
     * commit go through even after the host has saved its state, but the dialog is then not
     * restored with that state.
     */
    fun show(manager: FragmentManager, v: View) {
        try {
            this.vButton = v
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, TAG)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            LogTrace.logCatch(this.requireContext(), this.requireContext()::class.java, e, true)
        }
    }

    override fun onShow(dialog: DialogInterface?) {
        this.btnFechar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        this.btnFechar.setOnClickListener(this)
        this.btnGravar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        this.btnGravar.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        try {
            // The attach icon is looked up again on each click and compared by identity with the
            // clicked view.
            if (v == this.requireView().findViewById<View>(R.id.img_attach)) {
                // The attach action stops here when validaBlackLIst returns false.
                if (!BlackListApp_Util.validaBlackLIst(this.requireContext())) return
                // A non-empty path means an attachment is already chosen. If the file has since
                // disappeared, the RuntimeException is caught and logged at the end of onClick.
                if (this.mAnexo.isNotEmpty()) {
                    val arquivo = File(mAnexo)
                    if (!arquivo.isFile)
                        throw RuntimeException(this.requireContext().resources.getString(R.string.atendimento_nao_e_arquivo))

                    val aDrawable = this.requireView().findViewById<ImageView>(R.id.img_attach).drawable
                    val drawableInicial = this.requireContext().resources.getDrawable(R.mipmap.ic_attach)
                    // Delete or view is offered only when the icon no longer shows the default
                    // attach image. The !! throws if the drawable has no constant state, and the
                    // outer catch logs it.
                    if (aDrawable.constantState!! != drawableInicial.constantState) {
                        val nomeImagem = File(mAnexo).name
                        // Document types get only a delete prompt, while images get delete, cancel
                        // and view. For example, "x.pdf" passes contains and matches ".pdf", so
                        // only delete is offered; "x.jpg" passes contains but matches no entry in
                        // arrayAnexos, so the three-button prompt is shown.
                        if (this.contains(Util.retonarNomeFoto(nomeImagem))) {
                            val arrayAnexos = arrayListOf(".doc", ".docx", ".xls", ".xlsx", ".pdf")
                            if (arrayAnexos.any { arquivo.name.endsWith(it) }) {
                                Alerta.show(this.requireContext(), this.requireContext().resources.getString(R.string.msg_excluir), this.requireContext().resources.getString(R.string.msg_deseja_excluir), this.requireContext().resources.getString(R.string.btn_excluir), object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface?, i: Int) {
                                        // Resets the attachment state: the path, the icon and the
                                        // file-name label. The next tap on the icon then opens the
                                        // gallery again.
                                        mAnexo = ""
                                        requireView().findViewById<ImageView>(R.id.img_attach).setImageDrawable(requireContext().resources.getDrawable(R.mipmap.ic_attach))
                                        requireView().findViewById<TextView>(R.id.txt_nome_arquivo).text = ""
                                    }
                                }, false)
                            } else {
                                Alerta.show(this.requireContext(), this.requireContext().resources.getString(R.string.msg_excluir_visualizar), this.requireContext().resources.getString(R.string.msg_o_que_deseja), this.requireContext().resources.getString(R.string.btn_excluir), object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface?, i: Int) {
                                        mAnexo = ""
                                        requireView().findViewById<ImageView>(R.id.img_attach).setImageDrawable(requireContext().resources.getDrawable(R.mipmap.ic_attach))
                                        requireView().findViewById<TextView>(R.id.txt_nome_arquivo).text = ""
                                    }
                                }, this.requireContext().resources.getString(R.string.btn_cancelar), object : DialogInterface.OnClickListener {
                                    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                                        dialogInterface?.dismiss()
                                    }
                                }, this.requireContext().resources.getString(R.string.btn_visualizar), object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface?, i: Int) {
                                        try {
                                            // Preview reads the bitmap straight from the
                                            // ImageView. A drawable that is not a BitmapDrawable
                                            // makes the cast fail, and the error is logged.
                                            val bitmap = (requireView().findViewById<ImageView>(R.id.img_attach).drawable as BitmapDrawable).bitmap
                                            bitmap?.let { Util.showImageGallery(requireContext(), it, v) }
                                        } catch (e: Exception) {
                                            LogTrace.logCatch(requireContext(), this@FragmentoDialogoChamado.javaClass, e, true)
                                        }
                                    }
                                }, false)
                            }
                        }
                    }
                } else {
                    // Request code 1 is the one onActivityResult checks.
                    Util.abrirGaleria(this, 1)
                }
            } else if (v == this.btnFechar) {
                // Cancel re-enables the opening view before closing; nothing is saved.
                if (this.vButton != null) {
                    vButton!!.isClickable = true
                }
                mAlertDialog.dismiss()
            } else if (v == this.btnGravar)
                this.gravar()
        } catch (e: Exception) {
            LogTrace.logCatch(this.requireContext(), this.requireContext()::class.java, e, true)
        }
    }

    /**
     * Only RESULT_OK with request code 1 is handled. Any other result leaves mAnexo as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {
                    // The result must carry the picked file path in the "arquivo" extra. A missing
                    // intent, extras or string throws, and the catch below logs it and clears
                    // mAnexo.
                    val arquivo = File(data!!.extras!!.getString("arquivo")!!)
                    if (!arquivo.isFile)
                        throw RuntimeException(this.requireContext().resources.getString(R.string.atendimento_nao_e_arquivo))

                    val uri = Uri.fromFile(File(data.extras!!.getString("arquivo")!!))
                    // mAnexo takes the path returned by retornaCaminhoFotoURINew. The picked file
                    // is deleted only after that call returns a non-null path; a null result
                    // throws at !! and is handled by the catch.
                    this.mAnexo = Util.retornaCaminhoFotoURINew(uri, 0, "Foto_Chamado", this.requireContext())!!.also {
                        arquivo.delete()
                    }

                    val imageView = this.requireView().findViewById<View>(R.id.img_attach) as ImageView
                    Util.mostraImagem(imageView, this.mAnexo)
                } catch (e: Exception) {
                    LogTrace.logCatch(this.requireContext(), this.javaClass, e, true)
                    this.mAnexo = ""
                }
            }
        }
    }

    /**
     * Matches the extensions anywhere in the name, not only at its end. For example,
     * "foto.png.tmp" also returns true.
     */
    fun contains(valor: String): Boolean {
        return (valor.contains(".docx")) || (valor.contains(".doc")) || (valor.contains(".xlsx")) || (valor.contains(".xls")) || (valor.contains(".jpeg")) || (valor.contains(".jpg")) || (valor.contains(".png")) || (valor.contains(".pdf"))
    }

    /**
     * Both branches first clear the dependent list. A code of 0 means the placeholder was chosen,
     * so the list gets back its single placeholder; any other code loads the items that belong to
     * the chosen entry. Selection is then reset to the first item and the adapter is notified.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            if (parent == this.requireView().findViewById<Spinner>(R.id.spn_departamento)) {
                val mDb: SQLiteDatabase = SqliteDataBaseHelper.openDB(this.requireContext())
                val mDaoAtendimento = AtendimentoDAOHelper(mDb)
                val departamento = this.requireView().findViewById<Spinner>(R.id.spn_departamento).selectedItem as Departamento
                listaTipoAtendimento.clear()
                // For example, choosing department 3 loads selectTipoAtendimento(3), while going
                // back to the placeholder (code 0) leaves only the placeholder type item.
                if (departamento.codDepartamento == 0)
                    this.listaTipoAtendimento.add(mDaoAtendimento.selecioneTipoAtendimento())
                else
                    this.listaTipoAtendimento.addAll(mDaoAtendimento.selectTipoAtendimento(departamento.codDepartamento!!))

                SqliteDataBaseHelper.closeDB(mDb)

                this.requireView().findViewById<Spinner>(R.id.spn_tipo_atendimento).setSelection(0)
                (this.requireView().findViewById<Spinner>(R.id.spn_tipo_atendimento).adapter as AdapterDepartamento).notifyDataSetChanged()
            } else if (parent == this.requireView().findViewById<Spinner>(R.id.spn_rede)) {
                val mDb: SQLiteDatabase = SqliteDataBaseHelper.openDB(this.requireContext())
                val loja = this.requireView().findViewById<Spinner>(R.id.spn_rede).selectedItem as RedeLoja
                val daoRedeLoja = RedeLojaDAOHelper(mDb)
                this.listaLojas.clear()

                // Same rule for networks: codRede 0 restores the store placeholder, and any other
                // value loads the stores of that network.
                if (loja.codRede == 0)
                    this.listaLojas.add(daoRedeLoja.selecioneLoja())
                else
                    this.listaLojas.addAll(daoRedeLoja.select(loja.codRede!!))

                SqliteDataBaseHelper.closeDB(mDb)

                this.requireView().findViewById<Spinner>(R.id.spn_loja).setSelection(0)
                (this.requireView().findViewById<Spinner>(R.id.spn_loja).adapter as AdapterRedeLoja).notifyDataSetChanged()
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this.requireContext(), this.requireContext()::class.java, e, true)
        }
    }

    /**
     * No action is needed when the selection is cleared.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * The three casts run before any validation, so a missing selection throws, and onClick logs
     * it. Checks run in this order: department, type of service, then network and store only if
     * the store section is visible and the type's flLoja is 1, then the description. The first
     * failing check returns and leaves the dialog open.
     */
    private fun gravar() {
        val departamento = this.requireView().findViewById<Spinner>(R.id.spn_departamento).selectedItem as Departamento
        val tipoDepartamento = this.requireView().findViewById<Spinner>(R.id.spn_tipo_atendimento).selectedItem as Departamento
        val lojaSelecionada = this.requireView().findViewById<Spinner>(R.id.spn_loja).selectedItem as RedeLoja

        if (Util.validaSpinnerDepartamento(this.requireView().findViewById(R.id.spn_departamento), this.requireContext())) {
            if (Util.validaSpinnerTipoAtendimento(this.requireView().findViewById(R.id.spn_tipo_atendimento), this.requireContext())) {
                if (this.mView.findViewById<View>(R.id.ln_loja).visibility == View.VISIBLE) {
                    if (tipoDepartamento.flLoja != null && tipoDepartamento.flLoja == 1) {
                        if (!Util.validaSpinnerRede(this.requireView().findViewById(R.id.spn_rede), this.requireContext())) return
                        if (!Util.validaSpinnerRedeLoja(this.requireView().findViewById(R.id.spn_loja), this.requireContext())) return
                    }
                }

                // The description goes through validaEditTextTamanho with 10 as its size argument.
                if (!Util.validaEditTextTamanho(this.requireView().findViewById(R.id.edt_descricao), this.requireContext(), 10)) return

                val login = Login().retornar(this.requireContext())
                val dataAtual = FormataData.retornaDataFormat(FormataData.SQL_3)
                val data = FormataData.retornaDataFormat(FormataData.Numerico)
                val nomeImagem = Util.retonarNomeFoto(mAnexo)
                val path = EndPoint.url_carrega_fotos_chamados

                // o código do atendimento é gerado a partir da data/hora atual
                val sdf = SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS")
                // The timestamp is parsed, reformatted and turned into a Calendar, then formatted
                // with SQL_8 and read as a Long. If that output is not all digits, toLong throws,
                // and onClick logs it. The "kk" pattern gives hours 1–24.
                val date = sdf.parse(dataAtual!!)!!
                val newFormat = sdf.format(date)
                val c = FormataData.getCalendar(newFormat, FormataData.SQL_3)
                val codAtendimento = FormataData.get(c!!, FormataData.SQL_8)!!.toLong()

                val atendimentoChamado = AtendimentoChamado()
                atendimentoChamado.codAtendimento = codAtendimento
                atendimentoChamado.codPessoa = login!!.codPessoa
                atendimentoChamado.data = dataAtual
                atendimentoChamado.codDepartamento = departamento.codDepartamento
                atendimentoChamado.desDepartamento = departamento.desDepartamento
                atendimentoChamado.codTipoAtendimento = tipoDepartamento.codTipoAtendimento
                atendimentoChamado.desTipoDepartamento = tipoDepartamento.desTipoDepartamento
                // The store code and name are stored only when the store section is visible and
                // flLoja is 1. Otherwise they are 0 and an empty name.
                atendimentoChamado.codLoja = if (this.requireView().findViewById<LinearLayout>(R.id.ln_loja).visibility == View.VISIBLE && tipoDepartamento.flLoja == 1) lojaSelecionada.codLoja else 0
                atendimentoChamado.nomeLoja = if (this.requireView().findViewById<LinearLayout>(R.id.ln_loja).visibility == View.VISIBLE && tipoDepartamento.flLoja == 1) lojaSelecionada.nomLoja else ""
                // String.replace with a String argument removes that literal character sequence;
                // it is not treated as a regular expression.
                atendimentoChamado.primeiroComentario = this.requireView().findViewById<EditText>(R.id.edt_descricao).text.toString().replace("/\\/", "")
                atendimentoChamado.flStatus = 0
                atendimentoChamado.qtdFlNaoLida = 0

                val atendimentoDetalhe = AtendimentoChamadoDetalhe()
                // The detail id is derived from the ticket id. For example, ticket 1000 gives
                // detail 1002.
                atendimentoDetalhe.codAtendimentoDetalhe = codAtendimento + 2
                atendimentoDetalhe.codAtendimento = codAtendimento
                atendimentoDetalhe.data = dataAtual
                atendimentoDetalhe.descricao = this.requireView().findViewById<EditText>(R.id.edt_descricao).text.toString().replace("/\\/", "")
                atendimentoDetalhe.anexo = this.mAnexo
                // The attachment type is the text after the last dot, so "/dir/foto.jpg" gives
                // "jpg". A path with no dot yields the whole path.
                atendimentoDetalhe.tipoAnexo = if (this.mAnexo.isNotEmpty()) mAnexo.split(".")[mAnexo.split(".").size - 1] else ""
                atendimentoDetalhe.dataAnexo = if (this.mAnexo.isNotEmpty()) Util.retornaDataFoto(mAnexo) else ""
                atendimentoDetalhe.codPessoa = login.codPessoa
                atendimentoDetalhe.nomPessoa = login.nomPessoa
                // The URL joins the upload path, the person code, today's numeric date and the
                // image name. trim only drops the spaces around the template, and the name part is
                // filled in even when there is no attachment.
                atendimentoDetalhe.url = " $path/${login.codPessoa}/$data/$nomeImagem ".trim()
                atendimentoDetalhe.flLido = 0

                val mLista = ArrayList<AtendimentoChamadoDetalhe>()
                mLista.add(atendimentoDetalhe)
                atendimentoChamado.mLista = mLista

                // Nothing is sent until the user confirms. The task receives this fragment and the
                // fully built ticket.
                Alerta.show(this.requireContext(), this.requireContext().resources.getString(R.string.atendimento_abrir), this.requireContext().resources.getString(R.string.transmissao_msg_envio), this.requireContext().resources.getString(R.string.btn_sim), object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        try {
                            TaskEnviaAtendimento(requireContext(), this@FragmentoDialogoChamado, 0).execute(atendimentoChamado)
                        } catch (e: Exception) {
                            LogTrace.logCatch(requireContext(), this.javaClass, e, true)
                        }
                    }
                }, false)
            }
        }
    }

    /**
     * On success the opening view is re-enabled and the dialog closed. On failure the server
     * message is turned from HTML into plain text and shown, and the dialog stays open so the user
     * can retry.
     */
    override fun onRetorno(sucesso: Boolean, mensagem: String, atendimento: AtendimentoChamado) {
        try {
            if (sucesso) {
                if (this.vButton != null) {
                    this.vButton!!.isClickable = true
                }
                mAlertDialog.dismiss()

                // The detail list is emptied before the ticket is handed to the activity, so the
                // activity gets the ticket without its details.
                atendimento.mLista?.let {
                    if (it.isNotEmpty())
                        it.clear()
                }

                // The host activity must implement CallBack_Projeto. Otherwise the cast throws and
                // the error is only logged.
                val activity : CallBack_Projeto = this.activity as CallBack_Projeto
                activity.onRetorno(true, "", atendimento)
            } else {
                Alerta.show(this.requireContext(), this.requireContext().resources.getString(R.string.msg_erro), Html.fromHtml(mensagem).toString(), false)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this.requireContext(), this.requireContext()::class.java, e, true)
        }
    }
}
