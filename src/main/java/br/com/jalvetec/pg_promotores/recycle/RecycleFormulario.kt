/*
 * Shows a list of Formulario entries as rows, each with a colored title, a status bar and, for
 * multi-answer forms that already have collections, a counter and an extra row. Binding can
 * rewrite an entry's status to 2 before colors are chosen, so the list entries themselves change.
 * Tapping the main row looks up a collected form for the current Pesquisa, then starts one of
 * three activities based on codTipoFormulario. Tapping the extra row opens
 * FragmentoDialogoFormulario, which only works when the context is an ActivityListaFormulario.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityColetaFormulario
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormulario
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormularioHierarquia
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormularioSku
import br.com.jalvetec.pg_promotores.coleta.formulario.fragmento.FragmentoDialogoFormulario
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFormularioDAOHelper

/**
 * mLista is held by reference, and the click listeners read mLista[position] when tapped, not when
 * bound.
 */
class RecycleFormulario(private val mContext: Context, private val mLista: ArrayList<Formulario>) :
        RecyclerView.Adapter<RecycleFormulario.ViewHolder>(){

    override fun getItemCount(): Int {
        return mLista.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_lista_formulario, viewGroup, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val entry = mLista[position]

            // Formulário de múltiplas respostas com coletas já feitas passa ao status 2
            entry.status = if(entry.flMultiplasRespostas != null && entry.flMultiplasRespostas == 1){
                // A null contadorColeta counts as zero. For example, flMultiplasRespostas=1,
                // contadorColeta=3 and status 0 gives status 2, while contadorColeta=0 keeps
                // status 0.
                if((entry.contadorColeta ?: 0) > 0){
                    2
                }else{
                    entry.status
                }
            } else{
                entry.status
            }

            // Green stays for status 2, null or any value other than 0 and 1, matching the
            // lnStatus rule below.
            var cor = mContext.resources.getString(R.string.chamado_verde)

            if(entry.status != null) {
                when {
                    entry.status == 0 -> cor = mContext.resources.getString(R.string.chamado_vermelho)
                    entry.status == 1 -> cor = mContext.resources.getString(R.string.chamado_amarelo)
                }
            }

            val item = StringBuilder()
            // The color is placed straight into the font tag, while desFormulario goes through %s,
            // so a null title renders as the text "null".
            item.append(String.format("<b><font color='" + cor + "'>%s</font></b>", entry.desFormulario))

            // Both count and multi-answer row need flMultiplasRespostas == 1 and a positive
            // contadorColeta. A null contadorColeta there counts as zero.
            holder.txtcontador.text = if(entry.flMultiplasRespostas != null && entry.flMultiplasRespostas == 1) {
                if ((entry.contadorColeta ?: 0) > 0) {
                    entry.contadorColeta.toString()
                } else {
                    ""
                }
            } else {
                ""
            }

            // A null or unknown status gives lnStatus the green background.
            holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.verde))
            if(entry.status != null){
                when {
                    entry.status == 0 -> holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.vermelho))
                    entry.status == 1 -> holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.amarelo))
                    entry.status == 2 -> holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.verde))
                }
            }

            // The extra row uses the same test as the counter: it shows only for multi-answer
            // forms with at least one collection, and is GONE otherwise.
            holder.mRowM.visibility = if(entry.flMultiplasRespostas != null && entry.flMultiplasRespostas == 1){
                if((entry.contadorColeta ?: 0) > 0){
                    View.VISIBLE
                }else{
                    View.GONE
                }
            }else{
                View.GONE
            }

            holder.nome.text = HtmlCompat.fromHtml(item.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT)
            // Holders are recycled, so both listeners are set again on every bind to capture the
            // current position.
            holder.mRow.setOnClickListener(mClick(position))
            holder.mRowMult.setOnClickListener(mClickMult(position))
        } catch (ex: Exception) {
            // Any failure is logged, and the row may keep values from an earlier bind.
            LogTrace.logCatch(mContext, mContext.javaClass, ex, true)
        }
    }

    /**
     * Looks up each row view once per inflated layout. onBindViewHolder toggles the visibility of
     * mRowM, while mRowMult receives the multi-answer click.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView = v.findViewById(R.id.nome)
        internal var txtcontador: TextView = v.findViewById(R.id.txtcontador)
        internal var mRow: LinearLayout = v.findViewById(R.id.mrow)
        internal var mRowM: LinearLayout = v.findViewById(R.id.mrowmultiplos)
        internal var mRowMult: LinearLayout = v.findViewById(R.id.mrowm)
        internal var lnStatus : LinearLayout = v.findViewById(R.id.ln_status)
    }

    private fun mClick(position: Int): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                try {

                    // The database is closed in the finally block, even if select throws, and
                    // before any activity starts.
                    val db : SQLiteDatabase = SqliteDataBaseHelper.openDB(mContext)
                    val p = Pesquisa().retornar(mContext)
                    val f: Formulario = mLista[position]

                    val formularioTemp = try {
                        // A null Pesquisa, codLoja, id or codFormulario throws here. The outer
                        // catch logs it, and no screen opens.
                        ColetaFormularioDAOHelper(db).select(p?.codLoja!!, p.id!!,f.codFormulario!!, 1, 0, 0,
                            0, 0, 0)
                    } finally {
                        SqliteDataBaseHelper.closeDB(db)
                    }

                    // Tipos 5, 6 e 7 abrem a lista por hierarquia; tipo 4 abre a lista por SKU
                    if (arrayListOf(5, 6, 7).contains(f.codTipoFormulario)) {

                        Formulario().iniciar(mContext, f, true, ActivityListaFormularioHierarquia::class.java, null)
                    }else if(arrayListOf(4).contains(f.codTipoFormulario)) {

                        Formulario().iniciar(mContext, f, true, ActivityListaFormularioSku::class.java, null)
                    }else {
                        // If select returns null, the !! throws, the error is logged, and nothing
                        // opens.
                        Formulario().iniciar(mContext, formularioTemp!!, true, ActivityColetaFormulario::class.java, ActivityListaFormulario::class.java)
                    }
                } catch (ex: Exception) {
                    LogTrace.logCatch(view.context, view.context.javaClass, ex, true)
                }
            }
        }
    }

    private fun mClickMult(position: Int): View.OnClickListener {

        return View.OnClickListener { v ->
            try {

                val f: Formulario = mLista[position]
                // The tapped view is disabled before the dialog opens and is also passed to show.
                v.isClickable = false

                val bundle = Bundle()
                // The entry is passed to the dialog as a Serializable under the key "formulario".
                bundle.putSerializable("formulario", f)

                val dialog = FragmentoDialogoFormulario()
                dialog.isCancelable = false
                dialog.arguments = bundle

                // If mContext is not an ActivityListaFormulario, the cast throws, the exception is
                // logged, and no dialog appears.
                dialog.show((mContext as ActivityListaFormulario).supportFragmentManager, v)

            } catch (ex: Exception) {
                LogTrace.logCatch(v.context, v.context.javaClass, ex, true)
            }
        }
    }
}
