/*
 * Shows a dialog listing SKU form rows read from the local SQLite database. onCreateDialog builds
 * an AlertDialog with only a cancel button, onCreateView inflates the list layout into it, and
 * onActivityCreated reads the arguments, binds an adapter over the shared lista_formulariosku and
 * starts Task. Task empties that list and shows the progress wheel, queries by hierarchy or by SKU
 * on a background thread, then copies the rows back and reports through onRetorno, which sets the
 * not-found text and refreshes the adapter.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario.fragmento

import android.app.Dialog
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.recycle.RecycleDialogListaFormularioSku
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.controller.FragmentoAppProjeto
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.FormularioHierarquia
import br.com.jalvetec.pg_promotores.regras.model.FormularioSku
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.FormularioDAOHelper

import com.pnikosis.materialishprogress.ProgressWheel

class FragmentoDialogoFormularioSku : FragmentoAppProjeto() {

    private lateinit var btnFechar: Button
    private var mRecycle: RecycleDialogListaFormularioSku? = null
    private lateinit var mView: View
    private lateinit var mAlertDialog: AlertDialog
    private var vButton: View? = null
    private var TAG = "FRAGMENTO_CHAMADO"
    /**
     * The same list object is given to the adapter and later cleared and refilled by Task, so it
     * is changed in place and never reassigned.
     */
    private var lista_formulariosku: ArrayList<FormularioSku> = ArrayList()
    /**
     * Set in controles; when non-null, Task queries by hierarchy instead of by SKU.
     */
    private var hierarquia: FormularioHierarquia? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var builder = AlertDialog.Builder(activity!!, R.style.MyAlertDialogStyle_FragmentoDialogo).setIcon(null)
                .setNegativeButton(activity!!.resources.getString(R.string.btn_cancelar), null)
        builder.setTitle(activity!!.resources.getString(R.string.coleta_formulario_sku_2))
        mAlertDialog = builder.create()
        // The negative button can only be fetched once the dialog is shown, so onShow grabs it
        // here for onClick.
        mAlertDialog.setOnShowListener(this)
        return mAlertDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragmento_dialog_lista_formulario, container, false)
        // onCreateDialog has already run, so mAlertDialog exists and the inflated list is placed
        // inside it.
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
        //RECUPERA OS PARAMETROS
        // Opened from the SKU list with "formulariosku", or from the hierarchy list with "formulariohierarquia".
        val hierarquia = arguments!!.getSerializable("formulariohierarquia") as FormularioHierarquia?
        val formulario: FormularioSku = arguments!!.getSerializable("formulariosku") as FormularioSku?
            ?: FormularioSku().apply { codFormulario = hierarquia!!.codFormulario; codSku = 0 }
        // Without a hierarchy the type is fixed at 4; with one it comes from the stored
        // Formulario, and either non-null assertion throws if that record or its field is missing.
        val codTipoFormulario = if (hierarquia == null) 4 else Formulario().retornar(context!!)!!.codTipoFormulario!!
        this.hierarquia = hierarquia

        val mPesquisa = Pesquisa().retornar(context!!)!!

        //INICIALIZA O RECYCLE
        val recycler = mView.findViewById<RecyclerView>(R.id.recycle)
        recycler.setHasFixedSize(true)

        val mLayoutManager = LinearLayoutManager(context!!)
        recycler.layoutManager = mLayoutManager
        recycler.addItemDecoration(DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL))

        mRecycle = RecycleDialogListaFormularioSku(context!!, lista_formulariosku, hierarquia, codTipoFormulario)
        recycler.adapter = mRecycle

        //JUNTANDO ALL OS ITENS DO SKU COM A LIST DE FORMULARIO
        Task(this).execute(mPesquisa.id, mPesquisa.codLoja, formulario.codFormulario, codTipoFormulario, formulario.codSku)
    }

    /**
     * commitAllowingStateLoss avoids an exception when state is already saved, at the cost that
     * the add may be lost; v is kept so closing the dialog makes it clickable again.
     */
    fun show(manager: FragmentManager, v: View) {
        try {
            vButton = v
            val transaction = manager.beginTransaction()
            transaction.add(this, TAG)
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v) {
                // Only the cancel button reaches this branch; any other view is ignored.
                btnFechar -> {
                    vButton?.isClickable = true
                    mAlertDialog.dismiss()
                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }

    override fun onShow(dialog: DialogInterface?) {
        btnFechar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        btnFechar.setOnClickListener(this)
    }

    /**
     * Despite sharing the name with show(manager, v), this only hides the not-found text and shows
     * the progress wheel; Task calls it from its constructor.
     */
    fun show() {
        val text = mView.findViewById<TextView>(R.id.txtnotfound)
        val progress = mView.findViewById<ProgressWheel>(R.id.mprogress)
        text.visibility = View.GONE
        progress.visibility = View.VISIBLE
    }

    fun hide() {
        val progress = mView.findViewById<ProgressWheel>(R.id.mprogress)
        progress.visibility = View.GONE
    }

    /**
     * The text is shown and then hidden only on success, so it stays visible when the query found
     * no rows or failed.
     */
    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        val text = mView.findViewById<TextView>(R.id.txtnotfound)
        text.visibility = View.VISIBLE
        if (aBoolean)
            text.visibility = View.GONE
        mRecycle!!.notifyDataSetChanged()
    }

    //TASK PARA INICIALIZAR DADOS
    class Task(private val context: FragmentoDialogoFormularioSku) : AsyncTask<Int, Void, Boolean>() {
        private val calback: CallBack_Projeto
        /**
         * Taken when Task is built, so it throws if the fragment is already detached; the
         * background query then uses only this context.
         */
        private val appContext = context.context!!.applicationContext
        /**
         * Filled off the main thread and merged into the adapter's list only in onPostExecute, so
         * the list is never touched from two threads.
         */
        private val resultado: ArrayList<FormularioSku> = ArrayList()

        /**
         * Runs on the thread that creates Task, before execute, so the old rows vanish and the
         * wheel spins while loading.
         */
        init {
            context.show()
            context.lista_formulariosku.clear()
            context.mRecycle!!.notifyDataSetChanged()
            calback = context
        }

        override fun doInBackground(vararg params: Int?): Boolean {
            try {
                //PUXAR A LISTA DE FORMULARIOS
                val handler = SqliteDataBaseHelper.openDB(appContext)
                // Fills a separate list; it is copied into the adapter's list in onPostExecute and
                // the adapter is refreshed in onRetorno.
                try {
                    // Params arrive in the order survey id, store code, form code, type code, SKU
                    // code; the hierarchy query uses indexes 0, 1 and 3 plus the hierarchy, and
                    // the SKU query uses all five.
                    resultado.addAll(context.hierarquia?.let { FormularioDAOHelper(handler).selectMHierarquia(params[0]!!, params[1]!!, params[3]!!, it) }
                            ?: FormularioDAOHelper(handler).selectMSku(params[0]!!, params[1]!!, params[2]!!, params[3]!!, params[4]!!))
                } finally {
                    // Closed in finally so the handle is released even when a query throws.
                    SqliteDataBaseHelper.closeDB(handler)
                }
                // True only with at least one row; an exception is logged and ends as false.
                if (!resultado.isEmpty())
                    return true
            } catch (e: Exception) {
                LogTrace.logCatch(appContext, this.javaClass, e, false)
            }
            return false
        }

        /**
         * Runs on the main thread: append rows, hide the wheel, then onRetorno refreshes the
         * adapter.
         */
        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            context.lista_formulariosku.addAll(resultado)
            context.hide()
            calback.onRetorno(result, "")
        }

        /**
         * Only the wheel is hidden; the list stays empty from init and onRetorno is not called.
         */
        override fun onCancelled() {
            super.onCancelled()
            context.hide()
        }
    }
}
