/*
 * Lists RedeLoja entries for an Android AdapterView, where each entry is shown either as a chain
 * or as a store with its address. getCount and getItem read the given ArrayList by position.
 * getView inflates adapter_generic for new rows, caches the text view in a ViewHolder stored in
 * the tag, and builds a small HTML string per row.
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
import br.com.jalvetec.pg_promotores.regras.model.RedeLoja
import br.com.jalvetec.pg_promotores.util.LogTrace

class AdapterRedeLoja(private var context: Context, private var lista: ArrayList<RedeLoja>) : BaseAdapter() {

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

            // A chain-only entry (codRede set, codLoja null) shows desRede. Any entry with codLoja
            // set shows nomLoja, then a line break and a smaller "endereco, cidade". For example,
            // store "Loja 1" at "Rua A 10" in "Recife" renders "Loja 1" above a small "Rua A 10,
            // Recife". If both codes are null, the builder stays empty and the row shows no text.
            val builder = StringBuilder()
            if (lista[position].codRede != null && lista[position].codLoja == null)
                builder.append(String.format("%s", lista[position].desRede))
            else if (lista[position].codLoja != null){
                builder.append(String.format("%s", lista[position].nomLoja))
                builder.append(String.format("<br/><small>%s, %s</small>", lista[position].endereco, lista[position].cidade))
            }

            holder.nome.text = Html.fromHtml(builder.toString())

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
