/*
 * Lists Roteiro stores as rows that a tap selects or deselects, and narrows them with a text
 * filter. The constructor list is kept in lista_temp as the full search base, while mLista is
 * whatever the last filter published. Each bind renders the store as small HTML text with a status
 * bar colored by isSelected. A tap flips that flag and redraws the row. Because filtering copies
 * references and not objects, selections carry over between queries and back to the full list.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.LogTrace
import java.util.Locale

class RecycleRoteiroAddLojaValidaAJC(
    private val mContext: Context,
    var mLista: ArrayList<Roteiro>
) : RecyclerView.Adapter<RecycleRoteiroAddLojaValidaAJC.ViewHolder>(), Filterable {

    /**
     * Full list used by performFiltering; only init assigns it, so later filters never shrink it.
     */
    internal var lista_temp: ArrayList<Roteiro>?

    init {
        lista_temp = mLista
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView
        internal var mRow: LinearLayout
        internal var lnStatus: LinearLayout

        init {
            nome = v.findViewById<View>(R.id.txt_dados) as TextView
            mRow = v.findViewById<View>(R.id.mrow) as LinearLayout
            lnStatus = v.findViewById<View>(R.id.ln_status) as LinearLayout
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_generic, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val roteiro = mLista[position]
            val buf = StringBuilder()
            // Network, store name and address go on separate lines, and a non-empty number follows
            // the address after a comma; with "R", "L", "A", "7" the last line is "A, 7".
            buf.append("<small>%s".format(roteiro.desRede))
                .append("<br/>%s".format(roteiro.nomLoja))
                .append("<br/>%s</small>".format(roteiro.endLoja))

            if (!roteiro.numLoja.isNullOrEmpty()) {
                buf.append("<small>, %s</small>".format(roteiro.numLoja))
            }

            // Green shows a selected store and red an unselected one; invalidate makes the bar
            // redraw at once.
            if (!roteiro.isSelected) {
                holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.vermelho))
                holder.lnStatus.invalidate()

            } else if (roteiro.isSelected) {
                holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.verde))
                holder.lnStatus.invalidate()
            }
            holder.nome.text = Html.fromHtml(buf.toString())
            // Setting the listener on each bind keeps a recycled row tied to its current position,
            // not the one it showed before.
            holder.mRow.setOnClickListener(mClick(position))
        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }
    }

    private fun mClick(position: Int): View.OnClickListener {
        return View.OnClickListener {
            try {
                // Toggles the flag on the shared Roteiro, then notifyItemChanged rebinds just this
                // row to show the new color.
                mLista[position].isSelected = !mLista[position].isSelected
                notifyItemChanged(position)
            } catch (e: Exception) {
                LogTrace.logCatch(it.context, it.context.javaClass, e, true)
            }
        }
    }

    override fun getItemCount() = mLista.size

    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Lowercases the query and keeps any item whose nomLoja, endLoja or numLoja contains
             * it; nomLoja and endLoja must be non-null, and a null numLoja counts as no match.
             * Searching "Centro" keeps a store with "centro" in its address.
             */
            override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
                val results = FilterResults()
                try {
                    if (charSequence != null && charSequence.isNotEmpty()) {
                        val mParam = charSequence.toString().lowercase(Locale.getDefault())
                        val list: ArrayList<Roteiro> = ArrayList()
                        lista_temp!!.forEach {
                            if (it.nomLoja!!.lowercase(Locale.getDefault()).contains(mParam) || it.endLoja!!.lowercase(Locale.getDefault())
                                    .contains(mParam) || it.numLoja?.lowercase(Locale.getDefault())?.contains(mParam) == true
                            ) {
                                list.add(it)
                            }
                        }
                        results.count = list.size
                        results.values = list
                    } else {
                        // With no query the unfiltered list itself is returned, so clearing the
                        // search shows every store again.
                        results.count = lista_temp!!.size
                        results.values = lista_temp
                    }
                } catch (e: Exception) {
                    LogTrace.logCatch(mContext, javaClass, e, false)
                }
                return results
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                try {
                    // The published list becomes mLista and all rows are redrawn, because the
                    // filtered count and order can differ.
                    mLista = filterResults.values as ArrayList<Roteiro>
                    notifyDataSetChanged()
                } catch (e: Exception) {
                    LogTrace.logCatch(mContext, javaClass, e, true)
                }
            }
        }
    }
}
