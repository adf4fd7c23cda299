/*
 * Lists Movel records for an AdapterView, one row per list element, each showing desMovel rendered
 * as HTML in adapter_generic's TextView. Rows offered back for reuse keep their ViewHolder in the
 * tag, so the lookup is done once per inflated row.
 */
package br.com.jalvetec.pg_promotores.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.Movel
import br.com.jalvetec.pg_promotores.util.LogTrace

class AdapterMovel(private var context: Context, private var lista: ArrayList<Movel>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var viewHolder: ViewHolder
        var convertView: View? = convertView
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_generic, parent, false)
                viewHolder = ViewHolder(convertView)
                convertView!!.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }

            val sbHtmlSpannable: String

            val sDescricao = String.format("%s", lista[position].desMovel)
            sbHtmlSpannable = "" + sDescricao

            // The description is parsed as HTML, so entities such as "&amp;" show as the character
            // they stand for; a null desMovel appears as "null" after the "%s" formatting.
            viewHolder.nome.text = Html.fromHtml(sbHtmlSpannable)
        } catch (e: Exception) {
            LogTrace.logCatch(context, context::class.java, e, true)
        }

        return convertView!!
    }

    override fun getItem(position: Int): Any {
        // Returns the Movel itself as Any, and callers cast it back.
        return lista[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return lista.size
    }

    inner class ViewHolder(view: View) {
        var nome: TextView

        init {
            this.nome = view.findViewById<View>(R.id.nome) as TextView
        }
    }
}
