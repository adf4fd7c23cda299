/*
 * Shows a list of Formulario records in a dialog, one row each, and opens the collection screen
 * for the one tapped. onCreateViewHolder inflates a row and ViewHolder finds its three views;
 * onBindViewHolder then fills the row with HTML text and colours its status strip from the record,
 * and attaches a click listener made by mClick for that position. On a tap, the listener opens the
 * database and reads the current Pesquisa. It then reloads the form record by store, survey, form,
 * multiples-header and form-type ids and hands it to Formulario.iniciar, closing the database
 * whatever happens. Exceptions in binding and in clicks are logged through LogTrace and go no
 * further.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityColetaFormulario
import br.com.jalvetec.pg_promotores.principal.formulariopromotor.ActivityListaFormularioPromotor
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFormularioDAOHelper

class RecycleDialogListaFormularioPromotor(private val mContext: Context,
                                           private val mLista: ArrayList<Formulario>) : RecyclerView.Adapter<RecycleDialogListaFormularioPromotor.ViewHolder>() {

    /**
     * Looks up the row's views once per inflated layout, so each rebind only sets text, colour and
     * listener.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView = v.findViewById(R.id.nome)
        internal var mRow: LinearLayout = v.findViewById(R.id.mrow)
        internal var lnStatus: LinearLayout = v.findViewById(R.id.imgstatus)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_dialogo_lista_formulario, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // The list is read by index only, so any position from 0 to size minus 1 is valid.
            val f: Formulario = mLista[position]

            val conteudo = StringBuilder()
            // The small tag opened here is closed by the last append, so all three parts render
            // small.
            conteudo.append(String.format("<small>%s", f.desFormulario))

            // Only a value of exactly 0 adds the red unsent note; a null flEnviado or any other
            // value shows nothing.
            if(f.flEnviado != null && f.flEnviado == 0) {
                conteudo.append(String.format("<br/><font color='red'>%s</font>", "Resposta não enviada"))
            }

            // Puts the 1-based row number before the resource text, so position 0 renders as "1"
            // followed by that string, in italics.
            conteudo.append(String.format("<br/><i>%s%s</i></small>", position + 1,
                    mContext.resources.getString(R.string.coleta_formulario_resposta)))

            //Status
            if (f.status != null && f.status == 0) {
                // Status 0, 1 and 2 map to red, yellow and green; null or any other value sets
                // nothing, so the strip keeps whatever colour the recycled holder last had.
                holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.vermelho))
            } else if (f.status != null && f.status == 1) {
                holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.amarelo))
            } else if (f.status != null && f.status == 2) {
                holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.verde))
            }

            // Html.fromHtml turns the small, font, br and i tags into styled text for the
            // TextView.
            holder.nome.text = Html.fromHtml(conteudo.toString())

            // The listener keeps the position it was bound with and reads mLista at that index
            // when tapped.
            holder.mRow.setOnClickListener(mClick(position))
        } catch (ex: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, ex, true)
        }
    }

    /**
     * Each bind builds a new listener for index i.
     */
    private fun mClick(i: Int): View.OnClickListener {
        return View.OnClickListener { v ->
            var db: SQLiteDatabase? = null
            try {
                // db starts as null so that finally only closes a connection that was actually
                // opened.
                db = SqliteDataBaseHelper.openDB(mContext)
                val pesquisa: Pesquisa? = Pesquisa().retornar(mContext)

                /** Pegando a seção com todos os registro salvos */
                val form: Formulario = mLista[i]

                /** Atualizar as informações do levantamento */
                val formularioDAO = ColetaFormularioDAOHelper(db)
                // Reloads the record from the database rather than using the list item, so the
                // screen starts from saved answers; any null survey or id throws here, goes to the
                // catch, and nothing is started.
                val formAtualizado: Formulario? = formularioDAO.selectMultiplos(pesquisa!!.codLoja!!, pesquisa.id!!,
                        form.codFormulario!!, form.idCabecalhoMultiplos!!, form.codTipoFormulario!!)

                //Inicia o levantamento
                Formulario().iniciar(mContext,
                        formAtualizado!!,
                        true,
                        ActivityColetaFormulario::class.java,
                        ActivityListaFormularioPromotor::class.java
                )

                // The database is closed once the tap has been handled.
            } catch (ex: Exception) {
                // Logs with the tapped view's context rather than the adapter's.
                LogTrace.logCatch(v.context, v.context.javaClass, ex, true)
            } finally {
                if (db != null) SqliteDataBaseHelper.closeDB(db)
            }
        }
    }

    /**
     * One row per element of mLista; an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return mLista.size
    }
}
