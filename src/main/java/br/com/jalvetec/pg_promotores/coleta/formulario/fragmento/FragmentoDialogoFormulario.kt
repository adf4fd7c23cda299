/*
 * Shows a dialog that lists Formulario records read from SQLite for the stored Pesquisa and the
 * formulario passed in the arguments. The controles method binds a RecyclerView adapter to the
 * shared lista_formulario list and then starts Task. Task's constructor shows the progress wheel
 * and clears the list. Its background step queries into a private buffer, and onPostExecute moves
 * the rows into the shared list, hides the progress wheel and reports through onRetorno, which
 * toggles the not-found text and refreshes the adapter. The close button re-enables the view that
 * opened the dialog, and destroying the view cancels the task.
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

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.recycle.RecycleDialogListaFormulario
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.controller.FragmentoAppProjeto
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.FormularioDAOHelper

import com.pnikosis.materialishprogress.ProgressWheel

class FragmentoDialogoFormulario : FragmentoAppProjeto(),
        DialogInterface.OnShowListener,
        View.OnClickListener {

    /**
     * Used as the fragment tag when show(manager, v) adds this fragment.
     */
    private var TAG = "FRAGMENTO_CHAMADO"
    private var mAlertDialog: AlertDialog? = null
    private var mView: View? = null
    private var mRecycle: RecycleDialogListaFormulario? = null
    private var lista_formulario: ArrayList<Formulario> = ArrayList()
    private var btnFechar: Button? = null
    private var mTask: Task? = null

    private var vButton: View? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The negative button gets a null listener here. Its click is replaced in onShow, so
        // closing goes through onClick.
        mAlertDialog = AlertDialog.Builder(activity!!, R.style.MyAlertDialogStyle_FragmentoDialogo)
                .setIcon(null)
                .setNegativeButton(activity!!.resources.getString(R.string.btn_cancelar), null)
                .setTitle(activity!!.resources.getString(R.string.coleta_formulario))
                .create()

        mAlertDialog!!.setOnShowListener(this)
        return mAlertDialog!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragmento_dialog_lista_formulario, container, false)
        // Relies on mAlertDialog already having been built by onCreateDialog; if it has not, the
        // !! throws.
        mAlertDialog!!.setView(mView)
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

    //METODO DE CONTROLE
    private fun controles() {

        // Needs a "formulario" argument and a stored Pesquisa. If either is missing, the exception
        // is caught and logged in onActivityCreated, and no list is loaded.
        val formulario: Formulario = arguments!!.getSerializable("formulario") as Formulario
        val pesquisa = Pesquisa().retornar(context!!)!!

        val recycle = mView!!.findViewById<RecyclerView>(R.id.recycle)

        recycle.setHasFixedSize(true)

        val mLayoutManager = LinearLayoutManager(context!!)
        recycle.layoutManager = mLayoutManager

        recycle.addItemDecoration(DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL))


        // The adapter holds the same list instance that Task later fills, so notifyDataSetChanged
        // shows the loaded rows.
        mRecycle = RecycleDialogListaFormulario(context!!, lista_formulario)
        recycle.adapter = mRecycle


        mTask = Task(this)
        // Arguments in order: pesquisa id, store code, form code and the constant 1. They reach
        // selectM in the same order as params[0] through params[3].
        mTask!!.execute(pesquisa.id, pesquisa.codLoja,formulario.codFormulario,1)

    }


    override fun onDestroyView() {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no rows are added
        // once the view is gone.
        mTask?.cancel(true)
        mTask = null
        super.onDestroyView()
    }

    fun show(manager: FragmentManager, v: View) {
        try {
            // Kept so that onClick can make this view clickable again when the dialog closes.
            vButton = v
            val ft = manager.beginTransaction()
            ft.add(this, TAG)
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }

    }


    override fun onShow(dialog: DialogInterface?) {
        // The dialog's buttons exist only once it is shown, so the listener is attached here
        // instead of in onCreateDialog.
        btnFechar = mAlertDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE)
        btnFechar!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        try {
            if (v == btnFechar) {

                vButton?.setClickable(true)
                mAlertDialog!!.dismiss()
            }

        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }
    }


    //FUNCOES
    fun show() {
        // Called from Task's constructor before loading starts.
        mView!!.findViewById<View>(R.id.txtnotfound).visibility = View.GONE
        val progressWheel = mView!!.findViewById<ProgressWheel>(R.id.mprogress)

        progressWheel.visibility = View.VISIBLE
    }

    fun hide() {
        mView!!.findViewById<ProgressWheel>(R.id.mprogress).visibility = View.GONE

    }

    class Task(private val context: FragmentoDialogoFormulario) : AsyncTask<Int, Void, Boolean>() {
        private val calback: CallBack_Projeto
        /**
         * The application context is used for database access and logging off the main thread.
         */
        private val appContext = context.context!!.applicationContext
        /**
         * Rows collect here in the background and move to the shared list only in onPostExecute,
         * so the adapter's list never changes off the UI thread.
         */
        private val carregados: ArrayList<Formulario> = ArrayList()

        init {
            // Runs on the thread that builds the task, the main thread from controles, so the list
            // is cleared and redrawn before the query starts.
            context.show()
            context.lista_formulario.clear()
            context.mRecycle!!.notifyDataSetChanged()
            calback = context as CallBack_Projeto
        }

        override fun doInBackground(vararg params: Int?): Boolean? {
            try {
                val db = SqliteDataBaseHelper.openDB(appContext)
                try {
                    // A null parameter makes !! throw. The outer catch logs it and the method
                    // returns false.
                    carregados.addAll( FormularioDAOHelper(db).selectM(params[0]!!,params[1]!!,params[2]!!,params[3]!!))
                } finally {
                    SqliteDataBaseHelper.closeDB(db)
                }

                // True only if at least one row was loaded. Zero rows and an exception both give
                // false.
                return carregados.isNotEmpty()

            } catch (ex: Exception) {
                LogTrace.logCatch(appContext, javaClass, ex, false)
            }
            return false
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            context.lista_formulario.addAll(carregados)
            context.hide()
            // The message is empty; onRetorno acts only on the flag.
            calback.onRetorno(result, "")
        }

        override fun onCancelled() {
            super.onCancelled()
            context.hide()
        }
    }


    override fun onRetorno(sucesso: Boolean, mensagem: String) {
        // The not-found text is shown by default and hidden only on success. For example, zero
        // rows gives false, so the text stays visible above an empty list.
        mView!!.findViewById<View>(R.id.txtnotfound).visibility = View.VISIBLE

        if (sucesso) {
            mView!!.findViewById<View>(R.id.txtnotfound).visibility = View.GONE

        }
        mRecycle!!.notifyDataSetChanged()
    }
}
