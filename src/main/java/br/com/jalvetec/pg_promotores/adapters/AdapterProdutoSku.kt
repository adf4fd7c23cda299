/*
 * Supplies Produto rows to an Android AdapterView, showing each product's desSku as a single
 * HTML-rendered line. getCount and getItem read the given ArrayList by position. getView inflates
 * adapter_generic only when no view is offered for reuse, and it stores a ViewHolder in the view's
 * tag so reused rows skip the lookup.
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
import br.com.jalvetec.pg_promotores.regras.model.Produto
import br.com.jalvetec.pg_promotores.util.LogTrace

class AdapterProdutoSku(private var context: Context, private var lista: ArrayList<Produto>) : BaseAdapter() {

    inner class ViewHolder(v: View) {
        var nome: TextView = v.findViewById<View>(R.id.nome) as TextView

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        try {
            val holder: ViewHolder
            // The else branch expects any reused view to carry this adapter's ViewHolder tag. A
            // failed cast is caught below and logged like any other binding error.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_generic, parent, false)
                holder = ViewHolder(convertView)
                convertView!!.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            // A null desSku appears as the text "null". HTML tags inside the value are rendered,
            // not printed.
            val nome = String.format("%s", lista[position].desSku)
            holder.nome.text = Html.fromHtml("" + nome)
        } catch (e: Exception) {
            LogTrace.logCatch(context, context.javaClass, e, true)
        }

        return convertView!!
    }

    override fun getItem(position: Int): Any {
        return lista[position]
    }

    override fun getCount(): Int {
        return lista.size
    }

    /**
     * Every row gets id 0, whatever its position.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }
}
