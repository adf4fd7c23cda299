/*
 * Shows an allowance-entry dialog for one AjudaCustoNovo record passed in the arguments,
 * displaying its start and end stores, taking a per-visit value and saving it back to SQLite.
 * DialogFragment calls onCreateDialog before onCreateView, so the AlertDialog exists when the
 * inflated layout is attached to it. onActivityCreated then fills the fields through controles,
 * and onShow wires both buttons once they exist. The dialog must be opened through show, because
 * both buttons touch vButton, which only show sets.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.controller.FragmentoAppProjeto
import br.com.jalvetec.pg_promotores.regras.model.AjudaCustoNovo
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.TextWatcherFormatAJC
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AjudaCustoDAOHelper

class FragmentDialogColetaAjudaCustoNovo : FragmentoAppProjeto() {

    private var TAG = "FRAGMENTO_PRODUTO"

    private lateinit var mAlertDialog: androidx.appcompat.app.AlertDialog
    private lateinit var mView: View
    private var ajudaCustoNovo: AjudaCustoNovo? = null
    /**
     * Row index read from the arguments and handed back to the host through onRetorno after
     * saving.
     */
    private var posicao: Int? = 0

    private lateinit var btnSalvar: Button
    private lateinit var btnFechar: Button
    private lateinit var vButton : View

    /**
     * The buttons get null listeners here; onShow replaces their click handlers, so the dialog
     * closes only when the code calls dismiss, and a failed validation keeps it open.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = androidx.appcompat.app.AlertDialog.Builder(context!!,
            R.style.MyAlertDialogStyle_FragmentoDialogo
        ).setIcon(null)
            .setNegativeButton(activity!!.resources.getString(R.string.btn_cancelar), null)
            .setPositiveButton(activity!!.resources.getString(R.string.btn_salvar), null)
            .setTitle(activity!!.resources.getString(R.string.ajuda_de_custo))

        mAlertDialog = builder.create()
        mAlertDialog.setOnShowListener(this)
        return mAlertDialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.layout_fragmento_ajuda_custo, container, false)
        // The view is attached to the dialog, not only returned, because the content of an
        // AlertDialog comes from setView.
        mAlertDialog.setView(mView)

        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    private fun controles() {
        if (arguments != null) {
            // The non-null cast throws if the key is missing; the catch in onActivityCreated logs
            // that. getInt on the next line yields 0 when "posicao" is absent.
            ajudaCustoNovo = arguments!!.getSerializable("ajudaCustoNovo") as AjudaCustoNovo
            posicao = arguments!!.getInt("posicao")

            if (ajudaCustoNovo != null) {
                view!!.findViewById<TextView>(R.id.txtNomeLojaInicio).text = ajudaCustoNovo!!.desLojaInicio
                view!!.findViewById<TextView>(R.id.txtEnderecoInicio).text = ajudaCustoNovo!!.enderecoLojaInicio

                view!!.findViewById<TextView>(R.id.txtNomeLojaFim).text = ajudaCustoNovo!!.desLojaFim
                view!!.findViewById<TextView>(R.id.txtEnderecoFim).text = ajudaCustoNovo!!.enderecoLojaFim

                // The watcher gets the value field, the total field and qtdVisitas, which must not
                // be null. It is added before the prefill below, so text set there also passes
                // through it.
                view!!.findViewById<EditText>(R.id.edt_valor).addTextChangedListener(
                    TextWatcherFormatAJC(context!!,view!!.findViewById<EditText>(R.id.edt_valor),
                        view!!.findViewById<EditText>(R.id.edt_valor_total), ajudaCustoNovo!!.qtdVisitas!!))

                // Fields are prefilled only for records already saved once (flag 1). "%.2f" uses
                // the default locale, so 12.5 becomes "R$12,50" under a Brazilian locale.
                if (ajudaCustoNovo!!.flValorPreenchido != null) {
                    if (ajudaCustoNovo!!.flValorPreenchido == 1) {
                        view!!.findViewById<EditText>(R.id.edt_valor).setText("R$"+String.format("%.2f", ajudaCustoNovo!!.valorVisita))
                        view!!.findViewById<EditText>(R.id.edt_valor_total).setText("R$"+String.format("%.2f", ajudaCustoNovo!!.valorTotal))
                    }
                }
            }
        }
    }

    /**
     * Commits with commitAllowingStateLoss, so the dialog is added even after the host has saved
     * its state. Stores v so that either button can make it clickable again.
     */
    fun show(manager: FragmentManager, v: View) {
        try {
            vButton = v
            val ft = manager.beginTransaction()
            ft.add(this, TAG)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    /**
     * getButton returns the buttons only once the dialog is shown, which is why they are looked up
     * here and not in onCreateDialog.
     */
    override fun onShow(dialog: DialogInterface?) {
        btnSalvar = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        btnSalvar.setTextColor(ContextCompat.getColor(context!!, R.color.projeto))
        btnSalvar.setOnClickListener {
            if (validaCampos()) {
                gravar()
            }
        }

        btnFechar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        btnFechar.setTextColor(ContextCompat.getColor(context!!, R.color.projeto))
        btnFechar.setOnClickListener {
            vButton.isClickable = true
            mAlertDialog.dismiss()
        }
    }

    /**
     * The result is simply what Util.validaEditText returns for the value field.
     */
    private fun validaCampos(): Boolean {
        var retorno = false

        if (Util.validaEditText(view!!.findViewById<EditText>(R.id.edt_valor), context!!)){
            retorno = true
        }

        return retorno
    }

    private fun gravar(){
        if (ajudaCustoNovo != null) {
            // Converte o valor formatado ("R$1.234,56") para Double
            ajudaCustoNovo!!.valorVisita = view!!.findViewById<EditText>(R.id.edt_valor).text.toString().replace("R$",
                "").replace(".", "").replace(",", ".").toDouble()
            // The total field is parsed the same way, so "R$2.469,12" becomes 2469.12. Text that
            // still fails to parse throws NumberFormatException.
            ajudaCustoNovo!!.valorTotal = view!!.findViewById<EditText>(R.id.edt_valor_total).text.toString().replace("R$",
                "").replace(".", "").replace(",", ".").toDouble()
            // Setting flValorPreenchido to 1 makes controles prefill both fields the next time
            // this record is opened.
            ajudaCustoNovo!!.flEnviado = 0
            ajudaCustoNovo!!.flValorPreenchido = 1

            val db = SqliteDataBaseHelper.openDB(context!!)
            val ajudaCustoDAOHelper = AjudaCustoDAOHelper(db)
            ajudaCustoDAOHelper.updateRegistro(ajudaCustoNovo!!)
        }

        (context as CallBack_Projeto).onRetorno(posicao!!)
        // This runs after the host context, which must implement CallBack_Projeto or the cast
        // above throws, gets posicao. It runs even when ajudaCustoNovo was null and nothing was
        // written.
        vButton.isClickable = true
        mAlertDialog.dismiss()
    }

}
