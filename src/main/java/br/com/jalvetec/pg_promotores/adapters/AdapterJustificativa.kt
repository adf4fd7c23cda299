/*
 * Lists Justificativa records for an AdapterView, one row per list element, each row showing
 * desJustificativa parsed as HTML in the TextView of adapter_generic. Recycled rows are reused
 * through the ViewHolder stored in their tag, so only new rows are inflated and looked up.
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
import br.com.jalvetec.pg_promotores.regras.model.Justificativa
import br.com.jalvetec.pg_promotores.util.LogTrace

class AdapterJustificativa(private var context: Context, private var lista: ArrayList<Justificativa>) : BaseAdapter() {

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

            // "%s" formats a null desJustificativa as the text "null" rather than failing.
            val sDescricao = String.format("%s", lista[position].desJustificativa)
            sbHtmlSpannable = "" + sDescricao

            // Parsed as HTML, so "a &lt; b" shows as "a < b" and tags are rendered rather than
            // shown.
            viewHolder.nome.text = Html.fromHtml(sbHtmlSpannable)
        } catch (e: Exception) {
            LogTrace.logCatch(context, context::class.java, e, true)
        }

        return convertView!!
    }

    override fun getItem(position: Int): Any {
        return lista[position]
    }

    override fun getItemId(position: Int): Long {
        // Every position reports id 0, so rows are told apart only by position.
        return 0
    }

    override fun getCount(): Int {
        return lista.size
    }

    /**
     * Inner class holding the row's nome TextView, looked up once when the row is inflated.
     */
    inner class ViewHolder(view: View) {
        var nome: TextView

        init {
            this.nome = view.findViewById<View>(R.id.nome) as TextView
        }
    }
}
