/*
 * Shows a dialog for recording one product in the current survey: whether it is present, its price
 * and stock, or a rupture reason when it is absent. show() adds the fragment under TAG. The dialog
 * is built in onCreateDialog and gets its content in onCreateView. Then controles() loads the
 * reason list, restores any saved record for this survey and SKU, and hides sections that the
 * product's vinculo turns off. onShow takes over both buttons. onClick validates the visible
 * fields, checks the price band, then gravar() replaces the stored record and reports posicao back
 * to the host. mAlertDialog, produto, mColetaProduto and vButton carry state between these steps.
 */
package br.com.jalvetec.pg_promotores.coleta.produto.fragmento

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterCodeData
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.controller.FragmentoAppProjeto
import br.com.jalvetec.pg_promotores.regras.model.CodeData
import br.com.jalvetec.pg_promotores.regras.model.ColetaProduto
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Produto
import br.com.jalvetec.pg_promotores.regras.model.Vinculo_Produto
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.TextWatcherFormatProduto
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.CodeDataDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaProdutoDAOHelper

import java.text.NumberFormat
import java.util.Locale

/**
 * The fragment handles its own dialog's show event, the presence switch and both dialog buttons.
 * The host context must implement CallBack_Projeto, because gravar() casts it to that type.
 */
class FragmentoDialogoProduto : FragmentoAppProjeto(),
    DialogInterface.OnShowListener,
    CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private lateinit var mView: View
    private lateinit var mAlertDialog: AlertDialog
    private lateinit var btnSalvar: Button
    private lateinit var btnFechar: Button
    private var TAG = "FRAGMENTO_PRODUTO"
    /**
     * This is the view passed to show(). It is made clickable again only when Cancel is pressed or
     * after a successful save.
     */
    private var vButton: View? = null
    /**
     * This is the record found in controles() for the current survey and SKU, or null if there is
     * none. gravar() reuses its id.
     */
    private var mColetaProduto: ColetaProduto? = null
    private var produto: Produto? = null
    /**
     * This comes from the "posicao" argument and is handed back unchanged through onRetorno.
     */
    private var posicao: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both buttons get null listeners here, so by default AlertDialog would dismiss on any
        // click. onShow replaces them so that a failed validation can keep the dialog open.
        val builder = AlertDialog.Builder(
            activity!!, R.style.MyAlertDialogStyle_FragmentoDialogo
        ).setIcon(null)
            .setNegativeButton(activity!!.resources.getString(R.string.btn_cancelar), null)
            .setPositiveButton(activity!!.resources.getString(R.string.btn_salvar), null)
            .setTitle(activity!!.resources.getString(R.string.coleta_produto))


        mAlertDialog = builder.create()
        // getButton only returns the buttons once the dialog is showing, so they are wired in
        // onShow rather than here.
        mAlertDialog.setOnShowListener(this)

        return mAlertDialog

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView =
            inflater.inflate(R.layout.layout_fragmento_produto, container, false)
        // The same inflated view becomes the dialog content and the fragment view, which lets
        // later methods find widgets through requireView().
        mAlertDialog.setView(mView)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            controles()
        }catch (e:Exception){
            LogTrace.logCatch(context!!, context!!::class.java, e, true)
        }

    }

    // =============================================================================================
    // Métodos Invocados
    // =============================================================================================
    private fun controles() {
        val db = SqliteDataBaseHelper.openDB(context!!)

        // The listener is registered before the saved state is restored. Setting isChecked below
        // therefore fires onCheckedChanged and reveals the present-product sections.
        requireView().findViewById<Switch>(R.id.s_presente).setOnCheckedChangeListener(this)

        val codeDataDAOHelper = CodeDataDAOHelper(db)
        // The code rows under the "MOTIVO_RUPTURA" key fill the reason spinner. The same list is
        // searched below to restore the saved reason.
        val listMotivoRuptura = codeDataDAOHelper.select("MOTIVO_RUPTURA")
        requireView().findViewById<Spinner>(R.id.spnMotivoRuptura).adapter =
            AdapterCodeData(context!!, listMotivoRuptura)

        requireView().findViewById<EditText>(R.id.edt_preco).addTextChangedListener(
            TextWatcherFormatProduto(
                context!!,
                requireView().findViewById(R.id.edt_preco)
            )
        )

        // With no arguments, produto stays null and nothing is restored. ativa_desativa(null) then
        // hides nothing.
        if (arguments != null) {
            produto = arguments!!.getSerializable("produto") as Produto
            posicao = arguments!!.getInt("posicao")
            requireView().findViewById<TextView>(R.id.nome_sku).text =
                produto!!.desSku.toString()

            // The saved record is looked up by the current survey id and the product's SKU.
            val pesquisa = Pesquisa().retornar(context!!)
            mColetaProduto = ColetaProdutoDAOHelper(db).select(
                pesquisa!!.id!!,
                produto?.codSku!!
            )

            if (mColetaProduto != null) {

                // The switch is turned on only when flPresente is exactly 1. Null or any other
                // value leaves it as the layout set it.
                if (mColetaProduto!!.flPresente != null
                    && mColetaProduto!!.flPresente == 1
                ) {
                    requireView().findViewById<Switch>(R.id.s_presente).isChecked = true
                }
                requireView().findViewById<EditText>(R.id.edt_preco).setText(
                    mColetaProduto!!.preco
                )
                requireView().findViewById<EditText>(R.id.edt_estoque).setText(
                    mColetaProduto!!.estoque.toString()
                )

                // The loop selects the position whose codigo equals the saved reason. If nothing
                // matches, the selection is left alone; if several match, the last one wins.
                for (i in 0 until listMotivoRuptura!!.size) {
                    if (listMotivoRuptura[i]!!.codigo == mColetaProduto!!.codMotivoRuptura) {
                        requireView().findViewById<Spinner>(R.id.spnMotivoRuptura).setSelection(
                            i
                        )

                    }
                }

            }
        }

        SqliteDataBaseHelper.closeDB(db)
        // This runs after the restore, so a vinculo flag of 0 hides a section even if
        // onCheckedChanged just made it visible.
        ativa_desativa(produto?.vinculo)
    }

    /**
     * The method only ever hides sections. A flag equal to 0 hides its block, while a null
     * vinculo, a null flag or any other value leaves visibility unchanged.
     */
    private fun ativa_desativa(vinculo: Vinculo_Produto?) {
        val vinculo_produto = vinculo

        if (vinculo_produto?.flPreco == 0) {
            requireView().findViewById<LinearLayout>(R.id.ln_preco).visibility = View.GONE
        }
        if (vinculo_produto?.flEstoque == 0) {
            requireView().findViewById<LinearLayout>(R.id.ln_estoque).visibility = View.GONE
        }
        if (vinculo_produto?.flMotivoRuptura == 0) {
            requireView().findViewById<LinearLayout>(R.id.ln_motivo_ruptura).visibility = View.GONE
        }
    }

    /**
     * Turning the switch on shows the product, price and stock blocks and hides the reason.
     * Turning it off does the reverse. ativa_desativa then re-hides any block its flag disables:
     * for example, with flPreco 0 the price block stays hidden even when the switch is on.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        try {
            if (buttonView == requireView().findViewById<Switch>(R.id.s_presente)) {
                requireView().findViewById<LinearLayout>(R.id.ln_produto).visibility =
                    if (isChecked) View.VISIBLE else View.GONE
                requireView().findViewById<LinearLayout>(R.id.ln_preco).visibility =
                    if (isChecked) View.VISIBLE else View.GONE
                requireView().findViewById<LinearLayout>(R.id.ln_estoque).visibility =
                    if (isChecked) View.VISIBLE else View.GONE
                requireView().findViewById<LinearLayout>(R.id.ln_motivo_ruptura).visibility =
                    if (isChecked) View.GONE else View.VISIBLE
                ativa_desativa(produto?.vinculo)
            }
        }catch (e:Exception){
            LogTrace.logCatch(context!!, context!!::class.java, e, true)
        }
    }

    /**
     * The fragment is added with no container, under TAG. commitAllowingStateLoss lets the
     * transaction commit even after the host's state was saved, at the cost of losing it on
     * restore.
     */
    @SuppressLint("CommitTransaction")
    fun show(manager: FragmentManager, v: View) {
        try {
            vButton = v
            val ft = manager.beginTransaction()
            ft.add(this, TAG)
            ft.commitAllowingStateLoss()
        }catch (e:Exception){
            LogTrace.logCatch(context!!, context!!::class.java, e, true)
        }
    }

    /**
     * Replacing the click listeners removes the automatic dismiss. From here on, only onClick
     * decides when the dialog closes.
     */
    override fun onShow(dialog: DialogInterface?) {
        btnSalvar = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        btnSalvar.setOnClickListener(this)

        btnFechar = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        btnFechar.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        try {
            if (v == btnFechar) {
                vButton?.setClickable(true)
                mAlertDialog.dismiss()
            } else if (v == btnSalvar) {
                // The checks run in order: reason when absent, then price, then stock. Each runs
                // only when its block is visible, and the first failure returns with the dialog
                // left open.
                if (!requireView().findViewById<Switch>(R.id.s_presente).isChecked
                    && requireView().findViewById<LinearLayout>(R.id.ln_motivo_ruptura).visibility == View.VISIBLE
                ) {
                    if (!Util.validaSpinnerCodeData(
                            requireView().findViewById<View>(R.id.spnMotivoRuptura) as Spinner,
                            context!!
                        )
                    ) {
                        return
                    }
                }
                if (requireView().findViewById<Switch>(R.id.s_presente).isChecked
                    && requireView().findViewById<LinearLayout>(R.id.ln_preco).visibility == View.VISIBLE
                ) {
                    if (!Util.validaEditTextPreco(requireView().findViewById(R.id.edt_preco), context!!)) {
                        return
                    }
                }
                if (requireView().findViewById<Switch>(R.id.s_presente).isChecked
                    && requireView().findViewById<LinearLayout>(R.id.ln_estoque).visibility == View.VISIBLE
                ) {
                    if (!Util.validaEditTextInteiro(
                            requireView().findViewById<EditText>(R.id.edt_estoque),
                            context!!, true
                        )
                    ) {
                        return
                    }
                }

                // A non-null result means an alert was shown. Saving is then left to that alert's
                // button, or blocked when the band is locked.
                if (onAlertaBandaPreco() != null) return

                gravar()
            }
        }catch (e:Exception){
            LogTrace.logCatch(context!!, context!!::class.java, e, true)
        }
    }

    /**
     * Returns the alert it showed, or null when the price passed or was not checked. onClick saves
     * directly only on null. With no vinculo there is no band, so nothing is checked; otherwise
     * alerting defaults to on and locking to off.
     */
    private fun onAlertaBandaPreco(): android.app.AlertDialog? {

        var alerta: android.app.AlertDialog? = null

        // These defaults apply only when vinculo is null, and in that case the check below is
        // skipped anyway.
        var flAlertaBanda = produto!!.vinculo?.flAlertaBanda ?: 1
        var flTravarBanda = produto!!.vinculo?.flTravarBanda ?: 0
        //Alerta de preço
        if (requireView().findViewById<Switch>(R.id.s_presente).isChecked
            && requireView().findViewById<LinearLayout>(R.id.ln_preco).visibility == View.VISIBLE
            && flAlertaBanda == 1
            && produto!!.vinculo != null
        ) {

            // The price is parsed from the masked text by dropping R and $, removing thousands
            // dots and turning the comma into a decimal point. For example, "R$1.234,56" becomes
            // "1234.56", which is 1234.56.
            val preco =
                requireView().findViewById<EditText>(R.id.edt_preco).text.toString()
                    .replace("[R]".toRegex(), "")
                    .replace("[$]".toRegex(), "")
                    .replace(".", "")
                    .replace(",", ".")
                    .toDouble()

            val precoMinimo = produto!!.vinculo!!.precoMinimo.toString().toDouble()
            val precoMaximo = produto!!.vinculo!!.precoMaximo.toString().toDouble()

            // A bound of 0.0 on either side turns the band check off. For example, with minimum
            // 5.0 and maximum 10.0, a price of 12.0 triggers the alert, while 7.5 passes and
            // returns null.
            if (!(precoMinimo == 0.0 || precoMaximo == 0.0) &&
                (preco < precoMinimo ||
                        preco > precoMaximo)
            ) {

                // The _COLETADO, _MINIMO and _MAXIMO placeholders in the string resource are
                // filled with the typed text and the bounds. The bounds are formatted as
                // Brazilian-Portuguese currency.
                val msg =
                    resources.getString(R.string.coleta_fragmento_preco)
                        .replace("_COLETADO", requireView().findViewById<EditText>(R.id.edt_preco).text.toString())
                        .replace(
                            "_MINIMO",
                            NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(
                                precoMinimo
                            )
                        )
                        .replace(
                            "_MAXIMO",
                            NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(
                                precoMaximo
                            )
                        )


                if (msg.isNotEmpty()) {
                    // With flTravarBanda 1, the alert has no save action, so the user must correct
                    // the price. Otherwise it offers a Gravar button that saves despite the
                    // out-of-band price.
                    if (flTravarBanda == 1) {
                        alerta = Alerta.show(
                            context!!,
                            context!!.resources.getString(R.string.msg_atencao), msg,
                            false
                        )
                    } else {
                        alerta = Alerta.show(
                            context!!,
                            context!!.resources.getString(R.string.msg_atencao), msg,
                            resources.getString(R.string.btn_gravar),
                            DialogInterface.OnClickListener { p0, p1 ->
                                try {
                                    gravar()
                                } catch (e: Exception) {
                                    LogTrace.logCatch(context!!, context!!::class.java, e, true)
                                }
                            }, false
                        )
                    }
                }
            }
        }
        return alerta

    }

    /**
     * A fresh ColetaProduto is built from the form. Blocks that are hidden or do not apply store
     * "" for price and 0 for stock and reason. Rows matching company, category, brand and SKU are
     * deleted before the insert, so the new row replaces them.
     */
    private fun gravar() {

        // The selected item is read and cast even when the reason is not used. Its codigo is kept
        // only when the reason block is visible and the switch is off.
        val cdMotivoRuptura =
            requireView().findViewById<Spinner>(R.id.spnMotivoRuptura).selectedItem as CodeData
        var objPesquisa = Pesquisa().retornar(context!!)


        val presente =
            if (requireView().findViewById<Switch>(R.id.s_presente).isChecked) 1
            else 0
        val preco =

            if (requireView().findViewById<Switch>(R.id.s_presente).isChecked &&
                requireView().findViewById<LinearLayout>(R.id.ln_preco).visibility == View.VISIBLE
            ) {
                requireView().findViewById<EditText>(R.id.edt_preco).text.toString().trim()
            } else {
                ""
            }

        val estoque =
            if (requireView().findViewById<Switch>(R.id.s_presente).isChecked
                && requireView().findViewById<LinearLayout>(R.id.ln_estoque).visibility == View.VISIBLE
            ) {
                // toInt is reached only for a visible stock block. onClick has already run
                // validaEditTextInteiro on that block, but the Gravar path from the band alert did
                // not repeat the check.
                requireView().findViewById<EditText>(R.id.edt_estoque).text.toString().toInt()
            } else {
                0
            }

        val cdMotivoRuptura2 =
            if (requireView().findViewById<LinearLayout>(R.id.ln_motivo_ruptura).visibility == View.VISIBLE
                && requireView().findViewById<Switch>(R.id.s_presente).isChecked.not()
            ) {
                cdMotivoRuptura.codigo
            } else 0

        val coletaProduto = ColetaProduto()
        // Reusing the loaded id keeps the record identity for an edit. A new record gets 0.
        coletaProduto.id = if (mColetaProduto != null) mColetaProduto!!.id else 0
        coletaProduto.codPesquisa = objPesquisa!!.id
        coletaProduto.codEmpresa = produto!!.codEmpresa
        coletaProduto.codCategoria = produto!!.codCategoria
        coletaProduto.codMarca = produto!!.codMarca
        coletaProduto.codSku = produto!!.codSku
        coletaProduto.flPresente = presente
        coletaProduto.estoque = estoque
        coletaProduto.codMotivoRuptura = cdMotivoRuptura2
        coletaProduto.preco = preco
        // status is set on the Produto object received in the arguments. It is not written to the
        // database here.
        produto!!.status = 2

        val db = SqliteDataBaseHelper.openDB(context!!)

        ColetaProdutoDAOHelper(db).also {
            it.deletar(coletaProduto.codEmpresa!!, coletaProduto.codCategoria!!, coletaProduto.codMarca!!, coletaProduto.codSku!!)
            it.insert(coletaProduto)
        }
        SqliteDataBaseHelper.closeDB(db)

        // After the database is closed, the caller's view is re-enabled and the dialog is
        // dismissed. The host is then told which posicao changed.
        vButton?.setClickable(true)
        mAlertDialog.dismiss()
        (context as CallBack_Projeto).onRetorno(posicao)
    }
}
