/*
 * Shows a list of report rows whose nivel field picks one of four layouts. Levels 0, 1 and 2 show
 * one heading line and a formatted value, and every other level shows a start place and an end
 * place with icons. Tapping a row works out a follow-up level and passes it, together with the
 * row's person, competence and route date, to the Context, which must implement CallBack_Projeto.
 * Exceptions during binding or clicking are logged through LogTrace and not rethrown.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.RelatorioAjudaCustoNovo
import br.com.jalvetec.pg_promotores.util.LogTrace

/**
 * mLista is held by reference and read by position at bind time and again at click time, so
 * changes to it must be followed by the usual RecyclerView notify calls.
 */
class RecycleRelatorioAjudaCustoNovo(private val mContext: Context, private val mLista: ArrayList<RelatorioAjudaCustoNovo>) : RecyclerView.Adapter<RecycleRelatorioAjudaCustoNovo.ViewHolder>() {

    /**
     * Each property is non-null, so every id looked up here must exist in the recycle_ajuda_custo
     * layout, or building the holder fails.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v){
        internal var mRow:ConstraintLayout = v.findViewById(R.id.mRow)
        internal var ivInicio:ImageView = v.findViewById(R.id.ivInicio)
        internal var ivFim:ImageView = v.findViewById(R.id.ivFim)
        internal var txtNomeLojaInicio:TextView = v.findViewById(R.id.txtNomeLojaInicio)
        internal var txtEnderecoInicio:TextView = v.findViewById(R.id.txtEnderecoInicio)
        internal var txtNomeLojaFim:TextView = v.findViewById(R.id.txtNomeLojaFim)
        internal var txtEnderecoFim:TextView = v.findViewById(R.id.txtEnderecoFim)
        internal var txtValorQtdVisitas:TextView = v.findViewById(R.id.txtValorQtdVisitas)
        internal var txtValor:TextView = v.findViewById(R.id.txtValor)
        internal var txtValorTotal:TextView = v.findViewById(R.id.txtValorTotal)
        internal var txtImputValorTotal:TextView = v.findViewById(R.id.txtImputValorTotal)
        internal var lnStatus:LinearLayout = v.findViewById(R.id.lnStatus)
        internal var ivMeio:ImageView = v.findViewById(R.id.ivMeio)
        internal var ivArrow:ImageView = v.findViewById(R.id.ivArrow)
        internal var txtQtdVisitas:TextView = v.findViewById(R.id.txtQtdVisitas)
        internal var txtImputValor:TextView = v.findViewById(R.id.txtImputValor)

        init {
            txtEnderecoFim = v.findViewById(R.id.txtEnderecoFim)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_ajuda_custo, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // If any step below throws, the exception is logged and the rest of the binding is
        // skipped. The row may then keep views and text from the item it showed before being
        // recycled.
        try {
            with (viewHolder) {

                val ro = mLista[position]

                // A null nivel throws here and lands in the catch below.
                val nivel = ro.nivel!!

                // Holders are recycled across levels, so each branch sets the visibility of the
                // views it depends on. It cannot rely on what an earlier bind left behind.
                when(nivel){

                    0 -> {
                        ivInicio.visibility = View.INVISIBLE
                        ivFim.visibility = View.GONE
                        txtValor.visibility = View.GONE
                        ivArrow.visibility = View.GONE
                        ivMeio.visibility = View.GONE
                        txtNomeLojaFim.visibility = View.GONE
                        // INVISIBLE keeps the view's space in the layout, while GONE removes it,
                        // so levels 0 to 2 keep the left column's width.
                        txtEnderecoInicio.visibility = View.INVISIBLE
                        txtValorQtdVisitas.visibility = View.GONE
                        txtImputValor.visibility = View.GONE
                        txtQtdVisitas.visibility = View.GONE
                        txtEnderecoFim.visibility = View.GONE

                        txtValorTotal.text = "Valor: "
                        txtNomeLojaInicio.text = "${ro.nomPessoa}"

                        // %.2f uses the default locale, so 12.5 becomes "12,50" under a Portuguese
                        // locale and "12.50" under an English one.
                        val valor = String.format("%.2f", ro.valorVisita)

                        txtImputValorTotal.text = "R$ ${valor}"
                    }

                    1 -> {
                        ivInicio.visibility = View.INVISIBLE
                        ivFim.visibility = View.GONE
                        txtValor.visibility = View.GONE
                        ivArrow.visibility = View.GONE
                        ivMeio.visibility = View.GONE
                        txtNomeLojaFim.visibility = View.GONE
                        txtEnderecoInicio.visibility = View.INVISIBLE
                        txtValorQtdVisitas.visibility = View.GONE
                        txtImputValor.visibility = View.GONE
                        txtQtdVisitas.visibility = View.GONE
                        txtEnderecoFim.visibility = View.GONE

                        txtValorTotal.text = "Valor: "
                        // Level 1 puts the competence on the first line and the start and end
                        // dates of the period on the second.
                        txtNomeLojaInicio.text = "${ro.desCompetencia}" + "\n" +
                                "Período: ${ro.dataInicio} - ${ro.dataFim}"

                        val valor = String.format("%.2f", ro.valorVisita)

                        txtImputValorTotal.text = "R$ ${valor}"
                    }

                    2 -> {
                        ivInicio.visibility = View.INVISIBLE
                        ivFim.visibility = View.GONE
                        txtNomeLojaFim.visibility = View.GONE
                        txtValor.visibility = View.GONE
                        ivMeio.visibility = View.GONE
                        ivArrow.visibility = View.GONE
                        txtNomeLojaInicio.visibility = View.VISIBLE
                        txtEnderecoInicio.visibility = View.GONE
                        txtValorQtdVisitas.visibility = View.GONE
                        txtImputValor.visibility = View.GONE
                        txtQtdVisitas.visibility = View.GONE
                        txtEnderecoFim.visibility = View.GONE

                        txtValorTotal.text = "Valor: "
                        txtNomeLojaInicio.text = "Data: ${ro.dataRoteiro}"

                        val valor = String.format("%.2f", ro.valorVisita)

                        txtImputValorTotal.text = "R$ ${valor}"
                    }

                    else -> {
                        // Reached for any nivel other than 0, 1 or 2, including 3 and any higher
                        // or negative value.
                        txtNomeLojaInicio.visibility = View.VISIBLE
                        txtEnderecoInicio.visibility = View.VISIBLE
                        txtValorQtdVisitas.visibility = View.GONE
                        txtImputValor.visibility = View.VISIBLE
                        txtQtdVisitas.visibility = View.VISIBLE
                        txtEnderecoFim.visibility = View.VISIBLE
                        ivArrow.visibility = View.VISIBLE
                        ivMeio.visibility = View.VISIBLE
                        txtImputValor.visibility = View.GONE

                        // The justification text is shown in the visit-count view. When it is
                        // empty, INVISIBLE hides it but keeps the line height.
                        if(ro.desJustificativa.isNullOrEmpty()){
                            txtQtdVisitas.visibility = View.INVISIBLE
                        }else{
                            txtQtdVisitas.visibility = View.VISIBLE
                            txtQtdVisitas.text = "Justificativa: ${ro.desJustificativa}"
                        }

                        ivInicio.visibility = View.VISIBLE
                        ivFim.visibility = View.VISIBLE
                        txtNomeLojaFim.visibility = View.VISIBLE


                        // If codLojaInicio is 0, the house icon is shown. Any other value, or
                        // null, shows the store icon.
                        if(ro.codLojaInicio == 0){
                            ivInicio.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_ajc_casa))
                        }else{
                            ivInicio.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_ajc_loja))
                        }

                        if(ro.codLojaFim == 0){
                            ivFim.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_ajc_casa))
                        }else{
                            ivFim.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_ajc_loja))
                        }

                        // All four start fields are force-unwrapped, so one null among them aborts
                        // the bind. In that case the value, status colour and click listener are
                        // not set for this row. toUpperCase uses the default locale.
                        txtNomeLojaInicio.text = "${ro.nomFantasiaInicio!!.toUpperCase()} / ${ro.enderecoInicio!!.toUpperCase()}/${ro.cidadeInicio!!.toUpperCase()} / ${ro.ufInicio!!.toUpperCase()}"

                        txtEnderecoInicio.visibility = View.GONE

                        txtNomeLojaFim.text = "${ro.nomFantasiaFim!!.toUpperCase()} / ${ro.enderecoFim!!.toUpperCase()}/${ro.cidadeFim!!.toUpperCase()} / ${ro.ufFim!!.toUpperCase()}"

                        txtEnderecoFim.visibility = View.GONE

                        val valor = String.format("%.2f", ro.valorVisita)

                        txtImputValorTotal.text = "R$ ${valor}"

                        // A null codJustificativa throws here. When it is above 0, the value label
                        // is reused for the justification, so that text can appear in both
                        // txtQtdVisitas and txtValorTotal.
                        if(ro.codJustificativa!! > 0){
                            txtValorTotal.visibility = View.VISIBLE
                            txtValorTotal.text = "Justificativa : ${ro.desJustificativa}"
                        }else{
                            txtValorTotal.text = "Valor: "
                        }
                    }
                }

                // Every level gets the same green status bar.
                lnStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.verde))

                // A new listener is built on each bind, so the captured position matches the item
                // bound last.
                mRow.setOnClickListener(mClick(position))
            }

        }catch (e:Exception){
            LogTrace.logCatch(mContext, mContext::class.java, e, true)
        }
    }

    /**
     * Builds the tap handler for one row. It reads the row again by position when tapped and maps
     * its level to the level requested from the callback.
     */
    private fun mClick(position: Int): View.OnClickListener {

        return object : View.OnClickListener {
            override fun onClick(view: View) {

                try {
                    val row = mLista[position]
                    // If the Context does not implement CallBack_Projeto, this cast throws and the
                    // tap is only logged.
                    val mCallBack = mContext as CallBack_Projeto
                    // mVar decides whether the callback is called at all. nivel is the level sent
                    // with it.
                    var mVar = false
                    var nivel = 0

                    // Levels 0-2 drill down to the next level; level 3 is the last one
                    when(row.nivel){

                        0 -> {
                            nivel = 1
                            mVar = true
                        }

                        1 -> {
                            nivel = 2
                            mVar = true
                        }

                        2 -> {
                            nivel = 3
                            mVar = true
                        }

                        // A tap on a level 3 row calls nothing.
                        3 -> {
                            mVar = false
                        }

                        else -> {
                            // Any other level is sent back unchanged, so a row with nivel 5
                            // requests level 5 again.
                            nivel = row.nivel
                            mVar = true
                        }
                    }

                    if (mVar){

                        // Missing keys are sent as 0 or an empty string instead of null, so the
                        // receiver always gets non-null arguments.
                        mCallBack.onRetorno(nivel, row.codPessoa?: 0, row.codCompetencia?: 0, row.dataRoteiro?: "")
                    }


                }catch (e:java.lang.Exception){
                    LogTrace.logCatch(view.context, view.context::class.java, e, true)
                }
            }
        }
    }

    override fun getItemCount() = mLista.size
}
