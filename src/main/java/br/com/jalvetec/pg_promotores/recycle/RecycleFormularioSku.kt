/*
 * Shows FormularioSku items in a RecyclerView, colouring each row by its status and showing a
 * collection count when multiple answers are on, and narrows the list with a text filter.
 * onBindViewHolder fills each row from mLista and wires two click handlers by row position: one
 * looks up the collection record in SQLite and starts the form, the other opens a dialog for the
 * item. The filter always searches lista_temp, and publishResults replaces mLista with the result,
 * so the positions used by the click handlers refer to the list currently shown.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityColetaFormulario
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormularioSku
import br.com.jalvetec.pg_promotores.coleta.formulario.fragmento.FragmentoDialogoFormularioSku
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.FormularioSku
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFormularioDAOHelper

class RecycleFormularioSku(
        private val mContext: Context,
        var mLista: ArrayList<FormularioSku>)
    : RecyclerView.Adapter<RecycleFormularioSku.ViewHolder>(), Filterable
{
    internal var lista_temp : ArrayList<FormularioSku>? = mLista // lista original aonde mantem os dados caso o list for filtrado

    override fun onCreateViewHolder( viewGroup: ViewGroup, i: Int): RecycleFormularioSku.ViewHolder
    {
        val v = LayoutInflater.from( viewGroup.context).inflate( R.layout.recycle_lista_formulario, viewGroup, false)

        return ViewHolder( v)
    }

    override fun onBindViewHolder( viewHolder:RecycleFormularioSku.ViewHolder, i:Int)
    {
        try
        {
            val formularioSku : FormularioSku = mLista[ i]

            // Status 0 gives the red colour string, 1 gives yellow, and any other value gives
            // green. The string is embedded as a font colour in the HTML label below.
            val corStatus = when(formularioSku.status  ) {
                0 -> mContext.getResources().getString( R.string.chamado_vermelho)
                1 -> mContext.getResources().getString( R.string.chamado_amarelo)
                else-> mContext.getResources().getString( R.string.chamado_verde)
            }

            val mater = StringBuilder().apply {
                append( String.format( "<small><b><font color='$corStatus'>Sku: </font>%s", formularioSku.desSku ))
                append( String.format( "<br/><font color='$corStatus'>Categoria: </font>%s</b></small>", formularioSku.desCategoria ))
            }

            // The count shows only when multiple answers are on and at least one collection
            // exists. A null contadorColeta counts as no collection.
            viewHolder.txtcontador.text = if (formularioSku.flMultiplasRespostas != null && formularioSku.flMultiplasRespostas  == 1 && formularioSku.contadorColeta?.let { it > 0 } == true) formularioSku.contadorColeta.toString() else ""

            // Unlike the label colour, the background is set only for 0, 1 and 2. Any other status
            // leaves the background the recycled view already had.
            when(formularioSku.status ){
                0 -> viewHolder.lnStatus.setBackgroundColor(mContext.resources.getColor( R.color.vermelho))
                1 -> viewHolder.lnStatus.setBackgroundColor(mContext.resources.getColor( R.color.amarelo))
                2 -> viewHolder.lnStatus.setBackgroundColor(mContext.resources.getColor( R.color.verde))
            }

            viewHolder.mRowM.visibility = if (formularioSku.flMultiplasRespostas  != null && formularioSku.flMultiplasRespostas  == 1 && formularioSku.contadorColeta?.let { it > 0 } == true) View.VISIBLE else View.GONE

            // The status is changed on the item itself after this bind's colours were chosen, so
            // the change shows only on a later bind. Example: status 0, flMultiplasRespostas 1 and
            // contadorColeta 3 bind red with the count "3"; then status becomes 2, and the row is
            // green once it is rebound.
            formularioSku.status  = if (formularioSku.flMultiplasRespostas  != null && formularioSku.flMultiplasRespostas  == 1 && formularioSku.contadorColeta?.let { it > 0 } == true) 2 else formularioSku.status

            viewHolder.nome.text = HtmlCompat.fromHtml( mater.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT)

            // Both handlers capture the bind position i, which indexes mLista at click time. After
            // a filter, notifyDataSetChanged rebinds the rows, so i matches the new list.
            viewHolder.mRow.setOnClickListener( mClick( i))

            viewHolder.mRowMult.setOnClickListener( mClickMult( i))
        }
        catch( ex: Exception ) {
            LogTrace.logCatch( mContext, mContext.javaClass, ex, true)
        }
    }

    private fun mClick( position: Int): View.OnClickListener {
        return  View.OnClickListener {
            try {
                // The inner finally closes the database even when the lookup or the form start
                // throws. Failures, including a !! on a null field or a null select result, are
                // caught below and logged.
                val db = SqliteDataBaseHelper.openDB( mContext)
                try {

                val pesquisa = Pesquisa().retornar( mContext)!!

                val formulario_sku = mLista[position]

                val coleta_form = ColetaFormularioDAOHelper( db).select( pesquisa.codLoja!!, pesquisa.id!!, formulario_sku.codFormulario!!,
                                                                                           4, formulario_sku.codSku!!, 0, 0, 0, 0)!!

                // The record found for the current Pesquisa store and the item's form and SKU
                // codes is given the clicked item before the form starts.
                coleta_form.formulariosku = formulario_sku

                Formulario().iniciar( mContext, coleta_form, true,
                        ActivityColetaFormulario::class.java, ActivityListaFormularioSku::class.java)

                // The clicked position is written to a private preference file after the form
                // starts, overwriting any earlier value under the same key.
                val editor = mContext.getSharedPreferences( "prefs_form_position",
                        Context.MODE_PRIVATE).edit()

                editor.putInt( "prefs_form_position_dados", position)
                editor.apply()

                } finally {
                SqliteDataBaseHelper.closeDB( db)
                }
            }
            catch (ex: Exception) {
                LogTrace.logCatch( it.context, it.context.javaClass, ex, true)
            }
        }
    }

    private fun mClickMult( position: Int): View.OnClickListener {
        return  View.OnClickListener {
            try{
                val formulario_sku = mLista[position]

                // The row is made unclickable before the dialog opens, and the dialog cannot be
                // cancelled. This handler never makes the row clickable again.
                it.isClickable = false

                val b = Bundle()
                b.putSerializable( "formulariosku", formulario_sku)

                val opcoes = FragmentoDialogoFormularioSku()
                opcoes.isCancelable = false
                opcoes.arguments = b
                // The adapter's context must be an ActivityListaFormularioSku; any other context
                // makes the cast throw, and the exception is logged.
                opcoes.show(( mContext as ActivityListaFormularioSku).supportFragmentManager, it)
            }
            catch ( ex: Exception) {
                LogTrace.logCatch( it.context, it.context.javaClass, ex, true)
            }
        }
    }

    override fun getItemCount(): Int {
        return mLista.size
    }

    // class holder
    class ViewHolder(v: View) : RecyclerView.ViewHolder( v) {
        internal var nome: TextView = v.findViewById( R.id.nome)
        internal var txtcontador: TextView = v.findViewById( R.id.txtcontador)
        internal var mRow: LinearLayout = v.findViewById( R.id.mrow)
        internal var mRowM: LinearLayout = v.findViewById( R.id.mrowmultiplos)
        internal var mRowMult: LinearLayout = v.findViewById( R.id.mrowm)
        internal var lnStatus: LinearLayout = v.findViewById( R.id.ln_status)
    }

    override fun getFilter(): Filter {
        return object: Filter() {
            /**
             * Null or empty text returns lista_temp itself. Any other text keeps the items whose
             * desSku or desCategoria contains it, ignoring case in the default locale. Example:
             * "leite" keeps an item with desCategoria "Leites" even if its desSku does not match.
             */
            override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
                val resultados = FilterResults()

                try {
                    if ( charSequence == null || charSequence.isEmpty()) {
                        resultados.count = lista_temp!!.size
                        resultados.values = lista_temp
                    } else {

                        val pesquisa = charSequence.toString().toLowerCase()

                        val fil_lista = ArrayList<FormularioSku>()
                        for ( formulariosku in lista_temp!!) {

                            if (formulariosku.desSku!!.toLowerCase().contains( pesquisa)
                                || formulariosku.desCategoria!!.toLowerCase().contains( pesquisa)) {
                                fil_lista.add( formulariosku)
                            }
                        }

                        resultados.count = fil_lista.size
                        resultados.values = fil_lista
                    }
                } catch ( ex: Exception) {
                    LogTrace.logCatch( mContext, javaClass, ex, false)
                }

                return resultados
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                try {
                    // The result list replaces mLista by reference. With null values the cast
                    // throws, the exception is logged, and mLista stays as it was.
                    mLista = filterResults.values as ArrayList<FormularioSku>
                    notifyDataSetChanged()
                } catch ( ex: Exception) {
                    LogTrace.logCatch( mContext, javaClass, ex, true)
                }
            }
        }
    }
}
