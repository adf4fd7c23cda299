/*
 * A RecyclerView adapter that shows a list of CodeData items in a dialog and lets the user toggle
 * each item's selection by tapping its row. Each row shows the item's descricao on a green
 * background when it is selected and a white one when it is not. A tap flips isSelected on the
 * list entry and asks RecyclerView to rebind only that row, which repaints its colour. The list is
 * held by reference, so the caller sees the toggled flags in its own ArrayList.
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
import br.com.jalvetec.pg_promotores.regras.model.CodeData
import br.com.jalvetec.pg_promotores.util.LogTrace

class RecycleDialogProdutoCodeData(
    private val mContext: Context,
    private val mLista: ArrayList<CodeData>
) : RecyclerView.Adapter<RecycleDialogProdutoCodeData.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.recycle_dialog_produto, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            // Any exception while binding is logged through LogTrace and the row keeps whatever
            // text and colour the recycled holder already had.
            val data = this.mLista[position]

            holder.nome.text = data.descricao
            holder.mRow.setBackgroundColor(
                if (data.isSelected)
                    this.mContext.resources.getColor(R.color.verde)
                else
                    this.mContext.resources.getColor(R.color.branco)
            )

            // A new listener is built on every bind and captures the position this row had when it
            // was bound.
            holder.mRow.setOnClickListener(mClick(position))

        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView = v.findViewById(R.id.txt_dados)
        internal var mRow: LinearLayout = v.findViewById(R.id.mrow)
    }

    override fun getItemCount(): Int {
        return this.mLista.size
    }

    private fun mClick(position: Int): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    // The flag on the shared list entry is the only selection state; the row
                    // colour is recomputed from it when notifyItemChanged triggers
                    // onBindViewHolder again.
                    mLista[position].isSelected = !mLista[position].isSelected
                    notifyItemChanged(position)
                } catch (e: Exception) {
                    LogTrace.logCatch(v.context, v.context.javaClass, e, true)
                }
            }
        }
    }

}
