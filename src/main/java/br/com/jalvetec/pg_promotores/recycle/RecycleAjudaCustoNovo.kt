/*
 * Shows a list of AjudaCustoNovo records in two row styles chosen by `nivel`. A level-0 row shows
 * only the person's name in upper case. Any other row shows the start and end store with icons,
 * the visit count and, once sent or filled, the money values. Each row gets a status strip colour
 * from its sent flags, and profile 3 uses the supervisor flag instead of the filled flag. Tapping
 * a level-0 row raises its `nivel` and reports to the host through CallBack_Projeto. Tapping any
 * other row opens a data-entry dialog unless the item is already sent.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.os.Bundle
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
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.ActivityListaAjudaCustoNovo
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.fragment.FragmentDialogColetaAjudaCustoNovo
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.AjudaCustoNovo
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace

/**
 * The context must be an ActivityListaAjudaCustoNovo that also implements CallBack_Projeto,
 * because the click handler casts to both; a failed cast is caught and logged. Items in mLista are
 * changed in place when clicked.
 */
class RecycleAjudaCustoNovo(private val mContext: Context, private val mLista:  ArrayList<AjudaCustoNovo>)
    : RecyclerView.Adapter<RecycleAjudaCustoNovo.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecycleAjudaCustoNovo.ViewHolder {
        // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_ajuda_custo, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Any failure in binding, such as a null name hit by `!!`, is logged and leaves the row
        // only partly filled.
        try {

            val model = mLista[position]

            if (model.nivel == 0) {
                holder.txtNomeLojaInicio.text = "${model.nomePessoa!!.toUpperCase()} \n"
                // INVISIBLE rather than GONE keeps the icon's space, so the name stays aligned
                // with the detail rows.
                holder.ivInicio.visibility = View.INVISIBLE
                holder.ivFim.visibility = View.GONE

                holder.txtEnderecoInicio.visibility = View.GONE
                holder.txtNomeLojaFim.visibility = View.GONE
                holder.txtEnderecoFim.visibility = View.GONE
                holder.txtValorQtdVisitas.visibility = View.GONE
                holder.txtValor.visibility = View.GONE
                holder.txtImputValor.visibility = View.GONE
                holder.txtValorTotal.visibility = View.GONE
                holder.txtImputValorTotal.visibility = View.GONE
                holder.ivArrow.visibility = View.GONE
                holder.ivMeio.visibility = View.GONE
                holder.txtQtdVisitas.visibility = View.GONE
            }else{

                // Holders are recycled between row styles, so every view hidden in the level-0
                // branch must be shown again here, or a reused header holder would leave detail
                // rows blank.
                holder.ivArrow.visibility = View.VISIBLE
                holder.ivMeio.visibility = View.VISIBLE
                holder.txtQtdVisitas.visibility = View.VISIBLE

                holder.ivInicio.visibility = View.VISIBLE
                holder.ivFim.visibility = View.VISIBLE

                holder.txtEnderecoInicio.visibility = View.VISIBLE
                holder.txtNomeLojaFim.visibility = View.VISIBLE
                holder.txtEnderecoFim.visibility = View.VISIBLE
                holder.txtValorQtdVisitas.visibility = View.VISIBLE
                holder.txtValor.visibility = View.VISIBLE
                holder.txtImputValor.visibility = View.VISIBLE
                holder.txtValorTotal.visibility = View.VISIBLE
                holder.txtImputValorTotal.visibility = View.VISIBLE

                // The ic_ajc_casa icon is used only when the code is exactly 0; null or any other
                // code gives the store icon.
                if (model.codLojaInicio != null && model.codLojaInicio== 0) {
                    holder.ivInicio.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_ajc_casa))
                } else {
                    holder.ivInicio.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_ajc_loja))
                }

                if (model.codLojaFim != null && model.codLojaFim== 0) {
                    holder.ivFim.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_ajc_casa))
                } else {
                    holder.ivFim.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_ajc_loja))
                }

                holder.txtNomeLojaInicio.text = model.desLojaInicio!!.toUpperCase()
                holder.txtEnderecoInicio.text = model.enderecoLojaInicio!!.toUpperCase()

                holder.txtNomeLojaFim.text = model.desLojaFim!!.toUpperCase()
                holder.txtEnderecoFim.text =  model.enderecoLojaFim!!.toUpperCase()

                holder.txtValorQtdVisitas.text = model.qtdVisitas.toString()

                // Either flag is enough to show the values. `%.2f` uses the device's default
                // locale, so 12.5 becomes "R$ 12,50" under pt-BR and "R$ 12.50" under en-US.
                if (model.flEnviado == 1 || model.flValorPreenchido == 1) {
                    holder.txtValor.visibility = View.VISIBLE
                    holder.txtImputValor.visibility = View.VISIBLE
                    holder.txtValorTotal.visibility = View.VISIBLE
                    holder.txtImputValorTotal.visibility = View.VISIBLE

                    holder.txtImputValor.text = "R$ ${String.format("%.2f", model.valorVisita)}"
                    holder.txtImputValorTotal.text = "R$ ${String.format("%.2f", model.valorTotal)}"
                }else {
                    // This overrides the VISIBLE set just above, so unsent and unfilled rows hide
                    // all four value views.
                    holder.txtValor.visibility = View.GONE
                    holder.txtImputValor.visibility = View.GONE
                    holder.txtValorTotal.visibility = View.GONE
                    holder.txtImputValorTotal.visibility = View.GONE
                }

            }

            // The login is read again on every bind; a null result throws at `!!` and is logged by
            // the catch below.
            val login = Login().retornar(mContext)!!

            // Perfil 3 usa o envio do supervisor para definir a cor do status
            if (login.codPerfil == 3) {

                // Green whenever flEnviadoSuper is 1, yellow when only flEnviado is 1, and red
                // otherwise, including flag values other than 0 or 1. The level-0 header row is
                // coloured by the same rules.
                if (model.flEnviado == 1 && model.flEnviadoSuper == 1) {
                    holder.lnStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.verde))
                } else if (model.flEnviado == 1 && model.flEnviadoSuper == 0) {
                    holder.lnStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.amarelo))
                } else if (model.flEnviado == 0 && model.flEnviadoSuper == 1) {
                    holder.lnStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.verde))
                } else {
                    holder.lnStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vermelho))
                }
            }else{

                // Green whenever flEnviado is 1, yellow when it is 0 but the value is filled, and
                // red for every other combination.
                if (model.flEnviado == 1 && model.flValorPreenchido == 1) {
                    holder.lnStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.verde))
                } else if (model.flEnviado == 0 && model.flValorPreenchido == 1) {
                    holder.lnStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.amarelo))
                } else if (model.flEnviado == 1 && model.flValorPreenchido == 0) {
                    holder.lnStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.verde))
                } else {
                    holder.lnStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vermelho))
                }
            }

            // The position is captured at bind time, and setting a new listener replaces the one
            // left by the holder's previous row.
            holder.mRow.setOnClickListener(mClick(position))

        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }
    }

    /**
     * Builds the row's click handler. It reads the item and the login when the tap happens, not
     * when the row is bound.
     */
    private fun mClick(position: Int): View.OnClickListener {
        return View.OnClickListener {
            try {

                val item = mLista[position]
                val login = Login().retornar(mContext)!!

                if (item.nivel== 0) {
                    // The item is changed in place, so with nivel 0 the host receives 1 plus
                    // codPessoa. The adapter does not refresh itself here.
                    item.nivel++
                    (mContext as CallBack_Projeto).onRetorno(item.nivel, item.codPessoa)
                }else {


                    if (login.codPerfil == 3) {

                        if (item.flEnviadoSuper != 1) {
                            // The row stops taking clicks before the dialog opens, so a quick
                            // second tap cannot open another dialog. The row view is also passed
                            // to the show call below.
                            it.isClickable = false

                            val bundle = Bundle()

                            // The dialog receives the item under "ajudaCustoNovo" and its list
                            // index under "posicao". The item goes in through putSerializable.
                            bundle.putSerializable("ajudaCustoNovo", item)
                            bundle.putInt("posicao", position)

                            val dialog = FragmentDialogColetaAjudaCustoNovo()
                            // A non-cancelable dialog cannot be closed by back press or an outside
                            // touch.
                            dialog.isCancelable = false
                            dialog.arguments = bundle
                            dialog.show((mContext  as ActivityListaAjudaCustoNovo).supportFragmentManager, it)

                        } else {
                            // Already-sent items only get an alert and stay clickable.
                            Alerta.show(mContext, mContext.getString(R.string.msg_atencao), mContext.getString(R.string.item_enviado), false)
                        }

                    }else {


                        if (item.flEnviado != 1) {
                            it.isClickable = false

                            val bundle = Bundle()

                            // The arguments are the same as in the profile-3 branch, so the dialog
                            // gets identical inputs either way.
                            bundle.putSerializable("ajudaCustoNovo", item)
                            bundle.putInt("posicao", position)

                            val dialog = FragmentDialogColetaAjudaCustoNovo()
                            dialog.isCancelable = false
                            dialog.arguments = bundle
                            dialog.show((mContext  as ActivityListaAjudaCustoNovo).supportFragmentManager, it)
                        }else{
                            Alerta.show(mContext, mContext.getString(R.string.msg_atencao), mContext.getString(R.string.item_enviado), false)
                        }
                    }
                }

            } catch (e: Exception) {
                // The view's context is used here, so a failed cast of mContext can still be
                // logged.
                LogTrace.logCatch(it.context, it.context.javaClass, e, true)
            }
        }
    }

    /**
     * The count always follows the current size of mLista.
     */
    override fun getItemCount(): Int = mLista.size

    /**
     * Each view is looked up once per holder, and onBindViewHolder reuses these references. Each
     * id must exist in recycle_ajuda_custo, or construction throws.
     */
    class ViewHolder(v: View)  : RecyclerView.ViewHolder(v) {
        internal var mRow: ConstraintLayout = v.findViewById(R.id.mRow)
        internal var ivInicio: ImageView = v.findViewById(R.id.ivInicio)
        internal var ivFim: ImageView = v.findViewById(R.id.ivFim)
        internal var txtNomeLojaInicio: TextView = v.findViewById(R.id.txtNomeLojaInicio)
        internal var txtEnderecoInicio: TextView = v.findViewById(R.id.txtEnderecoInicio)
        internal var txtNomeLojaFim: TextView = v.findViewById(R.id.txtNomeLojaFim)
        internal var txtEnderecoFim: TextView = v.findViewById(R.id.txtEnderecoFim)
        internal var txtValorQtdVisitas: TextView = v.findViewById(R.id.txtValorQtdVisitas)
        internal var txtValor: TextView = v.findViewById(R.id.txtValor)
        internal var txtImputValor: TextView = v.findViewById(R.id.txtImputValor)
        internal var txtValorTotal: TextView = v.findViewById(R.id.txtValorTotal)
        internal var txtImputValorTotal: TextView = v.findViewById(R.id.txtImputValorTotal)
        internal var lnStatus: LinearLayout = v.findViewById(R.id.lnStatus)
        internal var ivArrow: ImageView = v.findViewById(R.id.ivArrow)
        internal var ivMeio: ImageView = v.findViewById(R.id.ivMeio)
        internal var txtQtdVisitas: TextView = v.findViewById(R.id.txtQtdVisitas)
    }
}
