/*
 * Shows Departamento records as one-line text rows for an AdapterView, one row per element of the
 * list passed in. getView either inflates adapter_generic or reuses the recycled row, and reaches
 * its TextView through the ViewHolder kept in the row's tag. It then picks which description to
 * show from which codes are set. getCount, getItem and getView all index the same list, which is
 * kept as given and not copied.
 */
package br.com.jalvetec.pg_promotores.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.Departamento
import br.com.jalvetec.pg_promotores.util.LogTrace

class AdapterDepartamento(private var context: Context, private var lista: ArrayList<Departamento>) : BaseAdapter() {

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

            var sbHtmlSpannable: String

            // A set codTipoAtendimento takes priority over codDepartamento. An item with both set
            // shows desTipoDepartamento, one with only codDepartamento shows desDepartamento, and
            // one with neither shows an empty row. Concatenating with "" turns a null description
            // into the text "null".
            if (lista[position].codDepartamento != null && lista[position].codTipoAtendimento == null) {
                val sNomeDepartamento = lista[position].desDepartamento
                sbHtmlSpannable = "" + sNomeDepartamento
            } else if (lista[position].codTipoAtendimento != null) {
                val sNomeDepartamento = lista[position].desTipoDepartamento
                sbHtmlSpannable = "" + sNomeDepartamento
            } else {
                sbHtmlSpannable = ""
            }

            viewHolder.nome.text = sbHtmlSpannable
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
        var nome: TextView

        init {
            this.nome = view.findViewById<View>(R.id.nome) as TextView
        }
    }
}
