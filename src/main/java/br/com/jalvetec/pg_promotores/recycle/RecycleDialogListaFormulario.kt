/*
 * Shows Formulario entries in a dialog list, colouring a status strip by status and labelling each
 * row with its description, its 1-based position and a string resource. Tapping a row opens the
 * SQLite database and reads the current Pesquisa. It then loads that form's rows with
 * ColetaFormularioDAOHelper.selectMultiplos and passes the cursor to Formulario().iniciar along
 * with ActivityColetaFormulario and ActivityListaFormulario. The database is closed afterwards.
 * Exceptions are logged through LogTrace and never propagate.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityColetaFormulario
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormulario
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFormularioDAOHelper

class RecycleDialogListaFormulario(private val mContext: Context,
                                   private val mLista: ArrayList<Formulario>): RecyclerView.Adapter<RecycleDialogListaFormulario.ViewHolder>()
{
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val mView = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_dialogo_lista_formulario, viewGroup, false)
        return ViewHolder(mView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val item : Formulario = mLista[position]

            val builder = StringBuilder()

            // For position 0 and description "X", the text becomes "X<br/><small><i>1" followed by
            // the coleta_formulario_resposta string and the closing tags.
            builder.append(String.format("%s", item.desFormulario))
                    .append(String.format("<br/><small><i>%s%s</i></small>", (position + 1), mContext.resources.getString(R.string.coleta_formulario_resposta)))


            // Statuses 0, 1 and 2 map to the red, yellow and green colour resources; any other
            // value leaves the strip's background as it was, including a colour from a recycled
            // row.
            when(item.status) {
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

            // Calling toString on the Spanned result drops the small and italic styling but keeps
            // the <br/> as a line break, so plain two-line text is shown.
            holder.nome.text = Html.fromHtml(builder.toString()).toString()


            // The position captured here is the one used at click time to read mLista.
            holder.mRow.setOnClickListener(mClick(position))
        } catch (e : Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }
    }

    private fun mClick(position : Int) : View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    // The handle from openDB stays open while the query and iniciar run, because
                    // formCursor is read from it.
                    val cursor         = SqliteDataBaseHelper.openDB(mContext)
                    try {
                    val pesquisa       = Pesquisa().retornar(mContext)

                    val itemLista   = mLista[position]
                    // Each !! throws if the Pesquisa or any form key is null; the finally still
                    // closes the database before the outer catch logs the exception.
                    val formCursor  = ColetaFormularioDAOHelper(cursor).selectMultiplos(pesquisa!!.codLoja!!, pesquisa.id!!, itemLista.codFormulario!!, itemLista.idCabecalhoMultiplos!!, itemLista.codTipoFormulario!!)

                    Formulario().iniciar(mContext, formCursor!!, true, ActivityColetaFormulario::class.java, ActivityListaFormulario::class.java)

                    } finally {
                        // The database is closed once iniciar returns or any step above throws.
                        SqliteDataBaseHelper.closeDB(cursor)
                    }
                } catch (e : Exception) {
                    LogTrace.logCatch(view.context, view.context.javaClass, e, true)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mLista.size
    }

    /**
     * R.id.imgstatus is a LinearLayout whose background colour carries the form status set in
     * onBindViewHolder.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView = v.findViewById(R.id.nome)
        internal var mRow: LinearLayout = v.findViewById(R.id.mrow)
        internal var lnStatus: LinearLayout = v.findViewById(R.id.imgstatus)
    }
}
