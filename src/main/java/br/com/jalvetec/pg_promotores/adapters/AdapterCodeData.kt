package br.com.jalvetec.pg_promotores.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.CodeData
import br.com.jalvetec.pg_promotores.util.LogTrace

/**
 * Spinner rows of CodeData showing descricao; getItem gives the CodeData.
 */
class AdapterCodeData(private val context: Context, private val lista: ArrayList<CodeData>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        var convertView: View? = convertView
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_generic, parent, false)
                viewHolder = ViewHolder(convertView)
                convertView!!.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }

            // Plain text, so a line break inside descricao shows as one.
            viewHolder.nome.text = lista[position].descricao
        } catch (e: Exception) {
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
        var nome: TextView = view.findViewById<View>(R.id.nome) as TextView
    }
}
