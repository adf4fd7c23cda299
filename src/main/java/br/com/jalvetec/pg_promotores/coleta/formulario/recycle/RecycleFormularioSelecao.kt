/*
 * Shows a question's alternatives as tappable rows, green when their respostas is checked and
 * white otherwise. A tap toggles flChecked in place and calls atualizaStatus, which for radio
 * questions clears the flag on items with another codMobileFormulario and then redraws the list.
 * Selections are written into the objects of the list passed in. Errors are logged through
 * LogTrace, not thrown.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario.recycle

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.Formulario_Perguntas
import br.com.jalvetec.pg_promotores.util.EnumTipo
import br.com.jalvetec.pg_promotores.util.LogTrace

class RecycleFormularioSelecao(
    private val context: Context,
    private val lista: java.util.ArrayList<Formulario_Perguntas>
) :
    RecyclerView.Adapter<RecycleFormularioSelecao.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecycleFormularioSelecao.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.recycle_formulario_selecao,
            viewGroup, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecycleFormularioSelecao.ViewHolder, position: Int) {
        try {

            val perguntas = lista[position]
            // String.format turns a null desAlternativa into the text "null", and Html.fromHtml
            // then renders any markup in the alternative.
            holder.nome.text = Html.fromHtml("" + String.format("%s", perguntas.desAlternativa))

            // With no respostas the row is painted white, and clicks
            // on it change nothing.
            perguntas.respostas?.let {
                // Only a flag of exactly 1 counts as checked, so 0 or any other value paints the
                // row white.
                if (it.flChecked == 1) {
                    holder.mRow.setBackgroundColor(Color.GREEN)
                } else {
                    holder.mRow.setBackgroundColor(Color.WHITE)
                }
            } ?: holder.mRow.setBackgroundColor(Color.WHITE)

            // A new listener is built on each bind so it carries this row's current position.
            holder.mRow.setOnClickListener(mClick(position))

        } catch (e: Exception) {
            LogTrace.logCatch(context, context::class.java, e, true)
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView = v.findViewById(R.id.nomeForm)
        internal var mRow: LinearLayout = v.findViewById(R.id.mrow)
    }

    private fun mClick(position: Int): View.OnClickListener {

        return object : View.OnClickListener {

            override fun onClick(view: View) {

                try {
                    val perguntas = lista[position]
                    // Toggle: any value but 1 becomes 1 and green, and 1 becomes 0 and white; the
                    // colour is set at once, before the list is rebound.
                    perguntas.respostas?.let { resposta ->
                        if (resposta.flChecked != 1) {
                            resposta.flChecked = 1
                            view.setBackgroundColor(Color.GREEN)
                            atualizaStatus(perguntas)
                        } else {
                            resposta.flChecked = 0
                            view.setBackgroundColor(Color.WHITE)
                            atualizaStatus(perguntas)
                        }
                    }
                } catch (e: Exception) {
                    LogTrace.logCatch(view.context, view.context::class.java, e, true)
                }
            }
        }
    }

    /**
     * The tap handler calls this with a non-null respostas, and the radio loop below relies on
     * that.
     */
    fun atualizaStatus(formularioPerguntas: Formulario_Perguntas) {

        try {
            // For radio-type questions, checking one alternative unchecks all the others
            when (EnumTipo.EnumTipoSelect.valueOf("${formularioPerguntas.tipoSubPergunta}".toUpperCase())) {
                // Example: checking A clears B and C when their codMobileFormulario differs from
                // A's, while unchecking A leaves the others as they are.
                EnumTipo.EnumTipoSelect.RADIO -> {
                    for (perguntas in lista) {
                        formularioPerguntas.respostas!!.also {
                            if (it.flChecked == 1 && perguntas.codMobileFormulario != formularioPerguntas.codMobileFormulario) {
                                perguntas.respostas?.flChecked = 0
                            }
                        }
                    }
                }
                else -> {
                }
            }

            // Runs for every type, so all rows recolour from the updated flags; when valueOf finds
            // no matching constant it throws, the catch logs it and this rebind does not happen.
            notifyDataSetChanged()

        } catch (e: Exception) {
            LogTrace.logCatch(context, this.javaClass, e, true)
        }

    }

    override fun getItemCount(): Int {
        return lista.size
    }
}
