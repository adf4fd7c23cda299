/*
 * Adapter for a dialog list of FormularioSku items. Each row shows the SKU, category and form
 * labels, the 1-based row number, and a status colour. A tap reloads the matching Formulario from
 * the database using the adapter's codTipoFormulario. It then attaches either the tapped SKU or
 * the adapter's hierarquia to that form, never both, before calling iniciar. hierarquia and
 * codTipoFormulario are fixed when the adapter is built, so every row in one list opens the same
 * kind of form.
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
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormularioHierarquia
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormularioSku
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.FormularioHierarquia
import br.com.jalvetec.pg_promotores.regras.model.FormularioSku
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFormularioDAOHelper

/**
 * Lists FormularioSku entries in a dialog. Tapping a row opens the collection screen for that
 * SKU's form, with ActivityListaFormularioSku (or, given a hierarchy item,
 * ActivityListaFormularioHierarquia) as the screen to return to.
 */
class RecycleDialogListaFormularioSku(private val mContext: Context,
                                      private val mLista: ArrayList<FormularioSku>,
                                      private val hierarquia: FormularioHierarquia? = null,
                                      private val codTipoFormulario: Int = 4) : RecyclerView.Adapter<RecycleDialogListaFormularioSku.ViewHolder>() {

    /**
     * Holds the row's views, looked up once per inflated layout.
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
            val s: FormularioSku = mLista[position]

            val conteudo = StringBuilder()
            // Each label is red and its value follows in the default colour, for example "SKU:
            // value", then category and form on their own lines; a null field is formatted as the
            // text "null".
            conteudo.append(String.format("<small><font color='red'>%s: </font>%s", mContext.resources.getString(R.string.coleta_formulario_sku), s.desSku))
            conteudo.append(String.format("<br><font color='red'>%s: </font>%s", mContext.resources.getString(R.string.coleta_formulario_categoria), s.desCategoria))
            conteudo.append(String.format("<br><font color='red'>%s: </font>%s</small>", mContext.resources.getString(R.string.coleta_formulario), s.desFormulario))
            // The row number is position + 1, so the third row (position 2) shows "3" followed by
            // the resource string.
            conteudo.append(String.format("<br/><small><i>%s%s</i></small>", position + 1, mContext.resources.getString(R.string.coleta_formulario_resposta)))

            //Status
            if (s.status != null && s.status == 0) {
                // Status 0, 1 and 2 give red, yellow and green; null or other values set no
                // colour, leaving the recycled holder's previous one.
                holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.vermelho))
            } else if (s.status != null && s.status == 1) {
                holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.amarelo))
            } else if (s.status != null && s.status == 2) {
                holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.verde))
            }

            // Html.fromHtml parses the font, br, small and i tags built above.
            holder.nome.text = Html.fromHtml(conteudo.toString())

            // Captures the bind-time position; the listener reads mLista at that index on tap.
            holder.mRow.setOnClickListener(mClick(position))
        } catch (ex: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, ex, true)
        }
    }

    private fun mClick(i: Int): View.OnClickListener {
        return View.OnClickListener { v ->
            try {
                // openDB sits outside the inner try, so the finally there only closes a connection
                // that opened; if openDB throws, the outer catch logs it and nothing is closed.
                val db: SQLiteDatabase = SqliteDataBaseHelper.openDB(mContext)
                try {

                /** Pegando a seção com todos os registro salvos */
                val pesquisa: Pesquisa? = Pesquisa().retornar(mContext)
                // The reloaded form gets the tapped SKU when there is no hierarquia, otherwise it
                // gets the hierarchy item instead.
                val s: FormularioSku = mLista[i]
                val formDAO: ColetaFormularioDAOHelper = ColetaFormularioDAOHelper(db)
                // The form type is the list's: 4 for SKU forms, the hierarchy form's own type when
                // opened from the hierarchy list. Any missing survey or id throws and is logged below.
                val form: Formulario? = formDAO.selectMultiplos(pesquisa!!.codLoja!!, pesquisa.id!!, s.codFormulario!!, s.idCabecalhoMultiplos!!, codTipoFormulario)

                /** Atualizar as informações do levantamento */
                if (hierarquia == null) form!!.formulariosku = s else form!!.formularioHierarquia = hierarquia

                //Inicia o levantamento
                Formulario()
                        .iniciar(mContext, form, true, ActivityColetaFormulario::class.java,
                            if (hierarquia == null) ActivityListaFormularioSku::class.java else ActivityListaFormularioHierarquia::class.java)

                } finally {
                    // The database is closed after iniciar returns or throws.
                    SqliteDataBaseHelper.closeDB(db)
                }
            } catch (ex: Exception) {
                // Any failure, including from openDB or iniciar, is logged here and the dialog
                // stays as it was.
                LogTrace.logCatch(v.context, v.context.javaClass, ex, true)
            }
        }
    }

    /**
     * Row count equals mLista's size; an empty list shows an empty dialog.
     */
    override fun getItemCount(): Int {
        return mLista.size
    }
}
