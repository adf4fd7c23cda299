/*
 * Shows a list of Formulario items as rows, each with an HTML description, a status colour strip
 * and, for multiple-answer forms, a counter strip. onBindViewHolder fills each row and gives its
 * two clickable areas listeners that capture the row's index. The main row checks the sent flag,
 * then opens SQLite, loads the collection for the current Pesquisa through
 * ColetaFormularioDAOHelper and passes it to Formulario().iniciar. The other row serialises the
 * form into a dialog fragment. Errors in binding and clicks are logged through LogTrace and never
 * rethrown.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityColetaFormulario
import br.com.jalvetec.pg_promotores.principal.formulariopromotor.ActivityListaFormularioPromotor
import br.com.jalvetec.pg_promotores.principal.formulariopromotor.fragmento.FragmentoDialogoFormularioPromotor
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFormularioDAOHelper

/**
 * mContext supplies resources and the database, and is cast to ActivityListaFormularioPromotor
 * when the dialog opens, so it must be that activity.
 */
class RecycleFormularioPromotor(private val mContext: Context, private val mLista: ArrayList<Formulario>) : RecyclerView.Adapter<RecycleFormularioPromotor.ViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_lista_formulario, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        try {
            val formulario: Formulario = mLista[i]
            val sbDescripcao = StringBuilder()
            // The description starts wrapped in small tags, may get a second line appended, and is
            // parsed as HTML only once, just before display.
            sbDescripcao.append(String.format("<small>%s</small>", formulario.desFormulario))
            // The counter shows only for multiple-answer forms (flag 1) with contadorColeta above
            // 0. A null contadorColeta counts as no collection.
            holder.txtcontador.text = if(formulario.flMultiplasRespostas != null && formulario.flMultiplasRespostas == 1 && formulario.contadorColeta?.let { it > 0 } == true) formulario.contadorColeta.toString() else ""
            holder.mRowM.visibility = if(formulario.flMultiplasRespostas != null && formulario.flMultiplasRespostas == 1 && formulario.contadorColeta?.let { it > 0 } == true) View.VISIBLE else View.GONE
            // The not-sent note appears only for single-answer forms whose flEnviado is exactly 0;
            // a null flag adds nothing.
            if(formulario.flMultiplasRespostas != null && formulario.flMultiplasRespostas == 0 && formulario.flEnviado != null && formulario.flEnviado == 0)
                sbDescripcao.append(String.format("<br/><small><font color='red'>%s</font></small>", "Formulário não enviado"))
            // Only status 1 (amarelo) and 2 (verde) get their own colour; any other value,
            // including null, falls through to vermelho.
            if (formulario.status == 1) holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.amarelo))
            else if(formulario.status == 2) holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.verde))
            else holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.vermelho))
            Log.e("FORM_STATUS", formulario.status.toString())
            holder.nome.text = Html.fromHtml(sbDescripcao.toString())
            // Listeners are rebuilt on every bind, so they always hold the index of the item now
            // bound to this holder.
            holder.mRow.setOnClickListener(mClick(i))
            holder.mRowMult.setOnClickListener(mClickMult(i))
        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row. mRowM (mrowmultiplos) only has its
     * visibility toggled, while mRowMult (mrowm) receives the dialog click.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView
        internal var txtcontador: TextView
        internal var mRow: LinearLayout
        internal var mRowM: LinearLayout
        internal var mRowMult: LinearLayout
        internal var lnStatus: LinearLayout

        init {
            nome = v.findViewById(R.id.nome)
            txtcontador = v.findViewById(R.id.txtcontador)
            mRow = v.findViewById(R.id.mrow)
            mRowM = v.findViewById(R.id.mrowmultiplos)
            mRowMult = v.findViewById(R.id.mrowm)
            lnStatus = v.findViewById(R.id.ln_status)
        }
    }

    private fun mClick(position: Int): View.OnClickListener? {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    val formulario: Formulario = mLista[position]
                    // A single-answer form with flEnviado above 0 (null counts as 0) stops at an
                    // alert. Multiple-answer forms always continue to the collection screen.
                    if(formulario.flMultiplasRespostas == 0) {
                        if ((formulario.flEnviado ?: 0) > 0) {
                            onAlertaEnviado()
                            return
                        }
                    }
                    // The database handle is closed in finally, even when a lookup or the screen
                    // launch throws.
                    val db = SqliteDataBaseHelper.openDB(mContext)
                    try {
                        // Any of the !! assertions here, for example a missing Pesquisa or a null
                        // codLoja, throws an exception that the outer catch logs, and no screen
                        // opens.
                        val pesquisa: Pesquisa = Pesquisa().retornar(mContext)!!
                        val dao = ColetaFormularioDAOHelper(db)
                        // The rows are selected by store code, survey id, form code and form type,
                        // with the five trailing arguments passed as 0.
                        Formulario().iniciar(mContext,
                                dao.select(pesquisa.codLoja!!, pesquisa.id!!,
                                        formulario.codFormulario!!, formulario.codTipoFormulario!!, 0, 0, 0, 0, 0)!!,
                                true, ActivityColetaFormulario::class.java,
                                ActivityListaFormularioPromotor::class.java)
                    } finally {
                        SqliteDataBaseHelper.closeDB(db)
                    }
                } catch (e: Exception) {
                    LogTrace.logCatch(view.context, view.context.javaClass, e, true)
                }
            }

        }
    }

    private fun onAlertaEnviado() {
        val titulo = mContext.resources.getString(R.string.msg_atencao)
        Alerta.show(mContext, titulo, "O Formulário já foi enviado",false)
    }

    private fun mClickMult(position: Int): View.OnClickListener? {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    val formulario: Formulario = mLista[position]
                    // The row is made non-clickable before the dialog is shown, and this same view
                    // is handed to show together with the activity's fragment manager.
                    view.isClickable = false
                    val arguments = Bundle()
                    arguments.putSerializable("formulario", formulario)
                    val dialogoFormularios = FragmentoDialogoFormularioPromotor()
                    dialogoFormularios.isCancelable = false
                    dialogoFormularios.arguments = arguments
                    // If mContext is not an ActivityListaFormularioPromotor, the cast throws and
                    // the dialog is not shown. The row then stays non-clickable.
                    dialogoFormularios.show((mContext as ActivityListaFormularioPromotor).supportFragmentManager, view)
                } catch (e: Exception) {
                    LogTrace.logCatch(view.context, view.context.javaClass, e, true)
                }
            }
        }
    }

    /**
     * The count is read live from mLista, so changes to the list appear only after the adapter is
     * notified.
     */
    override fun getItemCount(): Int {
        return mLista.size
    }
}
