/*
 * Lists support tickets (AtendimentoChamado) in a generic row, each shown as status-coloured HTML,
 * and opens a detail screen when one is tapped. onBindViewHolder takes a text colour and a strip
 * background from flStatus. It then appends the department, type, optional store name, formatted
 * date, first comment and unread count, and attaches a click listener. The listener serializes the
 * tapped ticket into a Bundle under "atendimento" and starts ActivityChamadoDetalhe through
 * SendIntent, which needs mContext to be an Activity. Exceptions in binding or clicking are logged
 * through LogTrace.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.chamado.ActivityChamadoDetalhe
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * mContext is used for resources and logging, and it is also cast to Activity when navigating.
 */
class RecycleChamado(
    private val mContext: Context,
    private val mLista: ArrayList<AtendimentoChamado>
) : RecyclerView.Adapter<RecycleChamado.ViewHolder>() {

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
            val chamado = mLista[i]
            val mStringReturn = StringBuilder()

            // flStatus 0 gives the red string and 1 the yellow one. Any other value, 2 included,
            // falls to green. The chosen string is placed into each font color attribute.
            val mColor = when (chamado.flStatus) {
                0 -> mContext.resources.getString(R.string.chamado_vermelho)
                1 -> mContext.resources.getString(R.string.chamado_amarelo)
                else -> mContext.resources.getString(R.string.chamado_verde)
            }

            // Monta o corpo do html
            var mLine = String.format("<font color='$mColor'>%s</font>", chamado.desDepartamento)
            mStringReturn.append(mLine)

            mLine = String.format("<br/><font color='$mColor'>%s</font>", chamado.desTipoDepartamento)
            mStringReturn.append(mLine)

            // The store name line is added only when codLoja is nonzero.
            if (chamado.codLoja != 0) {
                mLine = String.format("<br/><small><i>%s</i></small>", chamado.nomeLoja)
                mLine = String.format("%s", mLine)
                mStringReturn.append(mLine)
            }

            // Formata data
            val sdf = SimpleDateFormat("yyyy-MM-dd kk:mm:ss")
            // The date string is parsed and re-formatted with the same pattern, then FormataData
            // reads it as SQL_2 and renders it as Completo. Text that does not match the pattern
            // makes parse throw, and the catch logs it without setting the row's text in this
            // bind.
            val date = sdf.parse(chamado.data)
            val date2 = sdf.format(date!!)
            val newDate = FormataData.getCalendar(date2, FormataData.SQL_2)
            var mText = FormataData.get(newDate, FormataData.Completo)

            mLine = String.format("<br/><small><i>%s</i></small>", mText)
            mStringReturn.append(mLine)

            mLine = String.format("<br/><small><i>%s</i></small>", chamado.primeiroComentario)
            mStringReturn.append(mLine)

            // The unread count is shown in red only when it is both non-null and nonzero, so 0
            // adds no line.
            if (chamado.qtdFlNaoLida != null && chamado.qtdFlNaoLida != 0) {
                mLine = String.format(
                    "<br/><small><i>%s: <font color='red'>%s</font></i></small>",
                    mContext.resources.getString(R.string.atendimento_nao_lido), chamado.qtdFlNaoLida
                )
                mStringReturn.append(mLine)
            }

            // Unlike the text colour, the strip has no fallback: only 0, 1 and 2 set a background,
            // and other values keep whatever the holder had.
            when (chamado.flStatus) {
                0 -> holder.lnStatus.setBackgroundColor(
                    mContext.resources.getColor(
                        R.color.vermelho
                    )
                )
                1 -> holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.amarelo))
                2 -> holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.verde))
            }

            // Compact mode turns the built markup, with its br breaks and font, small and italic
            // tags, into styled text.
            holder.nome.text = HtmlCompat.fromHtml(
                mStringReturn.toString(),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            // Each bind replaces the row's listener, so a recycled holder opens the ticket at its
            // current position.
            holder.mRow.setOnClickListener(mClick(i))

        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }

    }

    private fun mClick(position: Int): View.OnClickListener {
        return View.OnClickListener { view ->
            try {
                val mBundle = Bundle()
                // The whole ticket object goes into the Bundle, so AtendimentoChamado has to be
                // Serializable for putSerializable to accept it.
                mBundle.putSerializable("atendimento", mLista[position])

                // If mContext is not an Activity, the cast throws, and the catch below logs the
                // error instead of navigating.
                SendIntent.with()
                    .mClassFrom(mContext as Activity)
                    .mClassTo(ActivityChamadoDetalhe::class.java)
                    .mType(R.integer.slide_from_right)
                    .mBundle(mBundle)
                    .go()

            } catch (e: Exception) {
                // Click errors are logged with the clicked view's context rather than the
                // adapter's context.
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
     * The count is the size of the list passed in at construction.
     */
    override fun getItemCount(): Int {
        return mLista.size
    }

}
