/*
 * Runs a store-adding dialog: the user narrows a search with UF, city and bandeira spinners loaded
 * from the local SQLite tables, searches, filters the results by text, ticks stores and sends
 * them. The spinners cascade: a UF choice reloads the cities and resets the bandeiras, and a city
 * choice reloads the bandeiras. The search button starts Task_Pesquisar_Lojas, and a list returned
 * through onRetorno_Roteiro is copied into lista_fragmento by the nested Task, which drives the
 * progress wheel and the not-found text through show, hide and onRetorno. Saving sends the ticked
 * items through Task_Add_Loja after a confirmation, and onRetorno_2 handles the reply.
 * onCreateDialog must run before onCreateView, because onCreateView calls setView on the lateinit
 * mAlertDialog.
 */
package br.com.jalvetec.pg_promotores.principal.fragmento

import android.app.Dialog
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterBandeiraUfCidade
import br.com.jalvetec.pg_promotores.recycle.RecycleRoteiroAddLoja
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.controller.FragmentoAppProjeto
import br.com.jalvetec.pg_promotores.regras.model.BandeiraUfCidade
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.BandeiraUfCidadeDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.tasks.Task_Add_Loja
import br.com.jalvetec.pg_promotores.util.webclient.tasks.Task_Pesquisar_Lojas

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pnikosis.materialishprogress.ProgressWheel

import java.util.ArrayList

/**
 * The fragment is itself the listener for the spinners and the search box, and is also passed as
 * the click listener for the dialog buttons and the search button and as the dialog's show
 * listener.
 */
class FragmentoDialogoAddLoja : FragmentoAppProjeto(), AdapterView.OnItemSelectedListener, SearchView.OnQueryTextListener {

    /**
     * Used as the fragment tag when show(manager, v) adds this dialog.
     */
    private var TAG = "FRAGMENTO_ADD_LOJA"
    private lateinit var mAlertDialog: AlertDialog
    private lateinit var mView: View
    private lateinit var btnSalvar: Button
    private lateinit var btnFechar: Button
    /**
     * The view passed to show(manager, v); it is made clickable again only when the dialog is
     * closed with the cancel button.
     */
    private var vButton: View? = null
    /**
     * Backs the RecycleRoteiroAddLoja adapter built in controles; Task clears and refills it and
     * onRetorno_2 clears it, each time followed by notifyDataSetChanged.
     */
    private var lista_fragmento = ArrayList<Roteiro>()
    private var mRecycle: RecycleRoteiroAddLoja? = null
    /**
     * These three lists back the spinner adapters. They are vals and are changed in place, with
     * the adapter notified after each change.
     */
    private val lista_uf = ArrayList<BandeiraUfCidade>()
    private val lista_cidade = ArrayList<BandeiraUfCidade>()
    private val lista_bandeira = ArrayList<BandeiraUfCidade>()

