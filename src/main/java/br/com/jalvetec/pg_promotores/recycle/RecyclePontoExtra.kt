/*
 * Shows a list of ColetaPontoExtra records as rows. Each row gets a status colour, an HTML label
 * built from the item and a nested horizontal list of its photos. Tapping a row opens either the
 * FragmentoDialogoPontoExtraRetorno dialog or an edit/delete alert, depending on flRetorno. A
 * delete removes the database row first and then the list entry, and tells the host through
 * CallBack_Projeto.onRetorno once the list is empty. The context is cast to
 * ActivityListaPontoExtra, Activity and CallBack_Projeto on these paths; a failed cast is caught
 * and logged.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.pontoextra.ActivityColetaPontoExtra
import br.com.jalvetec.pg_promotores.coleta.pontoextra.ActivityListaPontoExtra
import br.com.jalvetec.pg_promotores.coleta.pontoextra.fragmento.FragmentoDialogoPontoExtraRetorno
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtra
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaPontoExtraDAOHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * mLista is the caller's own list object, and deletions here change it in place.
 */
class RecyclePontoExtra(private val mContext: Context, private val mLista: ArrayList<ColetaPontoExtra>) : RecyclerView.Adapter<RecyclePontoExtra.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.recycle_generic_foto, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            val item = mLista[position]

            // Status 1 gives amarelo and 2 gives verde; any other value, 0 included, gives
            // vermelho.
            when (item.status) {
                1 -> holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.amarelo))
                2 -> holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.verde))
                else -> holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.vermelho))
            }

            holder.nome.text = HtmlCompat.fromHtml(item.get_string(mContext), HtmlCompat.FROM_HTML_MODE_COMPACT)
            // The listener keeps the position from this bind, so it is only correct while later
            // rows have not shifted.
            holder.mRow.setOnClickListener(mClick(position))

            // With a null listaFotos, the inner list is emptied in this bind.
            item.listaFotos?.let {
                val foto = arrayListOf<String>()
                it.forEach {it1 ->
                    foto.add(it1.foto!!.toString())
                }
                carregaFotos(foto, holder.recycle)
            } ?: run { holder.recycle.adapter = null }
        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }
    }

    private fun carregaFotos(fotos: List<String>, recycle: RecyclerView) {

        // Each call makes its own scope on the main dispatcher. The launched block runs after this
        // bind returns, so the inner adapter is swapped in a little later.
        val job = Job()
        val scope = CoroutineScope(job + Dispatchers.Main)
        scope.launch {
            try {
                recycle.setHasFixedSize(true)
                // Photos scroll horizontally in their given order, because reverseLayout is false.
                val linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                recycle.layoutManager = linearLayoutManager
                val recycleAdapter = RecycleGenericFotos(mContext, fotos)
                recycle.adapter = recycleAdapter
            } catch (e: Exception) {
                LogTrace.logCatch(mContext, javaClass, e, false)
            }
        }
    }

    private fun mClick(position: Int): View.OnClickListener {

        return View.OnClickListener { v ->
            try {
                val item = mLista[position]
                // Items not flagged with flRetorno == 0 open the return dialog
                if (item.flRetorno == null || item.flRetorno != 0) {
                    // Disabling the row stops repeated taps from opening more dialogs while this
                    // one is being shown.
                    v.isClickable = false
                    // This cast has no effect other than smart-casting mContext for
                    // supportFragmentManager below, and it throws if the host is another activity.
                    mContext as ActivityListaPontoExtra
                    val args = Bundle()
                    args.putSerializable("ponto_extra_retorno", item)
                    args.putInt("posicao", position)
                    val frag = FragmentoDialogoPontoExtraRetorno()
                    frag.arguments = args
                    frag.isCancelable = false
                    frag.show(mContext.supportFragmentManager, v)
                } else {
                    // In this branch flRetorno is 0, so only flExiste decides the outcome. When
                    // flExiste is 0, the delete-only message is used and the positive button is
                    // hidden. Any other value, null included, gives the edit/delete message with
                    // the button visible.
                    val status: String =
                        if (item.flRetorno == null || item.flRetorno != 0 || item.flExiste != 0)
                            v.context.resources.getString(R.string.msg_editar_excluir)
                        else v.context.resources.getString(R.string.msg_excluir)

                    val alerta = getAlert(item, position, status)
                    if (item.flRetorno == null || item.flRetorno != 0 || item.flExiste != 0)
                        alerta.getButton(AlertDialog.BUTTON_POSITIVE).visibility = View.VISIBLE
                    else
                        alerta.getButton(AlertDialog.BUTTON_POSITIVE).visibility = View.GONE
                    alerta.show()
                }
            } catch (e: Exception) {
                LogTrace.logCatch(v.context, v.context.javaClass, e, true)
            }
        }
    }

    private fun getAlert(coleta: ColetaPontoExtra, position: Int, status: String): AlertDialog {

        val mensagem = mContext.resources.getString(R.string.msg_o_que_deseja)
        val btnEditar = mContext.resources.getString(R.string.btn_editar)
        val btnExcluir = mContext.resources.getString(R.string.btn_excluir)
        val btnCancelar = mContext.resources.getString(R.string.btn_cancelar)

        // The edit button opens ActivityColetaPontoExtra with the record under the key
        // "coletapontoextra".
        val clickEditar = DialogInterface.OnClickListener { _, _ ->
            val args = Bundle()
            args.putSerializable("coletapontoextra", coleta)
            SendIntent.with()
                .mClassFrom(mContext as Activity)
                .mClassTo(ActivityColetaPontoExtra::class.java)
                .mBundle(args)
                .mType(R.integer.slide_from_right)
                .go()
        }

        val clickExcluir = DialogInterface.OnClickListener { dialog, _ ->

            try {
                // The finally block closes the database even if the delete throws. In that case
                // the list entry is not removed, so the screen still matches the database.
                val db = SqliteDataBaseHelper.openDB(mContext)
                try {
                    val dao = ColetaPontoExtraDAOHelper(db)
                    // A null id throws before anything is deleted, and the outer catch logs it.
                    dao.deletar(coleta.id!!)
                    mLista.removeAt(position)
                    // A full refresh rebinds every row, which gives each click listener its new
                    // position after the removal.
                    notifyDataSetChanged()
                } finally {
                    SqliteDataBaseHelper.closeDB(db)
                }

                // Deleting the only remaining item, for example, leaves mLista empty and calls
                // onRetorno(false, "").
                if (mLista.isEmpty()) {
                    (mContext as CallBack_Projeto).onRetorno(false, "")
                }
                dialog.dismiss()
            } catch (e: Exception) {
                LogTrace.logCatch(mContext, mContext.javaClass, e, true)
            }
        }

        val clickCancelar = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

        return Alerta.show(
            mContext,
            status,
            mensagem,
            btnEditar,
            clickEditar,
            btnExcluir,
            clickExcluir,
            btnCancelar,
            clickCancelar,
            false
        )
    }

    override fun getItemCount() = mLista.size

    /**
     * Holds the views from recycle_generic_foto that onBindViewHolder fills in.
     */
    class ViewHolder constructor(v: View) : RecyclerView.ViewHolder(v) {

        internal var nome: TextView = v.findViewById(R.id.txt_dados)
        internal var mRow: LinearLayout = v.findViewById(R.id.mrow)
        internal var lnStatus: LinearLayout = v.findViewById(R.id.ln_status)
        internal var recycle: RecyclerView = v.findViewById(R.id.recycle)
    }
}
