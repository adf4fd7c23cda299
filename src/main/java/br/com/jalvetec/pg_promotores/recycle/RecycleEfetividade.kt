/*
 * A RecyclerView adapter for a drill-down effectiveness list inside ActivityListaEfetividade. The
 * activity's nivelTela picks what each row shows: coordinator (3), supervisor (2) or promoter (1)
 * names, or, at level 0, an HTML summary of one visit. Each bind also sets the toolbar subtitle
 * and a status colour strip from flStatus. Tapping a row at levels 3, 2 or 1 lowers nivelTela by
 * one, stores the tapped row's code on the activity and calls carregaTask to reload the data. At
 * level 0 the tap instead opens a justification dialog, if the visit allows one.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.efetividade.ActivityListaEfetividade
import br.com.jalvetec.pg_promotores.efetividade.fragmento.FragmentoDialogJustificativa
import br.com.jalvetec.pg_promotores.regras.model.Efetividade
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import java.text.SimpleDateFormat

class RecycleEfetividade(myActivity: ActivityListaEfetividade, private val mLista: ArrayList<Efetividade>) :
    RecyclerView.Adapter<RecycleEfetividade.ViewHolder>() {
    private val mActivity: ActivityListaEfetividade = myActivity
    /**
     * This pattern uses kk, an hour field that runs from 1 to 24, and is used only for the
     * check-in and check-out times. The transmission date uses HH instead.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd kk:mm:ss")
    private val mContext: Context = myActivity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycle_generic_font_smal, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every branch writes to the activity's toolbar, so the last row bound decides the subtitle
     * shown. Any exception skips the rest of the bind and is logged.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val efetividade = mLista[position]
            // nivelTela: 3 coordenadores, 2 supervisores, 1 promotores, 0 visitas do promotor
            if (mActivity.nivelTela != null) {
                // If nivelTela is null or matches no branch, the row's text is left as the
                // recycled holder had it.
                when {
                    mActivity.nivelTela == 3 -> {
                        holder.nome.text = efetividade.nomCoordenador.toString().toUpperCase()
                        (mActivity.findViewById<View>(R.id.toolbar) as Toolbar).subtitle =
                            "Coordinador"
                    }
                    mActivity.nivelTela == 2 -> {
                        holder.nome.text = efetividade.nomSupervisor.toString().toUpperCase()
                        (mActivity.findViewById<View>(R.id.toolbar) as Toolbar).subtitle =
                            "Supervisores"
                    }
                    mActivity.nivelTela == 1 -> {
                        holder.nome.text = efetividade.nomPromotor.toString().toUpperCase()
                        (mActivity.findViewById<View>(R.id.toolbar) as Toolbar).subtitle =
                            "Promotor"
                    }
                    // Builds an HTML fragment whose lines are joined by <br>: chain, trade name,
                    // then address and city, followed by optional labelled lines.
                    mActivity.nivelTela == 0 -> {
                        val builder = StringBuilder()
                        builder.append(efetividade.desRede.toString().toUpperCase() + "<br>")
                        builder.append(efetividade.nomFantasia.toString().toUpperCase() + "<br>")
                        builder.append(efetividade.endereco.toString().toUpperCase() + ", " + efetividade.desCidade.toString().toUpperCase())

                        val parseFormat =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        // The string is parsed and then formatted again with the same pattern
                        // before FormataData reads it as SQL_1. A string that does not match
                        // throws ParseException, which jumps to the outer catch. The status colour
                        // and click listener for this row are then not set.
                        if (!efetividade.dataTransmissao.isNullOrEmpty()) {
                            val date = parseFormat.parse(efetividade.dataTransmissao)
                            val strDate = parseFormat.format(date)

                            val dataFormatada = FormataData.getCalendar(
                                strDate,
                                FormataData.SQL_1
                            )

                            val dataTexto =
                                String.format(
                                    "<br><b>Fecha de transmisión: </b> %s",
                                    FormataData.get(dataFormatada, FormataData.Completo)
                                )
                            builder.append(dataTexto)
                        }

                        // The check-in and check-out times go through the same parse-and-reformat
                        // step, but with the kk pattern and FormataData.SQL_2.
                        if (!efetividade.horaCheckin.isNullOrEmpty()) {
                            val date = format.parse(efetividade.horaCheckin)
                            val strDate = format.format(date)
                            val dataFormatada = FormataData.getCalendar(
                                strDate,
                                FormataData.SQL_2
                            )

                            val dataTexto =
                                String.format(
                                    "<br><b>Hora Checkin: </b>%s",
                                    FormataData.get(dataFormatada, FormataData.Completo)
                                )
                            builder.append(dataTexto)
                            Log.d("hora checkin", FormataData.get(dataFormatada, FormataData.Completo))
                        }

                        if (!efetividade.horaCheckout.isNullOrEmpty()) {
                            val date = format.parse(efetividade.horaCheckout)
                            val strDate = format.format(date)
                            val dataFormatada = FormataData.getCalendar(
                                strDate,
                                FormataData.SQL_2
                            )

                            val dataTexto =
                                String.format(
                                    "<br><b>Hora Checkout: </b>%s",
                                    FormataData.get(dataFormatada, FormataData.Completo)
                                )
                            builder.append(dataTexto)
                        }

                        if (!efetividade.justificativa.isNullOrEmpty()) {
                            builder.append("<br><b>Justificación: </b>" + efetividade.justificativa)
                        }

                        // The version line appears only when versao is non-empty and is not the
                        // literal "0".
                        if (!efetividade.versao.isNullOrEmpty()) {
                            if (efetividade.versao != "0") {
                                builder.append("<br><b>Versión: </b>" + efetividade.versao)
                            }
                        }

                        // Compact mode turns the <br> and <b> tags built above into line breaks
                        // and bold labels.
                        holder.nome.text =
                            HtmlCompat.fromHtml(
                                builder.toString(),
                                HtmlCompat.FROM_HTML_MODE_COMPACT
                            )
                        (mActivity.findViewById<View>(R.id.toolbar) as Toolbar).subtitle =
                            efetividade.nomPromotor.toString().toUpperCase()
                    }
                }
            }
            // Status 0 gives red, 1 gives yellow and 2 gives green. Any other value sets no
            // colour, so the strip keeps the colour from its previous binding.
            when (efetividade.flStatus) {
                0 -> {
                    holder.imgStatus.setBackgroundColor(
                        mContext.resources.getColor(
                            R.color.vermelho
                        )
                    )
                    holder.imgStatus.invalidate()
                }
                1 -> {
                    holder.imgStatus.setBackgroundColor(
                        mContext.resources.getColor(
                            R.color.amarelo
                        )
                    )
                    holder.imgStatus.invalidate()
                }
                2 -> {
                    holder.imgStatus.setBackgroundColor(
                        mContext.resources.getColor(
                            R.color.verde
                        )
                    )
                    holder.imgStatus.invalidate()
                }
            }
            // The row background is reset to white on every bind.
            holder.mRow.setBackgroundColor(mContext.resources.getColor(R.color.branco))
            holder.imgStatus.invalidate()
            // Each tap moves one level down the hierarchy: 3→2 stores codCoordenador, 2→1 stores
            // codSupervisor, and 1→0 stores the promoter in codPessoa. Codes already stored for
            // higher levels are kept and passed on to carregaTask.
            holder.mRow.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    try {
                        if (mActivity.nivelTela != 3) {
                            if (mActivity.nivelTela == 2) {
                                mActivity.nivelTela = 1
                                mActivity.codSupervisor = efetividade.codSupervisor
                                mActivity.carregaTask(
                                    mActivity.nivelTela,
                                    mActivity.dataSelecionada,
                                    mActivity.codCoordenador,
                                    mActivity.codSupervisor,
                                    mActivity.codPessoa, ""
                                )
                            } else if (mActivity.nivelTela == 1) {
                                mActivity.nivelTela = 0
                                mActivity.codPessoa = efetividade.codPromotor
                                // Only this transition passes a name, nomPromotor, as the last
                                // argument; the other two pass an empty string.
                                mActivity.carregaTask(
                                    mActivity.nivelTela,
                                    mActivity.dataSelecionada,
                                    mActivity.codCoordenador,
                                    mActivity.codSupervisor,
                                    mActivity.codPessoa, efetividade.nomPromotor
                                )
                            } else {
                                // At level 0, a visit with flJustificar 0 shows a red snackbar
                                // with the permission message and stops there.
                                if (efetividade.flJustificar == 0) {
                                    val mensagem = v.resources
                                        .getString(R.string.efetividade_permissao_justificativa)
                                    Util.mensagemSnack(v, mensagem, R.color.vermelho, 0)
                                    return
                                }
                                when (efetividade.flStatus) {
                                    // Only red (0) and yellow (1) visits open the dialog; a green
                                    // (2) visit does nothing when tapped.
                                    0, 1 -> {
                                        // The row is made unclickable before the dialog opens, and
                                        // nothing in this adapter sets it back to clickable. The
                                        // row is passed to the dialog's show call.
                                        holder.mRow.isClickable = false
                                        val bundle = Bundle()
                                        // The dialog receives the Serializable visit under
                                        // "efetividade" and the adapter position under "position".
                                        bundle.putSerializable("efetividade", efetividade)
                                        bundle.putInt("position", position)
                                        val fragmentoDialogJustificativa =
                                            FragmentoDialogJustificativa()
                                        // With isCancelable false, the dialog cannot be dismissed
                                        // by tapping outside it or pressing back.
                                        fragmentoDialogJustificativa.isCancelable = false
                                        fragmentoDialogJustificativa.arguments = bundle
                                        fragmentoDialogJustificativa.show(
                                            mActivity.supportFragmentManager,
                                            holder.mRow
                                        )
                                    }
                                }
                            }
                        } else {
                            mActivity.nivelTela = 2
                            mActivity.codCoordenador = efetividade.codCoordenador
                            mActivity.carregaTask(
                                mActivity.nivelTela,
                                mActivity.dataSelecionada,
                                mActivity.codCoordenador,
                                mActivity.codSupervisor,
                                mActivity.codPessoa, ""
                            )
                        }
                    } catch (e: Exception) {
                        // A failure inside the click handler is logged with the view's class
                        // rather than the adapter's.
                        LogTrace.logCatch(v.context, v.javaClass, e, true)
                    }
                }
            })
        } catch (e: Exception) {
            LogTrace.logCatch(mContext, javaClass, e, true)
        }
    }

    override fun getItemCount(): Int {
        return mLista.size
    }

    /**
     * Holds the text view, the whole row and the status strip, looked up once when the holder is
     * created.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView
        internal var mRow: LinearLayout
        internal var imgStatus: LinearLayout

        init {
            nome = v.findViewById(R.id.nome)
            imgStatus = v.findViewById(R.id.imgstatus)
            mRow = v.findViewById(R.id.mrow)
        }
    }
}
