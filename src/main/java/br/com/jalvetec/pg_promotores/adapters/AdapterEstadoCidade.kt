/*
 * Shows EstadoCidade records as one-line rows for an AdapterView, one row per list element, and
 * reuses recycled rows through a ViewHolder kept in each row's tag. The label comes from the first
 * field that applies, in the order desBandeira, desUf, desCidade, and is rendered as HTML.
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
import br.com.jalvetec.pg_promotores.regras.model.EstadoCidade
import br.com.jalvetec.pg_promotores.util.LogTrace

class AdapterEstadoCidade(private val context: Context, private val lista: ArrayList<EstadoCidade>) : BaseAdapter() {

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

            val sbHtmlSpannable = StringBuilder()

            // A non-null desBandeira is shown even if codUf or codCidade is set. Otherwise a set
            // codUf shows desUf, and failing that a set codCidade shows desCidade. With none of
            // them the builder stays empty and the row is blank. Formatting with "%s" turns a null
            // description into "null".
            if (lista[position].desBandeira != null) {
                val sDescricao = String.format("%s", lista[position].desBandeira)
                sbHtmlSpannable.append(sDescricao)
            } else {
                if (lista[position].codUf != null) {
                    val sDescricao = String.format("%s", lista[position].desUf)
                    sbHtmlSpannable.append(sDescricao)
                } else {
                    if (lista[position].codCidade != null) {
                        val sDescricao = String.format("%s", lista[position].desCidade)
                        sbHtmlSpannable.append(sDescricao)
                    }
                }
            }
            // The text is parsed as HTML, so "A &amp; B" shows as "A & B".
            viewHolder.nome.text = Html.fromHtml("" + sbHtmlSpannable)
        } catch (e: Exception) {
            // Errors while binding are logged and not rethrown, so the adapter still returns the
            // row view.
            LogTrace.logCatch(context, context::class.java, e, true)
        }

        return convertView!!
    }

    override fun getItem(position: Int): Any {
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