    /**
     * The buttons get null listeners here, and onShow replaces their click listeners. Because of
     * that, a click no longer dismisses the dialog on its own: cancel dismisses it explicitly, and
     * save leaves it open.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mAlertDialog = AlertDialog.Builder(activity!!, R.style.MyAlertDialogStyle_FragmentoDialogo)
                .setIcon(null)
                .setNegativeButton(activity!!.resources.getString(R.string.btn_cancelar), null)
                .setPositiveButton(activity!!.resources.getString(R.string.btn_salvar), null)
                .setTitle(activity!!.resources.getString(R.string.adicionar_lojas))
                .create()
        // The buttons can only be fetched from the AlertDialog after it is shown, so wiring waits
        // for onShow.
        mAlertDialog.setOnShowListener(this)
        return mAlertDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mAlertDialog must already be assigned by onCreateDialog, or this lateinit access throws.
        mView = inflater.inflate(R.layout.layout_fragmento_add_loja, container, false)
        mAlertDialog.setView(mView)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // Any failure while wiring the controls is logged rather than rethrown.
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    /**
     * The UF spinner gets the full UF list. The city and bandeira spinners start with only the
     * single entry returned by selecioneCidade and selecioneBandeira, until a selection fills
     * them.
     */
    private fun controles() {
        mView.findViewById<RecyclerView>(R.id.recycle).also {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(context!!)
            it.addItemDecoration(DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL))
            mRecycle = RecycleRoteiroAddLoja(context!!, lista_fragmento)
            it.adapter = mRecycle
        }
        mView.findViewById<SearchView>(R.id.edg_pesquisa).setOnQueryTextListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.fab_pesquisar).setOnClickListener(this)

        // The progress wheel stays hidden until a search result is being processed.
        hide()

        // Only UF and city have a selection listener, so choosing a bandeira reloads nothing.
        requireView().findViewById<Spinner>(R.id.spn_uf).onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spn_cidade).onItemSelectedListener = this

        val _db = SqliteDataBaseHelper.openDB(context!!)
        val _helper = BandeiraUfCidadeDAOHelper(_db)
        lista_uf.addAll(_helper.selectUf())
        requireView().findViewById<Spinner>(R.id.spn_uf).adapter = AdapterBandeiraUfCidade(context!!, lista_uf)
        lista_cidade.add(_helper.selecioneCidade())
        requireView().findViewById<Spinner>(R.id.spn_cidade).adapter = AdapterBandeiraUfCidade(context!!, lista_cidade)
        lista_bandeira.add(_helper.selecioneBandeira())
        requireView().findViewById<Spinner>(R.id.spn_bandeira).adapter = AdapterBandeiraUfCidade(context!!, lista_bandeira)
        SqliteDataBaseHelper.closeDB(_db)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("not implemented")
    }

    /**
     * Finds the spinner that fired by comparing references. Example: choosing a UF whose codUf is
     * 5 loads that UF's cities, while codUf 0 or null leaves only the selecioneCidade entry. In
     * both cases the bandeiras shrink to the selecioneBandeira entry, and each spinner is reset to
     * position 0 before its adapter is notified.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            if (parent === requireView().findViewById<Spinner>(R.id.spn_uf)) {
                val db = SqliteDataBaseHelper.openDB(context!!)
                try {
                val selecao = requireView().findViewById<Spinner>(R.id.spn_uf).selectedItem as BandeiraUfCidade
                val _helper = BandeiraUfCidadeDAOHelper(db)

                // Both child lists are emptied first, so a new UF never shows cities or bandeiras
                // left over from the previous UF.
                lista_cidade.clear()
                lista_bandeira.clear()

                if (selecao.codUf != null && selecao.codUf != 0) {
                    lista_cidade.addAll(_helper.selectCidade(selecao.codUf!!))
                } else lista_cidade.add(_helper.selecioneCidade())
                lista_bandeira.add(_helper.selecioneBandeira())

                requireView().findViewById<Spinner>(R.id.spn_bandeira).setSelection(0)
                requireView().findViewById<Spinner>(R.id.spn_cidade).setSelection(0)

                (requireView().findViewById<Spinner>(R.id.spn_cidade).adapter as AdapterBandeiraUfCidade).notifyDataSetChanged()
                (requireView().findViewById<Spinner>(R.id.spn_bandeira).adapter as AdapterBandeiraUfCidade).notifyDataSetChanged()

                } finally {
                // Runs even when a query or cast throws, so the database opened for this UF change
                // is closed.
                SqliteDataBaseHelper.closeDB(db)
                }
            } else if (parent === requireView().findViewById<Spinner>(R.id.spn_cidade)) {
                val db = SqliteDataBaseHelper.openDB(context!!)
                val uf = requireView().findViewById<Spinner>(R.id.spn_uf).selectedItem as BandeiraUfCidade
                val cidade = requireView().findViewById<Spinner>(R.id.spn_cidade).selectedItem as BandeiraUfCidade
                val _helper = BandeiraUfCidadeDAOHelper(db)

                lista_bandeira.clear()

                // A codCidade of 0 or null counts as no city chosen. Otherwise the bandeiras are
                // looked up by both city and UF code.
                if (cidade.codCidade != null && cidade.codCidade != 0) {
                    lista_bandeira.addAll(_helper.selectBandeira(cidade.codCidade!!, uf.codUf!!))
                } else lista_bandeira.add(_helper.selecioneBandeira())

                requireView().findViewById<Spinner>(R.id.spn_bandeira).setSelection(0)

                (requireView().findViewById<Spinner>(R.id.spn_bandeira).adapter as AdapterBandeiraUfCidade).notifyDataSetChanged()
                SqliteDataBaseHelper.closeDB(db)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    /**
     * Each change in the search text goes to the adapter's Filter. Returning false keeps the
     * SearchView's default handling, and a null text throws on newText!!, which is then logged.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        try {
            mRecycle!!.filter.filter(newText!!)
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, javaClass, e, true)
        }
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submitting adds nothing beyond live filtering.
        return false
    }

    /**
     * Adds the dialog through a transaction under TAG and keeps the triggering view so it can be
     * re-enabled on cancel.
     */
    fun show(manager: FragmentManager, v: View) {
        try {
            vButton = v
            val ft = manager.beginTransaction()
            ft.add(this, TAG)
            // commitAllowingStateLoss lets the add go through even after the host's state is
            // saved, at the cost of the transaction possibly not surviving a restore.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    /**
     * Stores both dialog buttons so onClick can tell them apart by reference.
     */
    override fun onShow(dialog: DialogInterface?) {
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).also {
            btnSalvar = it
            it.setOnClickListener(this)
        }
        mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).also {
            btnFechar = it
            it.setOnClickListener(this)
        }
    }

    /**
     * There are three branches, chosen by comparing references. Save warns when nothing is listed
     * or nothing is ticked, and returns silently when the automatic date/time or 24-hour checks in
     * Util fail. Example: with 4 results and 2 ticked, lista_temp holds 2 items, and Task_Add_Loja
     * receives them only if the user confirms in the alert.
     */
    override fun onClick(v: View?) {
        try {
            if (v === btnFechar) {
                vButton?.isClickable = true
                mAlertDialog.dismiss()
            } else if (v === btnSalvar) {
                if (lista_fragmento.isNullOrEmpty()) {
                    Alerta.show(context!!, resources.getString(R.string.msg_atencao), resources.getString(R.string.adicionar_alerta), false)
                } else {
                    if (!Util.dataHoraAutomaticas(context!!)) return
                    if (!Util.format24Hours(context!!)) return
                    val lista_temp = ArrayList<Roteiro>()
                    for (i in lista_fragmento) if (i.isSelected) lista_temp.add(i)
                    if (lista_temp.isNullOrEmpty()) {
                        Alerta.show(context!!, resources.getString(R.string.msg_atencao), resources.getString(R.string.adicionar_alerta), false)
                    } else Alerta.show(context!!, resources.getString(R.string.adicionar_lojas), resources.getString(R.string.transmissao_msg_envio), resources.getString(R.string.btn_sim), DialogInterface.OnClickListener { dialog, which -> Task_Add_Loja(this@FragmentoDialogoAddLoja).execute(lista_temp) }, false)
                }
            } else if (v === requireView().findViewById<FloatingActionButton>(R.id.fab_pesquisar)) {
                // The selected items are read before validation. The spinners are then checked in
                // the order bandeira, UF, city, and the first failure stops the search.
                val _codBandeira = (requireView().findViewById<View>(R.id.spn_bandeira) as Spinner).selectedItem as BandeiraUfCidade
                val _codUf = (requireView().findViewById<View>(R.id.spn_uf) as Spinner).selectedItem as BandeiraUfCidade
                val _codCidade = (requireView().findViewById<View>(R.id.spn_cidade) as Spinner).selectedItem as BandeiraUfCidade
                if (!Util.validaSpinnerBandeira(requireView().findViewById<View>(R.id.spn_bandeira) as Spinner, context!!)) return
                if (!Util.validaSpinnerUf(requireView().findViewById<View>(R.id.spn_uf) as Spinner, context!!)) return
                if (!Util.validaSpinnerCidade(requireView().findViewById<View>(R.id.spn_cidade) as Spinner, context!!)) return
                // A stored login is required; without one, !! throws and the exception is logged
                // by the catch below.
                val login = Login().retornar(context!!)!!
                // The arguments go in this order: bandeira, UF, city, then the login's codPessoa
                // and codSubBU.
                Task_Pesquisar_Lojas(this).execute(_codBandeira.codBandeira, _codUf.codUf, _codCidade.codCidade, login.codPessoa, login.codSubBU)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    override fun onRetorno_Roteiro(lista: ArrayList<Roteiro>) {
        // Each list that arrives starts a fresh Task, and the Task's constructor clears the
        // current results.
        Task(this).execute(lista)
    }


    /**
     * The Task is a nested class, not an inner one, so it gets the fragment through its
     * constructor and reaches the fragment's private members directly. The Task's callback is that
     * same fragment cast to CallBack_Projeto, so the report at the end lands in the fragment's
     * onRetorno.
     */
    class Task(private var context: FragmentoDialogoAddLoja) : AsyncTask<ArrayList<Roteiro>?, Void?, Boolean>() {
        private var calback: CallBack_Projeto
        private var resultado: ArrayList<Roteiro>? = null

        override fun doInBackground(vararg params: ArrayList<Roteiro>?): Boolean {
            try {
                // The results are kept here and appended to the list in onPostExecute. The
                // adapter is notified afterwards, through onRetorno in onPostExecute.
                resultado = params[0]!!
                // The result is true only for a non-empty list. A null list throws on params[0]!!
                // and yields false.
                if (!resultado.isNullOrEmpty()) return true
                // An empty list posts onCancelled to the UI thread to hide the wheel.
                // onPostExecute still runs afterwards with false.
                context.mView.post { onCancelled() }
            } catch (e: Exception) {
                context.context?.let { LogTrace.logCatch(it, javaClass, e, false) }
            }
            return false
        }

        /**
         * Runs on the main thread. Example: with 3 results, they are appended and onRetorno(true)
         * hides the not-found text; with 0, nothing is added and the not-found text is shown.
         */
        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            resultado?.let { context.lista_fragmento.addAll(it) }
            context.hide()
            calback.onRetorno(result, "")
        }

        override fun onCancelled() {
            super.onCancelled()
            context.hide()
        }

        /**
         * Runs on the calling thread when the Task is built. It shows the wheel, empties the list
         * and refreshes it, all before doInBackground starts.
         */
        init {
            context.show()
            context.lista_fragmento.clear()
            context.mRecycle!!.notifyDataSetChanged()
            calback = context as CallBack_Projeto
        }
    }

    fun show() {
        // Hides any earlier not-found message while a search is being processed.
        mView.findViewById<TextView>(R.id.txtnotfound).visibility = View.GONE
        mView.findViewById<ProgressWheel>(R.id.mprogress).visibility = View.VISIBLE
    }

    fun hide() {
        // Only the wheel is hidden here; the not-found text keeps whatever state onRetorno set.
        mView.findViewById<ProgressWheel>(R.id.mprogress).visibility = View.GONE
    }

    /**
     * The net effect is that the not-found text is visible only when aBoolean is false. The list
     * is refreshed in both cases.
     */
    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        mView.findViewById<TextView>(R.id.txtnotfound).visibility = View.VISIBLE
        if (aBoolean) mView.findViewById<TextView>(R.id.txtnotfound).visibility = View.GONE
        mRecycle!!.notifyDataSetChanged()
    }

    /**
     * On success, the results are cleared, onRetorno(false) shows the not-found text, and the
     * success is forwarded to the host context cast as CallBack_Projeto; a failed cast is caught
     * and logged. An alert is shown on both outcomes.
     */
    override fun onRetorno_2(aBoolean: Boolean, mensagem: String) {
        try {
            if (aBoolean) {
                lista_fragmento.clear()
                onRetorno(false, "")
                if (aBoolean) {
                    (context as CallBack_Projeto).onRetorno_2(aBoolean, "")
                }
            }
            // mensagem is parsed as HTML and shown as plain text, under a success or an attention
            // title depending on aBoolean.
            Alerta.show(context!!, if (aBoolean) resources.getString(R.string.msg_sucesso) else resources.getString(R.string.msg_atencao), HtmlCompat.fromHtml(mensagem, HtmlCompat.FROM_HTML_MODE_COMPACT).toString(), false)
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }
}
