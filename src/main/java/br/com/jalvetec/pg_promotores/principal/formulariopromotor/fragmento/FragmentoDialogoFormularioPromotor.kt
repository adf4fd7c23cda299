/*
 * Shows a dialog fragment that lists Formulario rows read from the local SQLite database. A caller
 * adds it through show(manager, v). onCreateDialog builds the AlertDialog, and onCreateView
 * inflates the list layout into it. onActivityCreated then wires the RecyclerView and starts Task.
 * Task shows the progress wheel, clears the shared lista_formulario, queries off the main thread,
 * then fills the list and calls onRetorno, which refreshes the adapter and shows the not-found
 * text when nothing was loaded.
 */
package br.com.jalvetec.pg_promotores.principal.formulariopromotor.fragmento

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.recycle.RecycleDialogListaFormularioPromotor
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.controller.FragmentoAppProjeto
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.FormularioPromotorDAOHelper
import com.pnikosis.materialishprogress.ProgressWheel

class FragmentoDialogoFormularioPromotor : FragmentoAppProjeto() {
  private var TAG = "FRAGMENTO_CHAMADO_PROMOTOR"

  lateinit private var mAlertDialog: AlertDialog
  lateinit private var mView: View
  lateinit private var btnFechar: Button

  /**
   * Backing list of the adapter; Task clears it in its constructor and refills it only in
   * onPostExecute, both on the main thread.
   */
  private var lista_formulario = ArrayList<Formulario>()
  private var mRecycle: RecycleDialogListaFormularioPromotor? = null
  //utilizada para o bloqueia enquanto a dialog estiver em tela.
  private var vButton: View? = null

  /**
   * The negative button gets a null listener here; its real handler is attached in onShow, so
   * closing goes through onClick.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    mAlertDialog = AlertDialog.Builder(activity!!, R.style.MyAlertDialogStyle_FragmentoDialogo)
        .setIcon(null)
        .setNegativeButton(activity!!.resources.getString(R.string.btn_cancelar), null)
        .setTitle(activity!!.resources.getString(R.string.coleta_formulario))
        .create()

    mAlertDialog.setOnShowListener(this)
    return mAlertDialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    mView = inflater.inflate(R.layout.fragmento_dialog_lista_formulario, container, false)
    // The dialog already exists when the view is inflated, so the view is set on it directly as
    // well as returned.
    mAlertDialog.setView(mView)
    return mView
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    try {
      controles()
    } catch (e: java.lang.Exception) {
      LogTrace.logCatch(context!!, context!!.javaClass, e, true)
    }
  }

  private fun controles() {
    // Needs a Serializable Formulario under "formulario"; a missing argument throws, which
    // onActivityCreated catches and logs.
    var formulario = arguments!!.getSerializable("formulario") as Formulario
    // Pesquisa().retornar must return a value here, or the non-null assertion throws into the same
    // catch.
    val pesquisa = Pesquisa().retornar(context!!)!!

    val recViewDialogoFormulario = mView!!.findViewById<RecyclerView>(R.id.dialog_lista_recyclerview)
    recViewDialogoFormulario!!.setHasFixedSize(true)
    val layoutManager = LinearLayoutManager(context!!)
    recViewDialogoFormulario!!.setLayoutManager(layoutManager)
    recViewDialogoFormulario!!.addItemDecoration(DividerItemDecoration(context!!,DividerItemDecoration.VERTICAL))
    mRecycle = RecycleDialogListaFormularioPromotor(context!!, lista_formulario)
    recViewDialogoFormulario!!.setAdapter(mRecycle)


    // The four values must stay in this order, because doInBackground passes params[0] to
    // params[3] to selectM positionally, and none may be null.
    Task(this).execute(*arrayOf(pesquisa.id,pesquisa.codLoja,formulario.codFormulario,formulario.codTipoFormulario))
  }

  fun show(manager: FragmentManager, v: View) {
    try {
      // Kept so that closing the dialog can make this view clickable again.
      vButton = v
      val transaction = manager.beginTransaction()
      transaction!!.add(this, TAG)
      // Allows the add even after the host's state is saved, in which case the fragment may not
      // survive a restore.
      transaction.commitAllowingStateLoss()
    } catch (e: Exception) {
      LogTrace.logCatch(context!!, context!!.javaClass, e, true)
    }

  }

  override fun onShow(dialog: DialogInterface?) {
    btnFechar = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
    // getButton only returns the button once the dialog is shown, which is why the listener is
    // attached here and not in onCreateDialog.
    btnFechar.setOnClickListener(this)
  }

  override fun onClick(v: View?) {
    try {
      if (v == btnFechar) {
        if (vButton != null)
          vButton!!.isClickable = true
        mAlertDialog.dismiss()
      }
    } catch (e: java.lang.Exception) {
      LogTrace.logCatch(context!!, context!!.javaClass, e, true)
    }

  }

  /**
   * Unlike show(manager, v), this only swaps the not-found text for the progress wheel and is
   * called from Task's constructor.
   */
  fun show() {
    mView!!.findViewById<TextView>(R.id.txtnotfound).visibility = View.GONE
    mView!!.findViewById<ProgressWheel>(R.id.mprogress).visibility = View.VISIBLE
  }

  fun hide() {
    mView!!.findViewById<ProgressWheel>(R.id.mprogress).visibility = View.GONE
  }

  /**
   * The not-found text is shown by default and hidden only on success; for example, zero rows or a
   * query exception give false and leave it visible.
   */
  override fun onRetorno(aBoolean: Boolean, mensagem: String) {
    val textInfo = mView!!.findViewById<TextView>(R.id.txtnotfound)
    textInfo.visibility = View.VISIBLE

    if (aBoolean) {
      textInfo.visibility = View.GONE
    }
    mRecycle!!.notifyDataSetChanged()
  }

  // Carrega os formularios do banco local em segundo plano e avisa o fragmento ao terminar.
  class Task(private val context: FragmentoDialogoFormularioPromotor) :
      AsyncTask<Int, Void, Boolean>() {
    private val calback: CallBack_Projeto
    private val resultado = ArrayList<Formulario>()

    /**
     * Runs on the thread that builds Task, the main thread in controles, so touching views here is
     * allowed.
     */
    init {
      context.show()
      context.lista_formulario.clear()
      context.mRecycle!!.notifyDataSetChanged()
      this.calback = context as CallBack_Projeto
    }

    override fun doInBackground(vararg params: Int?): Boolean {
      try {
        // Throws if the fragment is detached; the outer catch then makes the task return false.
        val database = SqliteDataBaseHelper.openDB(context.context!!)
        // Fills a separate list off the main thread. The adapter's list gets the rows in
        // onPostExecute, and the adapter is told of the change in onRetorno.
        try {
          resultado.addAll(FormularioPromotorDAOHelper(database).selectM(params[0]!!,params[1]!!,params[2]!!,params[3]!!))
        } finally {
          // Closes the database even when selectM throws.
          SqliteDataBaseHelper.closeDB(database)
        }

        if (!resultado.isEmpty())
          return true

      } catch (e: java.lang.Exception) {
        // let skips logging when the fragment no longer has a context.
        context.context?.let { LogTrace.logCatch(it, javaClass, e, false) }
      }
      return false
    }

    override fun onPostExecute(result: Boolean) {
      super.onPostExecute(result)
      context.hide()
      context.lista_formulario.addAll(resultado)
      calback.onRetorno(result, "")
    }

    /**
     * On cancel only the wheel is hidden; the list stays empty and onRetorno is not called.
     */
    override fun onCancelled() {
      super.onCancelled()
      context.hide()
    }

  }

}
