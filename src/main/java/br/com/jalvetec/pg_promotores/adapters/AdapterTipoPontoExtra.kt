/*
 * Feeds TipoPontoExtra records to an Android AdapterView, showing each record's desTipoPontoExtra
 * as a single HTML-rendered line. getCount and getItem read the given ArrayList by position.
 * getView inflates adapter_generic only when no reusable view is passed, and it keeps a ViewHolder
 * in the tag so reused rows avoid findViewById.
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
import br.com.jalvetec.pg_promotores.regras.model.TipoPontoExtra
import br.com.jalvetec.pg_promotores.util.LogTrace

class AdapterTipoPontoExtra(private var context: Context, private var lista: ArrayList<TipoPontoExtra>) : BaseAdapter() {

    inner class ViewHolder(v: View) {
        var nome: TextView = v.findViewById<View>(R.id.nome) as TextView

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        try {
            val holder: ViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_generic, parent, false)
                holder = ViewHolder(convertView)
                convertView!!.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            // A null desTipoPontoExtra appears as "null". Html.fromHtml renders markup in the
            // value rather than showing the tags.
            val nome = String.format("%s", lista[position].desTipoPontoExtra)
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
     * The id is 0 for every position.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }
}
