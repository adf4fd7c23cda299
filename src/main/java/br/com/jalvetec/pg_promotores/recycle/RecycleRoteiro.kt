/*
 * Shows a list of route stops as clickable rows and decides what happens when a stop is tapped.
 * Binding builds an HTML label colored by each stop's flColeta value and reads that stop's
 * check-in/out records from SQLite to add a started notice or the time spent in the store. A tap
 * reads the stop again from mLista at its bound position and branches on flColeta: it shows a
 * notice, opens the collection screen, or goes through a checkout check and an optional
 * justification step before the map. The row's clickable flag is the state these click paths
 * share.
 */
package br.com.jalvetec.pg_promotores.recycle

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
import br.com.jalvetec.pg_promotores.coleta.ActivityColeta
import br.com.jalvetec.pg_promotores.principal.ActivityMapa
import br.com.jalvetec.pg_promotores.principal.ActivityRoteiro
import br.com.jalvetec.pg_promotores.principal.fragmento.FragmentoDialogoJustificativa
import br.com.jalvetec.pg_promotores.regras.model.Check_In_Out
import br.com.jalvetec.pg_promotores.regras.model.MenuColeta
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.Check_In_OutDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.PesquisaDAOHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList

class RecycleRoteiro(
    private val mContext: Context,
    private val mLista: ArrayList<Roteiro>
) : RecyclerView.Adapter<RecycleRoteiro.ViewHolder>() {

    /**
     * Finds the three row views once per inflated layout, so each later bind reuses them instead
     * of searching the view tree again.
     */
    class ViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        internal var nome: TextView = v.findViewById<View>(R.id.txt_dados) as TextView
        internal var mRow: LinearLayout = v.findViewById<View>(R.id.mrow) as LinearLayout
        internal var lnStatus: LinearLayout = v.findViewById<View>(R.id.ln_status) as LinearLayout
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.recycle_roteiro, viewGroup, false)

        return ViewHolder(v)
    }

    /**
     * Any exception while binding is logged through LogTrace instead of being thrown, so a failed
     * row keeps whatever text and listener it had before.
     */
    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        try {
            val roteiro: Roteiro = mLista[i]

            // flColeta 0 gives the red string and 1 gives the yellow one; any other value, not
            // just 2, falls through to green.
            val hexColor = when (roteiro.flColeta) {
                0 -> mContext.resources.getString(R.string.chamado_vermelho)
                1 -> mContext.resources.getString(R.string.chamado_amarelo)
                else -> mContext.resources.getString(R.string.chamado_verde)
            }

            val sb = StringBuilder()

            sb.append("<font color='$hexColor'>%s</font>".format(roteiro.desRede))

            sb.append("<br/>%s".format(roteiro.nomLoja))

            // The address is added only when it is not blank after trimming. The number gets its
            // own check, so it is still added after a leading comma when there is no address.
            if (!roteiro.endLoja?.trim().isNullOrEmpty()) {
                sb.append("<br/><small>%s</small>".format(roteiro.endLoja))
            }

            if (!roteiro.numLoja?.trim().isNullOrEmpty()) {
                sb.append("<small>, %s</small>".format(roteiro.numLoja))
            }

            // A database connection is opened for every bind and closed in the finally block, even
            // when select throws. A null codRoteiro fails at !! and ends up in the outer catch.
            val sql = SqliteDataBaseHelper.openDB(mContext)
            val check_in_outDAO = Check_In_OutDAOHelper(sql)
            val check_in_out: ArrayList<Check_In_Out> = try {
                check_in_outDAO.select(roteiro.codRoteiro!!)
            } finally {
                SqliteDataBaseHelper.closeDB(sql)
            }

            when (roteiro.flColeta) {
                0 -> {
                    holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.vermelho))
                }

                1 -> {
                    holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.amarelo))
                }

                2 -> {
                    holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.verde))
                }

            }

            // For records [check-in, check-out], index 0 adds nothing because the size is 2, and
            // index 1 (tipo 2) adds the execution time. For a single tipo-1 record, only "Pesquisa
            // Iniciada" is added.
            if (!check_in_out.isNullOrEmpty()) {
                for (vPosition in 0 until check_in_out.size) {
                    when (check_in_out[vPosition].tipo) {

                        1 -> {
                            if (check_in_out.size <= 1) {
                                val texto = "Pesquisa Iniciada"
                                sb.append("<br/><small><font color='red'>%s</font></small>".format(texto))
                            }
                        }

                        2 -> {
                            val tempo = retornaTempoExecucao(check_in_out)

                            if (tempo.isNotEmpty()) {
                                sb.append(tempo)
                            }
                        }
                    }
                }
            }

            holder.nome.text = HtmlCompat.fromHtml(sb.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT)

            // A new listener is built on every bind and captures this position, not the Roteiro
            // object.
            holder.mRow.setOnClickListener(this.mClick(i))

        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }
    }

    /**
     * Returns an empty string unless there are exactly two records. Index 0 is always treated as
     * check-in and index 1 as check-out, whatever their tipo. For example, 08:00:00 to 09:35:30 is
     * 5,730,000 ms, which gives 95 minutes. Because of the modulo, a span of 25h10m shows 10
     * minutes, and exactly 1 gives the singular "minuto".
     */
    @Throws(ParseException::class)
    private fun retornaTempoExecucao(check_in_out: ArrayList<Check_In_Out>): String {
        var sHTML = ""

        if (!check_in_out.isNullOrEmpty() && check_in_out.size == 2) {
            val checkout = check_in_out[1].data
            val checkin = check_in_out[0].data

            //Converte a string da data pro tipo Date
            val format = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            // parse throws ParseException if a date string does not match dd/MM/yyyy HH:mm:ss. The
            // @Throws declaration passes that up to onBindViewHolder's catch.
            val out = format.parse(checkout)
            val iN = format.parse(checkin)

            //Subtrai a data de finalização menos o inicio
            val temp = out.time - iN.time

            //Calculo dos minutos dentro de um dia
            val min = temp % (1000 * 60 * 60 * 24) / (1000 * 60)

            sHTML = "<br/><small><font color='#263552'><b>%s:</b></font> %s</small>"
                .format(
                    "Execução em Loja",
                    "$min ${if (min == 1L) "minuto" else "minutos"}"
                )
        }

        return sHTML
    }

    private fun mClick(i: Int): View.OnClickListener {
        // The row is made unclickable first to block double taps. It is made clickable again
        // after the sent or pending-checkout notices and by the justification alert's cancel.
        return View.OnClickListener { v ->
            v?.isClickable = false

            try {
                // The stop is looked up again when the tap happens, so it reflects the list as it
                // is then and not as it was when bound.
                val roteiro = mLista[i]

                when (roteiro.flColeta) {
                    2 -> {
                        Util.mensagemSnack(
                            v, v.context.resources.getString(R.string.roteiro_enviado),
                            R.color.verde, 0
                        )
                        v.isClickable = true
                    }

                    // Status 1 loads the survey for this stop and calls MenuColeta().deslogar and
                    // then Pesquisa().iniciar, in that order. The connection is closed before
                    // ActivityColeta is started. A null survey fails at !! and skips the launch.
                    1 -> {

                        val sql = SqliteDataBaseHelper.openDB(v.context)

                        try {
                            val pesquisaDAO = PesquisaDAOHelper(sql)
                            val pesquisa = pesquisaDAO.select(roteiro.codRoteiro!!)

                            MenuColeta().deslogar(mContext)
                            Pesquisa().iniciar(mContext, pesquisa!!)
                        } finally {
                            SqliteDataBaseHelper.closeDB(sql)
                        }

                        val bundle = Bundle()
                        Roteiro().iniciar(mContext, roteiro, true, ActivityColeta::class.java, bundle)
                    }
                    // Status 0 first asks Check_In_OutDAOHelper.valida. When that is true, the
                    // stop is blocked with the checkout warning.
                    0 -> {

                        val context = v.context

                        val sql = SqliteDataBaseHelper.openDB(context)
                        try {
                            val checkInOutDAOHelper = Check_In_OutDAOHelper(sql)
                            val validaCheckout = checkInOutDAOHelper.valida()

                            if (validaCheckout) {
                                val texto = v.context.resources.getString(R.string.roteiro_alerta_checkout)

                                Util.mensagemSnack(v, texto, R.color.vermelho, 0)
                                v.isClickable = true
                            } else {
                                val configDAOHelper = ConfiguracaoDAOHelper(sql)
                                val configuracao = configDAOHelper.select(
                                    "JUSTIFICATIVA_ROTEIRO"
                                )

                                // The justification alert appears only when the
                                // JUSTIFICATIVA_ROTEIRO setting exists and its descricao converts
                                // to 1. Otherwise the map opens straight away.
                                if (configuracao != null &&
                                    configuracao.descricao!!.toInt() == 1
                                ) {
                                    onAlertaJustificativa(v, roteiro)
                                } else {
                                    onAbreMapa(roteiro)
                                }
                            }
                        } finally {
                            SqliteDataBaseHelper.closeDB(sql)
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures here are logged. The row's clickable flag is not restored on this path.
                LogTrace.logCatch(v.context, v.context.javaClass, e, true)
            }
        }
    }

    /**
     * Offers three choices. Check-in goes to the map. Justify opens the justification dialog.
     * Cancel dismisses the alert and is the only choice that makes the row clickable again.
     */
    @Throws(Exception::class)
    private fun onAlertaJustificativa(v: View, roteiro: Roteiro) {
        Alerta.show(
            mContext,
            v.resources.getString(R.string.msg_justificar_checkin),
            v.resources.getString(R.string.msg_o_que_deseja),
            v.resources.getString(R.string.btn_checkin),
            {
                    _, _ ->
                onAbreMapa(roteiro)
            },
            v.resources.getString(R.string.btn_justificar),
            {
                    _, _ ->
                onAbreFragmentoJustificativa(v, roteiro)
            },
            mContext.resources.getString(R.string.btn_cancelar),
            {
                    dialog, _ ->
                dialog.dismiss()
                v.isClickable = true
            },
            false
        )
    }

    @Throws(Exception::class)
    private fun onAbreMapa(roteiro: Roteiro) {
        val bundle = Bundle()
        // The map screen receives tipo = 1 in the bundle alongside the stop passed to
        // Roteiro().iniciar.
        bundle.putInt("tipo", 1)

        Roteiro().iniciar(mContext, roteiro, true, ActivityMapa::class.java, bundle)
    }

    /**
     * The row is made unclickable again here because this is reached from the alert, not directly
     * from the tap.
     */
    @Throws(Exception::class)
    private fun onAbreFragmentoJustificativa(v: View, roteiro: Roteiro) {
        v.isClickable = false
        val bundle = Bundle()

        // The whole Roteiro goes through the bundle as a Serializable, with tela set to 0.
        bundle.putSerializable("roteiro", roteiro)
        bundle.putInt("tela", 0)

        val justificativa = FragmentoDialogoJustificativa()
        // The dialog cannot be dismissed by back or an outside touch, so it has to close itself.
        justificativa.isCancelable = false
        justificativa.arguments = bundle

        // This cast requires the adapter to have been created with an ActivityRoteiro as its
        // context. Any other context throws ClassCastException.
        val manager = (mContext as ActivityRoteiro).supportFragmentManager
        justificativa.show(manager, v)
    }

    /**
     * mLista is the same list instance the caller passed in, so later changes to it are seen here
     * only after the caller notifies the adapter.
     */
    override fun getItemCount(): Int = mLista.size
}
