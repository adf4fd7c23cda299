/*
 * Shows a list of Produto items in a dialog and lets the user mark rows as selected. Binding shows
 * one attribute of each product, chosen by tipo, and paints the row green or white from its
 * isSelected flag. A tap flips that flag in mLista and asks RecyclerView to rebind just that row.
 * Since mLista is the caller's own ArrayList, the selections can be read back from it after the
 * dialog closes.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.Produto
import br.com.jalvetec.pg_promotores.util.LogTrace

/**
 * tipo picks the displayed field: 0 is company, 1 is brand, and any other value is category.
 */
class RecycleDialogProduto(private val mContext: Context,
                           private val mLista: ArrayList<Produto>,
                           private val tipo: Int) : RecyclerView.Adapter<RecycleDialogProduto.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView = v.findViewById(R.id.txt_dados)
        internal var mRow: LinearLayout = v.findViewById(R.id.mrow)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_dialog_produto, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val p: Produto = mLista[position]

            // For example, tipo 2 or -1 both fall to else and show desCategoria.
            when(tipo) {
                0 -> holder.nome.text = p.desEmpresa
                1 -> holder.nome.text = p.desMarca
                else -> holder.nome.text = p.desCategoria
            }

            // The background is set on every bind, so a recycled row never keeps another product's
            // selection colour.
            holder.mRow.setBackgroundColor(if (p.isSelected) mContext.resources.getColor(R.color.verde) else mContext.resources.getColor(R.color.branco))
            holder.mRow.setOnClickListener(mClick(position))
        } catch (ex: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, ex, true)
        }
    }

    private fun mClick(i: Int): View.OnClickListener {
        return View.OnClickListener { v ->
            try {
                // Toggles the flag on the shared list element: a second tap undoes the first.
                mLista[i].isSelected = !mLista[i].isSelected

                // Rebinds only row i, which reruns onBindViewHolder and repaints its background
                // from the new flag.
                notifyItemChanged(i)
            } catch (ex: Exception) {
                LogTrace.logCatch(v.context, v.context.javaClass, ex, true)
            }
        }
    }

    /**
     * One row per product in mLista.
     */
    override fun getItemCount(): Int {
        return mLista.size
    }
}
