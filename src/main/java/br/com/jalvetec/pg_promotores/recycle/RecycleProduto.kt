/*
 * A RecyclerView adapter that shows a list of Produto rows inside ActivityListaProduto. Each bind
 * sets the action bar title and subtitle from the product and renders its HTML text. Tapping a row
 * either reports the next level back through CallBack_Projeto.onRetorno or, at level 3, opens
 * FragmentoDialogoProduto. Tapping the image area opens the product's image gallery. mContext must
 * be both an ActivityListaProduto and a CallBack_Projeto, because it is cast to each of those
 * types.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.produto.ActivityListaProduto
import br.com.jalvetec.pg_promotores.coleta.produto.fragmento.FragmentoDialogoProduto
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.Produto
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util

class RecycleProduto(
    private val mContext: Context,
    private val mLista: ArrayList<Produto>
) :
    RecyclerView.Adapter<RecycleProduto.ViewHolder>() {

    /**
     * The `as` cast throws ClassCastException when the adapter is built with any other Context, so
     * after construction this field is never null.
     */
    private var acttivity: ActivityListaProduto? = mContext as ActivityListaProduto

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecycleProduto.ViewHolder {

        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.recycle_produto, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecycleProduto.ViewHolder, position: Int) {
        try {
            val produto = mLista[position]
            // Every bind overwrites the bar, so it shows the title and subtitle of whichever row
            // was bound most recently.
            if (acttivity?.supportActionBar != null)
                acttivity?.supportActionBar?.title = produto.get_title(mContext)
            if (acttivity?.supportActionBar != null)
                acttivity?.supportActionBar?.subtitle = produto.get_sub_title(mContext)



            // The row's status layout, image and image container are passed in with the product.
            // The returned string is parsed in compact HTML mode.
            val texto = produto.get_texto(mContext, holder.lnStatus, holder.imgProduto, holder.mRowProduto)
            holder.nome.text = HtmlCompat.fromHtml(texto, HtmlCompat.FROM_HTML_MODE_COMPACT)
            // Both listeners capture the position at bind time and use it later to index mLista.
            holder.mRow.setOnClickListener(mClick(position))
            holder.mRowProduto.setOnClickListener(mRowImg(position, holder.imgProduto))

        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)

        }

    }

    /**
     * For levels 0 to 2 the level is raised by one and sent with the product's codes. For example,
     * level 1 with codEmpresa 7 and a null codMarca sends 2, 7, codCategoria, 0. At level 3 the
     * dialog opens instead. A null level fails at nivel!! and the error is logged. Any other level
     * is sent unchanged.
     */
    private fun mClick(p: Int): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val produto: Produto = mLista.get(p)
                    val projeto = mContext as  CallBack_Projeto
                    var nivel = produto.nivel

                    var popUp = true

                    // Levels 0 to 2 advance to the next level; level 3 opens the product dialog
                    when {
                        nivel == 0 -> {
                            nivel = nivel!! + 1
                            popUp = true
                        }
                        nivel == 1 -> {
                            nivel = nivel!! + 1
                            popUp = true
                        }
                        nivel == 2 -> {
                            nivel = nivel!! + 1
                            popUp = true
                        }
                        nivel == 3 -> {
                            popUp = false
                        }
                    }

                    if (popUp) {
                        // The array is spread into onRetorno's varargs, and each null code becomes
                        // 0.
                        projeto.onRetorno(*intArrayOf(nivel!!, produto.codEmpresa ?: 0, produto.codCategoria ?: 0, produto.codMarca ?: 0), )
                    } else {
                        // The row is made unclickable before the dialog opens, and the row view is
                        // passed to show.
                        v.isClickable = false
                        val bundle = Bundle()
                        bundle.putSerializable("produto", produto)
                        bundle.putInt("posicao", p)
                        val dialogo = FragmentoDialogoProduto()
                        // The dialog can't be dismissed by back press or an outside tap, and it
                        // receives the product and its position through arguments.
                        dialogo.isCancelable = false
                        dialogo.arguments = bundle
                        val ac = mContext as ActivityListaProduto
                        val fm = ac.supportFragmentManager
                        dialogo.show(fm, v)
                    }

                } catch (e: Exception) {
                    LogTrace.logCatch(v.context, v.context.javaClass, e, true)

                }

            }
        }

    }


    private fun mRowImg(p: Int, imageView: ImageView): View.OnClickListener {

        return object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val produto: Produto = mLista.get(p)
                    // A null urlProduto throws here, and the exception is logged by the catch
                    // below.
                    v.isClickable = false
                    Util.showImageGallery(v.context, produto.urlProduto!!, v)

                } catch (e: Exception) {
                    LogTrace.logCatch(v.context, v.context.javaClass, e, true)

                }

            }
        }

    }


    /**
     * Looks up the row's views once per inflated layout so that binding can reuse them.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView = v.findViewById<View>(R.id.txt_dados) as TextView
        internal var mRow: LinearLayout = v.findViewById<View>(R.id.mrow) as LinearLayout
        internal var lnStatus: LinearLayout = v.findViewById<View>(R.id.ln_status) as LinearLayout
        internal var mRowProduto: CoordinatorLayout
                = v.findViewById<View>(R.id.mrowproduto) as CoordinatorLayout
        internal var imgProduto: ImageView
                = v.findViewById<View>(R.id.imgproduto) as ImageView

    }

    /**
     * The count comes directly from mLista, so the list is used as given, with no copy.
     */
    override fun getItemCount(): Int {
        return mLista.size
    }


}
