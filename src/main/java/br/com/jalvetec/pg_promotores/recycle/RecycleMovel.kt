/*
 * Shows each ColetaMovel as a row with a status colour bar, HTML-formatted text and a nested
 * horizontal strip of its photos. Tapping a row opens a dialog built by getAlert. Its buttons
 * either open ActivityColetaMovel with the item in a Bundle, delete the item from SQLite and from
 * the backing list, or cancel. The constructor's list is shared and changed in place by the delete
 * action. The context is cast to Activity for editing and to CallBack_Projeto when the list
 * becomes empty.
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
import br.com.jalvetec.pg_promotores.coleta.movel.ActivityColetaMovel
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.ColetaMovel
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaMovelDAOHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RecycleMovel(private val mContext: Context, private val mLista: ArrayList<ColetaMovel>) : RecyclerView.Adapter<RecycleMovel.ViewHolder>() {

    /**
     * Looks up the views of recycle_generic_foto once, when the holder is created, so binding only
     * sets values on them.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView = v.findViewById(R.id.txt_dados)
        internal var mRow: LinearLayout = v.findViewById(R.id.mrow)
        internal var lnStatus: LinearLayout = v.findViewById(R.id.ln_status)
        internal var recycle: RecyclerView = v.findViewById(R.id.mRecyclerView)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecycleMovel.ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_generic_foto, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecycleMovel.ViewHolder, position: Int) {

        try{

            val mModel = mLista[position]

            // Status 1 gives yellow and 2 gives green; any other value, such as 0 or 3, falls to
            // red.
            when(mModel.status){
                1 -> holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.amarelo))
                2 -> holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.verde))
                else -> holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.vermelho))

            }

            holder.nome.text = HtmlCompat.fromHtml(mModel.get_string(mContext), HtmlCompat.FROM_HTML_MODE_COMPACT)
            // The listener captures the bind-time position, and a later click reads mLista at that
            // index, so indexes stay correct only because the whole list is rebound after a
            // delete.
            holder.mRow.setOnClickListener(this.mClick(position))

            // A null photo list clears the nested adapter so that a recycled holder does not keep
            // the previous item's photos. An empty list still installs an adapter, which has no
            // items.
            mModel.listaFotos?.let { mListaFoto ->
                val lista = arrayListOf<String>()
                mListaFoto.forEach {
                    lista.add(it.foto!!.toString())
                }

                carregaFotos(lista, holder.recycle)
            } ?: run { holder.recycle.adapter = null }

        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext::class.java, e, true )
        }

    }

    /**
     * Builds a fresh horizontal layout manager and a RecycleGenericFotos adapter for the nested
     * list on each bind, inside a new main-dispatcher coroutine scope.
     */
    private fun carregaFotos(fotos: List<String>, recycle: RecyclerView){

        CoroutineScope(Job() + Dispatchers.Main).launch {
            try {

                recycle.setHasFixedSize(true)
                val mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                recycle.layoutManager = mLayoutManager
                val mAdapter = RecycleGenericFotos(mContext, fotos)
                recycle.adapter = mAdapter

            } catch (e: Exception){
                LogTrace.logCatch(mContext, this::class.java, e, false)
            }
        }

    }

    private fun mClick(position: Int) : View.OnClickListener{
        return object : View.OnClickListener {
            override fun onClick(view: View?) {

                try{
                    val mModel = mLista[position]

                    var title : String? = null

                    // A null or non-zero flExiste gives the edit-or-delete title; only 0 gives the
                    // delete-only title.
                    title = if (mModel.flExiste == null) {
                        view!!.context.resources.getString(R.string.msg_editar_excluir)
                    }else{
                        if (mModel.flExiste != 0){
                            view!!.context.resources.getString(R.string.msg_editar_excluir)
                        } else {
                            view!!.context.resources.getString(R.string.msg_excluir)
                        }
                    }

                    val mAlerta = getAlert(mModel, position, title)

                    // Follows the same rule as the title: when flExiste is 0 the positive (edit)
                    // button is hidden, leaving only delete and cancel.
                    if (mModel.flExiste == null) {
                        mAlerta.getButton(AlertDialog.BUTTON_POSITIVE).visibility = View.VISIBLE
                    }else{
                        if (mModel.flExiste != 0){
                            mAlerta.getButton(AlertDialog.BUTTON_POSITIVE).visibility = View.VISIBLE
                        } else {
                            mAlerta.getButton(AlertDialog.BUTTON_POSITIVE).visibility = View.GONE
                        }
                    }

                    mAlerta.show()
                } catch (e: Exception){
                    LogTrace.logCatch(view!!.context, view.context::class.java, e, true)
                }

            }
        }
    }

    /**
     * Returns a three-button dialog for one item. Positive edits, negative deletes and neutral
     * cancels. The position is kept for removing the item from the list.
     */
    private fun getAlert(coleta: ColetaMovel, position: Int, title: String): AlertDialog {

        val mName = this.mContext.resources.getString(R.string.msg_o_que_deseja)
        val mTxtPositive = this.mContext.resources.getString(R.string.btn_editar)
        val mAlertPositive = object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {

                val b = Bundle()
                // The item travels serialized under the key "coletamovel" to ActivityColetaMovel.
                b.putSerializable("coletamovel", coleta)

                SendIntent.with().mClassFrom(mContext as Activity).mClassTo(ActivityColetaMovel::class.java).mBundle(b)
                        .mType(R.integer.slide_from_right).go()
            }
        }

        val mTxtNegative = this.mContext.resources.getString(R.string.btn_excluir)
        val mAlertNegative = object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {

                try {
                    // Opens the database for each delete and closes it in finally, so it is
                    // released even if deletar or the list update throws.
                    val mDb = SqliteDataBaseHelper.openDB(mContext)
                    try {
                        ColetaMovelDAOHelper(mDb).deletar(coleta.id!!)
                        // Uses the index captured at bind time. For example, deleting row 2 of 5
                        // leaves 4 rows, and notifyDataSetChanged rebinds them so later clicks
                        // capture the shifted indexes.
                        mLista.removeAt(position)
                        notifyDataSetChanged()
                    } finally {
                        SqliteDataBaseHelper.closeDB(mDb)
                    }

                    // Once the last item is removed, the host is told through onRetorno(false, "")
                    // so it can react to an empty list.
                    if (mLista.isEmpty()){
                        (mContext as CallBack_Projeto).onRetorno(false, "")
                    }
                    dialogInterface.dismiss()
                } catch (e: Exception){
                    LogTrace.logCatch(mContext, mContext::class.java, e, true)
                }

            }
        }

        val mTxtNautral = this.mContext.resources.getString(R.string.btn_cancelar)
        val mAlertNeutral = object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                dialogInterface.dismiss()
            }
        }
        return Alerta.show(mContext, title, mName, mTxtPositive, mAlertPositive, mTxtNegative, mAlertNegative, mTxtNautral, mAlertNeutral, false)
    }

    /**
     * Reads the shared list, so the count drops as soon as a delete removes an item.
     */
    override fun getItemCount(): Int {
        return mLista.size
    }
}
