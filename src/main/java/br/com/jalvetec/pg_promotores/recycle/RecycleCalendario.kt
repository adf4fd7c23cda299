/*
 * Renders a week list in which each CalendarioSemana row is either a day header (nivel 0, bold
 * diaSemana) or a store visit (nivel 1, with ordinal, chain, store name and address). Each bind
 * builds that row as an HTML string in the shared recycle_generic layout and attaches a click
 * listener for that position. Only day headers react to clicks, by calling the hosting
 * FragmentoDialogoCalendario.onRetorno with 1 and the row's week code. Exceptions from binding or
 * clicking are logged through LogTrace instead of crashing the list.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.calendario.FragmentoDialogoCalendario
import br.com.jalvetec.pg_promotores.regras.model.CalendarioSemana
import br.com.jalvetec.pg_promotores.util.LogTrace

import java.util.ArrayList

/**
 * Adapter for the weekly calendar list. Clicks are reported back to the hosting fragment's onRetorno.
 */
class RecycleCalendario(
    private val mContext: FragmentoDialogoCalendario,
    private val mLista: ArrayList<CalendarioSemana>
) : RecyclerView.Adapter<RecycleCalendario.ViewHolder>() {

    /**
     * Holds the three views looked up from recycle_generic, so a bind does not search the view
     * tree again.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView = v.findViewById(R.id.txt_dados)
        internal var mRow: LinearLayout = v.findViewById(R.id.mrow)
        internal var lnStatus: LinearLayout = v.findViewById(R.id.ln_status)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_generic, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        try {
            val calendarioSemana = mLista[i]
            // This list shows no status colour, so the strip is hidden on every bind, including
            // for recycled holders.
            holder.lnStatus.visibility = View.GONE

            val mStringReturn = StringBuilder()

            val level = calendarioSemana.nivel
            // The ordinal is the list position plus one, and header rows count too: a header at 0
            // and a visit at 1 shows "2º".
            if (level == 1) {
                var mLine = String.format(
                    "<b>%s" + "º" +
                            " - %s</b>", i + 1, mContext.resources.getString(
                        R.string.roteiro_ordem_visita
                    )
                )
                mStringReturn.append(mLine)

                mLine = String.format("<br/><b>%s</b>", calendarioSemana.desRede)
                mStringReturn.append(mLine)

                mLine = String.format("<br/><b>%s</b>", calendarioSemana.nomLoja)
                mStringReturn.append(mLine)

                // A null, empty or "0" numLoja gets the no-number text. For example, "12" gives
                // "endLoja, 12 - desCidade".
                val mLineNumLoja = if (calendarioSemana.numLoja?.isEmpty() != false || calendarioSemana.numLoja == "0") {
                    mContext.resources.getString(R.string.roteiro_recycle_sem_numero)
                } else {
                    calendarioSemana.numLoja
                }
                mLine = String.format(
                    "<br/>%s, %s - %s", calendarioSemana.endLoja,
                    mLineNumLoja, calendarioSemana.desCidade
                )
                mStringReturn.append(mLine)

            } else if (level == 0) {
                val mLine = String.format("<b>%s</b>", calendarioSemana.diaSemana)
                mStringReturn.append(mLine)
            }

            // If nivel is neither 0 nor 1, the builder stays empty, so the row shows blank text
            // but still gets a listener.
            holder.nome.text = Html.fromHtml(mStringReturn.toString())
            // The listener captures i from this bind and reads the list entry again when clicked.
            holder.mRow.setOnClickListener(mClick(i))

        } catch (e: Exception) {
            // Errors are reported with the hosting fragment's context and class.
            LogTrace.logCatch(mContext.context!!, mContext.javaClass, e, true)
        }

    }

    private fun mClick(position: Int): View.OnClickListener {
        return View.OnClickListener { view ->
            try {

                val level = mLista[position].nivel
                if (level == 0) {
                    // A null codSemana throws here.
                    // The error is logged and nothing is sent.
                    val codSemana = mLista[position].codSemana!!
                    // The array is spread into onRetorno's varargs as 1 followed by the week code.
                    mContext.onRetorno(*intArrayOf(1, codSemana))
                }
            } catch (e: Exception) {
                LogTrace.logCatch(
                    view.context,
                    view.context.javaClass,
                    e,
                    true
                )
            }
        }
    }

    /**
     * The count is the backing list's size. Day headers and visits are both rows.
     */
    override fun getItemCount(): Int {
        return mLista.size
    }
}
