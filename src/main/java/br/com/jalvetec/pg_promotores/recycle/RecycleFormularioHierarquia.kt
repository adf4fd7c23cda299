/*
 * A RecyclerView adapter that lists nodes of a form hierarchy made of brand, category, subcategory
 * and line levels. Each row shows a description chosen by form type and level, a status colour,
 * and a counter for items that allow multiple answers. Tapping a row either opens the collection
 * form or asks the host activity to go down one level, and tapping the multiple-answers icon opens
 * a dialog. Filtering searches the list kept in lista_temp and replaces mLista, which binding and
 * both click handlers read by position. The click handlers cast mContext to
 * ActivityListaFormularioHierarquia, so the adapter must be built with that activity.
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
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormularioHierarquia
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormularioSku
import br.com.jalvetec.pg_promotores.coleta.formulario.fragmento.FragmentoDialogoFormularioSku
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.FormularioHierarquia
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFormularioDAOHelper

import java.util.ArrayList
import java.util.Locale

class RecycleFormularioHierarquia(
    private val mContext: Context,
    var mLista: ArrayList<FormularioHierarquia>,
    private var codTipoFormulario: Int
) : RecyclerView.Adapter<RecycleFormularioHierarquia.ViewHolder>(), Filterable {

    /**
     * Holds the list given at construction. Filtering always searches this list, while mLista is
     * replaced by each filter result, so an empty query can restore every item.
     */
    internal var lista_temp: ArrayList<FormularioHierarquia>? = mLista

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView
        internal var txtcontador: TextView
        internal var mRow: LinearLayout
        internal var mRowMult: LinearLayout
        internal var mRowM: LinearLayout
        internal var lnStatus: LinearLayout

        init {
            nome = v.findViewById(R.id.nome)
            txtcontador = v.findViewById(R.id.txtcontador)
            mRow = v.findViewById(R.id.mrow)
            mRowM = v.findViewById(R.id.mrowmultiplos)
            // mRowMult takes id mrowm and gets the multiple-answers click listener, while mRowM
            // (id mrowmultiplos) is the view whose visibility is toggled in onBindViewHolder.
            mRowMult = v.findViewById(R.id.mrowm)
            lnStatus = v.findViewById(R.id.ln_status)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.recycle_lista_formulario, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val item: FormularioHierarquia = mLista[position]
            var desc: String
            var str = StringBuilder()
            var txtHierarquia: String?
            desc = getDescricao(codTipoFormulario, item.nivel!!, position)
            txtHierarquia = str.append(String.format("%s", desc)).toString()
            // Shows the count only when flMultiplasRespostas is 1 and contadorColeta is above
            // zero: flag 1 with count 3 shows "3", count 0 shows "". Short-circuiting means
            // contadorColeta is only unwrapped when the flag is 1.
            holder.txtcontador.text =
                if (item.flMultiplasRespostas != null && item.flMultiplasRespostas == 1 && item.contadorColeta!! > 0) item.contadorColeta.toString()
                else ""

            // Status 2 is green, 1 is yellow and 0 is red; any other value sets no colour, so the
            // recycled view keeps whatever colour it had.
            when (item.status) {
                2 -> holder.lnStatus.setBackgroundColor(
                    mContext.resources.getColor(R.color.verde)
                )
                1 -> holder.lnStatus.setBackgroundColor(
                    mContext.resources.getColor(
                        R.color.amarelo
                    )
                )
                0 -> holder.lnStatus.setBackgroundColor(
                    mContext.resources.getColor(
                        R.color.vermelho
                    )
                )
            }

            holder.mRowM.visibility =
                if (item.flMultiplasRespostas != null && item.flMultiplasRespostas == 1 && item.contadorColeta!! > 0) View.VISIBLE
                else View.GONE
            holder.nome.text = HtmlCompat.fromHtml(txtHierarquia, HtmlCompat.FROM_HTML_MODE_COMPACT)
            // Both listeners capture the bound position and read mLista when clicked, so they
            // index whichever list the last filter published.
            holder.mRow.setOnClickListener(mClick(position))
            holder.mRowMult.setOnClickListener(mClickMult(position))
        }

        catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }
    }

    private fun mClick(posicao: Int): View.OnClickListener =
        View.OnClickListener { v ->
            try {
                val item: FormularioHierarquia = mLista[posicao]
                val mActivity = mContext as ActivityListaFormularioHierarquia
                // Opens the form once the node's level reaches nivelQtdTela: nivel 2 with
                // nivelQtdTela 2 opens it, while nivel 1 goes to the else branch and asks for
                // level 2.
                if (item.nivel!! >= item.nivelQtdTela!!) {
                    // The database opened here is closed in the finally block, even when the
                    // select or iniciar throws.
                    val database = SqliteDataBaseHelper.openDB(mContext)
                    try {
                    val mPesquisa = Pesquisa()
                    val mForm =
                        mPesquisa.retornar(mContext)
                    val tableColetaForm =
                        ColetaFormularioDAOHelper(
                            database
                        )
                    // Looks up the collection form using the store and id of the current survey,
                    // the form code, the form type, 0 and the node's four hierarchy codes. If no
                    // record is found, the !! throws and the outer catch logs it.
                    val item_base: Formulario = tableColetaForm.select(
                        mForm!!.codLoja!!,
                        mForm.id!!,
                        item.codFormulario!!,
                        codTipoFormulario,
                        0,
                        item.codMarca!!,
                        item.codCategoria!!,
                        item.codSubCategoria!!,
                        item.codLinha!!
                    )!!
                    // Attaches the tapped node to the loaded form before it is passed to iniciar.
                    item_base.formularioHierarquia = item
                    Formulario().iniciar(
                        mContext,
                        item_base,
                        true,
                        ActivityColetaFormulario::class.java,
                        ActivityListaFormularioHierarquia::class.java
                    )
                    } finally {
                        SqliteDataBaseHelper.closeDB(database)
                    }
                } else {
                    // Sends the four hierarchy codes plus the next level to the activity as a
                    // vararg. Each code must be non-null or the !! throws.
                    mActivity.onRetorno(
                        *intArrayOf(
                            item.codMarca!!,
                            item.codCategoria!!,
                            item.codSubCategoria!!,
                            item.codLinha!!,
                            item.nivel!!+1
                        )
                    )
                }


            } catch (e: Exception) {
                LogTrace.logCatch(v.context, v.context.javaClass, e, true)
            }
        }

    /*** CLICK NO ICONE MULTIPLAS RESPOSTAS*/
    private fun mClickMult(posicao: Int): View.OnClickListener =
        View.OnClickListener { v ->
            try {
                val item: FormularioHierarquia = mLista[posicao]
                // Disables the icon before the dialog is shown, so further taps on it are ignored.
                v.isClickable = false
                val bundle = Bundle()
                // putSerializable requires FormularioHierarquia to be Serializable. The dialog
                // receives the node under this key.
                bundle.putSerializable("formulariohierarquia", item)
                val dialog = FragmentoDialogoFormularioSku()
                // The dialog cannot be dismissed with back or by touching outside it.
                dialog.isCancelable = false
                dialog.arguments = bundle
                dialog.show((mContext as ActivityListaFormularioHierarquia).supportFragmentManager, v)
            } catch (e: Exception) {
                LogTrace.logCatch(v.context, v.context.javaClass, e, true)
            }
        }

    override fun getItemCount(): Int {
        return mLista.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
                val filterResults = Filter.FilterResults()
                try {
                    // A non-empty query matches case-insensitively against any of the four
                    // descriptions: "cre" keeps an item whose line is "Creme". A null description
                    // throws, and the result then carries no values.
                    if (charSequence != null && charSequence.isNotEmpty()) {
                        val valor = charSequence.toString().lowercase(Locale.getDefault())
                        val lista_f = ArrayList<FormularioHierarquia>()
                        for (item in lista_temp!!) {
                            if (item.desMarca!!.lowercase(Locale.getDefault()).contains(valor) ||
                                item.desCategoria!!.lowercase(Locale.getDefault()).contains(valor) ||
                                item.desSubCategoria!!.lowercase(Locale.getDefault()).contains(valor) ||
                                item.desLinha!!.lowercase(Locale.getDefault()).contains(valor)
                            )
                                lista_f.add(item)
                        }
                        filterResults.count = lista_f.size
                        filterResults.values = lista_f
                    } else {
                        // An empty or null query returns the full unfiltered list.
                        filterResults.count = lista_temp!!.size
                        filterResults.values = lista_temp
                    }
                } catch (e: Exception) {
                    // After an exception, the returned FilterResults has null values. The cast in
                    // publishResults then fails and is logged, so mLista stays unchanged.
                    LogTrace.logCatch(mContext, javaClass, e, false)
                }

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                try {
                    // Filter calls publishResults on the main thread, so the list is swapped and
                    // the view refreshed there.
                    mLista = filterResults.values as ArrayList<FormularioHierarquia>
                    notifyDataSetChanged()
                } catch (e: Exception) {
                    LogTrace.logCatch(mContext, javaClass, e, true)
                }

            }
        }
    }

    /**
     * Maps form type and level to a description field. Type 5 uses brand, category, subcategory
     * and line for levels 0 to 3. Type 6 uses brand then line, and type 7 uses brand, category,
     * line. Any other type or level gives "". For example, type 6 at level 1 returns desLinha.
     */
    private fun getDescricao(tipo: Int, nivel: Int, position: Int): String {
        var descricao = ""
        when (tipo) {
            5 -> {
                descricao = when (nivel) {
                    0 -> mLista[position].desMarca!!
                    1 -> mLista[position].desCategoria!!
                    2 -> mLista[position].desSubCategoria!!
                    3 -> mLista[position].desLinha!!
                    else -> ""
                }
            }
            6 -> {
                descricao = when (nivel) {
                    0 -> mLista[position].desMarca!!
                    1 -> mLista[position].desLinha!!
                    else -> ""
                }
            }
            7 -> {
                descricao = when (nivel) {
                    0 -> mLista[position].desMarca!!
                    1 -> mLista[position].desCategoria!!
                    2 -> mLista[position].desLinha!!
                    else -> ""
                }
            }
        }
        return descricao
    }

}
