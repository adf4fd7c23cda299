/*
 * Shows a dialog that lists rows read from the local SQLite database, either at level 0 (the week
 * list) or at level 1 (filtered by a codSemana). onCreateDialog builds the AlertDialog,
 * onCreateView inflates the list layout into it, and onStart binds a RecyclerView adapter to the
 * shared lista_fragmento. onShow fetches the dialog buttons and starts the first load. Every load
 * clears lista_fragmento, refills it on the UI thread and reports through onRetorno(Boolean,
 * String), which switches the "not found" text. onRetorno(vararg Int) and the Voltar button move
 * between levels by reloading the same list.
 */
package br.com.jalvetec.pg_promotores.principal.calendario

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.recycle.RecycleCalendario
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.controller.FragmentoAppProjeto
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.CalendarioSemana
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.CalendarioSemanaDAOHelper
import com.pnikosis.materialishprogress.ProgressWheel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FragmentoDialogoCalendario : FragmentoAppProjeto() {

    var mRecycle: RecycleCalendario?= null
    /**
     * The adapter holds this same instance, so chama_task clears and refills it in place rather
     * than replacing it.
     */
    var lista_fragmento: ArrayList<CalendarioSemana> = ArrayList()

    /**
     * The view handed to show(manager, v); it is made clickable again when the dialog closes or
     * reports success.
     */
    private var vButton: View?= null
    /**
     * Level 0 lists weeks and level 1 lists one codSemana; the Voltar button is visible only at
     * level 1.
     */
    var nivel = 0

    private var TAG = "FRAGMENTO_CALENDARIO"

    private lateinit var mView: View
    private lateinit var mAlertDialog: AlertDialog

    private lateinit var btnVoltar: Button
    private lateinit var btnFechar: Button

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The buttons start with null listeners; onShow later sets this fragment as their click
        // listener, so pressing them no longer dismisses the dialog by itself.
        val builder = AlertDialog.Builder(activity!!, R.style.MyAlertDialogStyle_FragmentoDialogo)
            .setIcon(null).setNegativeButton(activity!!.resources.getString(R.string.btn_cancelar), null)
        builder.setPositiveButton(activity!!.resources.getString(R.string.btn_voltar), null)
        builder.setTitle(activity!!.resources.getString(R.string.atendimento_abrir))
        mAlertDialog = builder.create()
        // The buttons exist only after the dialog is shown, so their setup waits for onShow.
        mAlertDialog.setOnShowListener(this)
        return mAlertDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.layout_fragmento_lista_generic, container, false)
        // mAlertDialog must already exist here, because onCreateDialog runs before onCreateView.
        mAlertDialog.setView(mView)

        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onStart() {
        super.onStart()
        try {
            controles()
        }catch (e: Exception){
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }

    }

    private fun controles(){

        val recyclerView = mView.findViewById(R.id.rv_main_lista) as RecyclerView
        recyclerView.setHasFixedSize(true)
        val vertical = LinearLayoutManager(context!!)
        recyclerView.layoutManager = vertical
        val dividerItemDecoration = DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // The adapter gets this fragment as well as the list.
        mRecycle = RecycleCalendario(this, lista_fragmento)
        recyclerView.adapter = mRecycle

        mAlertDialog.setTitle(context!!.resources.getString(R.string.roteiro_frag_calendario_semana))

    }

    private fun carrega_task(nivel: Int, codSemana: Int){
        // btnVoltar is lateinit and is assigned in onShow, so this must not run before the dialog
        // is shown.
        btnVoltar.visibility = if(nivel == 1) View.VISIBLE else View.GONE

        chama_task(nivel, codSemana)
    }

    fun show(manager: FragmentManager, v: View){
        try {
            vButton = v
            val transaction = manager.beginTransaction()
            transaction.add(this, this.TAG)
            transaction.commitAllowingStateLoss()
        }catch (e: Exception){
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }

    }

    override fun onShow(dialog: DialogInterface?) {

        // Replacing the default listener keeps the dialog open when Voltar is pressed.
        btnVoltar = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        btnVoltar.setOnClickListener(this)
        btnVoltar.setTextColor(ContextCompat.getColor(context!!, R.color.projeto))

        btnFechar = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        btnFechar.setOnClickListener(this)
        btnFechar.setTextColor(ContextCompat.getColor(context!!, R.color.projeto))

        if(nivel == 0)
            btnVoltar.visibility = View.GONE

        // At level 0, codSemana is passed as 0 and is unused, because select(nivel) takes no week
        // code.
        carrega_task(nivel, 0)
    }

    override fun onClick(view: View?) {
        try {
            when {
                view == btnFechar -> {
                    vButton?.isClickable = true
                    mAlertDialog.dismiss()
                }
                // Voltar acts only at level 1: it restores the week title and reloads level 0.
                view == btnVoltar && nivel==1 -> {
                    mAlertDialog.setTitle(context!!.resources.getString(R.string.roteiro_frag_calendario_semana))
                    nivel = 0
                    carrega_task(0, 0)
                }
            }
        }catch (e: Exception){
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }

    }

    /**
     * On success the dialog closes, atendimento.mLista is emptied if it has items, and the result
     * goes to the host activity. A host that is not a CallBack_Projeto throws, and the catch below
     * logs it. On failure the HTML message is shown as plain text.
     */
    override fun onRetorno(aBoolean: Boolean, mensagem: String, atendimento: AtendimentoChamado) {
        try {
            if (aBoolean) {
                vButton?.isClickable = true
                mAlertDialog.dismiss()

                if (atendimento.mLista != null && !atendimento.mLista!!.isEmpty()){
                    atendimento.mLista!!.clear()
                }

                (activity as CallBack_Projeto).onRetorno(true, "", atendimento)

            } else {
                val msg_erro = context!!.resources.getString(R.string.msg_erro)
                Alerta.show(context!!, msg_erro, Html.fromHtml(mensagem).toString(), false)
            }
        }catch (e: Exception){
            LogTrace.logCatch(context!!, context!!.javaClass, e, true)
        }

    }

    /**
     * Shows the spinner and hides the empty text while a load runs.
     */
    fun show(){
        val mTxtVazio = mView.findViewById<TextView>(R.id.txtnotfound)
        val mProgress = mView.findViewById<ProgressWheel>(R.id.mprogress)

        mTxtVazio.visibility = View.GONE
        mProgress.visibility = View.VISIBLE
    }

    fun hide(){
        val mProgress = mView.findViewById<ProgressWheel>(R.id.mprogress)
        mProgress.visibility = View.GONE
    }

    private fun chama_task(nivel: Int, codSemana: Int){
        doAsync {
            // the whole load runs on the UI thread
            uiThread {
                // dt_erro marks a failed read; dt_vazio stays true unless a read finishes, so a
                // failure also counts as empty.
                var dt_erro = false
                var dt_vazio = true

                it.show()
                it.lista_fragmento.clear()
                it.mRecycle?.notifyDataSetChanged()

                try {
                    // The inner finally closes the database even if select throws.
                    val mBD = SqliteDataBaseHelper.openDB(context!!)
                    try {
                    if(nivel == 0) {
                        it.lista_fragmento.addAll(CalendarioSemanaDAOHelper(mBD).select(nivel))
                    }
                    else if(nivel == 1){
                        it.lista_fragmento.addAll(CalendarioSemanaDAOHelper(mBD).select(nivel, codSemana))
                    }
                    } finally { SqliteDataBaseHelper.closeDB(mBD) }

                    dt_vazio = it.lista_fragmento.isEmpty()
                }catch (e: Exception){
                    dt_erro = true
                    LogTrace.logCatch(context!!, javaClass, e, false)
                } finally {
                    it.hide()
                    // Error gives false, zero rows gives false, and for example 3 rows gives
                    // dt_vazio false and so true; that flag decides whether the empty text stays
                    // visible.
                    if (dt_erro) {
                        it.onRetorno(false, "")
                    } else {
                        it.onRetorno(!dt_vazio, "")
                    }
                }
            }
        }
    }

    /**
     * The empty text is shown by default and hidden only when rows were found; the adapter is
     * refreshed in both cases.
     */
    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        val mTxtVazio = mView.findViewById<TextView>(R.id.txtnotfound)
        mTxtVazio.visibility = View.VISIBLE
        if (aBoolean)
            mTxtVazio.visibility = View.GONE

        mRecycle!!.notifyDataSetChanged()
    }

    override fun onRetorno(vararg params: Int) {
        // params[0] is the level and params[1] the codSemana, so at least two values are needed.
        // For example (1, 7) sets nivel to 1, shows Voltar and loads codSemana 7.
        nivel = params[0]
        carrega_task(nivel, params[1])
    }


}
