/*
 * Lists Produto records for an AdapterView, each row showing desCategoria rendered as HTML in
 * adapter_generic's TextView. AdapterProdutoEmpresa binds the same Produto type but shows
 * desEmpresa instead. Recycled rows are reused through the ViewHolder kept in their tag.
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

class AdapterProdutoCategoria(private var context: Context, private var lista: ArrayList<Produto>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var viewHolder: ViewHolder
        var convertView: View? = convertView
        try {
            if (convertView == null) {
                // Inflating with parent but attachToRoot false gives the row the parent's layout
                // params without adding it, and the AdapterView adds it itself.
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_generic, parent, false)
                viewHolder = ViewHolder(convertView)
                convertView!!.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }

            val sbHtmlSpannable: String

            // A null desCategoria passes through "%s" as the text "null".
            val sDescricao = String.format("%s", lista[position].desCategoria)
            sbHtmlSpannable = "" + sDescricao

            // desCategoria is parsed as HTML, so "&lt;" appears as "<".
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
        // All rows share id 0.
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
