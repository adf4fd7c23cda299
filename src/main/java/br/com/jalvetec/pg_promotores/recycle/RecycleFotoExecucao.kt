/*
 * RecyclerView adapter for photo execution collections. Each row shows the type and categories as
 * HTML tinted by status, a status strip and a nested horizontal list of photos. Tapping a row
 * opens a three-button dialog: edit opens ActivityColetaFotoExecucao with the record in a bundle,
 * delete removes it from SQLite and from mLista, and cancel closes the dialog. Binding and
 * deletion share mLista, so a delete changes what later binds show. The edit and delete paths cast
 * mContext to Activity and to CallBack_Projeto.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.foto_execucao.ActivityColetaFotoExecucao
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucao
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFotoExecucaoDAOHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The adapter keeps the caller's list and removes items from it when a record is deleted.
 */
class RecycleFotoExecucao(val mContext: Context, val mLista: ArrayList<ColetaFotoExecucao>): RecyclerView.Adapter<RecycleFotoExecucao.ViewHolder>() {

    /**
     * Inflates recycle_generic_foto without attaching it to the parent, because RecyclerView
     * attaches rows itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecycleFotoExecucao.ViewHolder {
        val v: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_generic_foto, viewGroup,
            false)
        return ViewHolder(v)
    }

    /**
     * Exceptions while binding are logged through LogTrace instead of ending the app, so the
     * failing row may stay partly filled.
     */
    override fun onBindViewHolder(holder: RecycleFotoExecucao.ViewHolder, i: Int) {
        try {
            val execucao = mLista[i]

            // Status 0 picks the chamado_vermelho string and every other status picks
            // chamado_verde; the chosen string is placed into the font color attribute.
            val cor =  when (execucao.status) {
                0 -> {mContext.resources.getString(R.string.chamado_vermelho)}
                1 -> {mContext.resources.getString(R.string.chamado_verde)}
                else -> {mContext.resources.getString(R.string.chamado_verde)}
            }

            val sb = StringBuilder()

            // With categories A and B the map gives "<small>A</small><br/><small>B</small><br/>".
            // Joining with an empty separator and cutting the last 5 characters drops the trailing
            // "<br/>". listaCategorias must not be null.
            val msgTipo = String.format("<small><b><font color='$cor'>Tipo:</font> %s</b></small>", execucao.desTipo) +
                          String.format("<br/><br/><small><b><font color='$cor'>Categoria(s):<br/></font></b></small> %s",
                              execucao.listaCategorias!!
                                     .map { c ->
                                         "<small>${c.desCategoria}</small><br/>"
                                     }.let { Util.implodeString_2(it, "") }
                                     // remove o último <br/>
                                     .let { it.substring(0, it.length - 5) }
                          )
            sb.append(msgTipo)

            // Only statuses 0 and 1 set a background; any other value leaves the strip as it
            // already was.
            when (execucao.status) {
                0 -> {holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.amarelo))}
                1 -> {holder.lnStatus.setBackgroundColor(mContext.resources.getColor(R.color.verde))}
            }

            // FROM_HTML_MODE_COMPACT renders the small, bold and font tags built above.
            holder.nome.text = HtmlCompat.fromHtml(sb.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT)

            // The listener stores the position it was bound with. It later uses that position both
            // to read the record and to remove it from mLista.
            holder.mRow.setOnClickListener(mClick(i))

            // Each photo's foto is turned into a String with toString, so no foto may be null.
            if (execucao.listafotos != null) {
                val fotos = execucao.listafotos!!
                    .map {foto ->
                        foto.foto!!.toString()
                    }
                carregaFotos(fotos, holder.recycle)
            } else {
                // Clearing the adapter keeps a recycled holder from showing the photos of the row
                // it showed before.
                holder.recycle.adapter = null
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this.mContext, this.mContext.javaClass, e, true)
        }
    }

    /**
     * Sets up the nested list on the main dispatcher with a horizontal, non-reversed
     * LinearLayoutManager and a RecycleGenericFotos adapter over the photo strings. Each call
     * starts a new coroutine scope.
     */
    private fun carregaFotos(
        fotos: List<String>,
        recycle: RecyclerView
    ) {
        CoroutineScope(Job() + Dispatchers.Main).launch {
            try {
                recycle.setHasFixedSize(true)
                val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                recycle.layoutManager = layoutManager
                val adapterFotos = RecycleGenericFotos(mContext, fotos)
                recycle.adapter = adapterFotos
            } catch (e: Exception) {
                LogTrace.logCatch(this@RecycleFotoExecucao.mContext, this.javaClass, e, false)
            }
        }
    }

    /**
     * Builds the click handler for one row. It shows a non-cancelable dialog, given the final
     * false argument, with edit, delete and cancel buttons.
     */
    private fun mClick(position: Int): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    val execucao = mLista[position]

                    Alerta.show(mContext,
                            mContext.resources.getString(R.string.msg_editar_excluir),
                            mContext.resources.getString(R.string.msg_o_que_deseja),
                            mContext.resources.getString(R.string.btn_editar),DialogInterface.OnClickListener { dialog, which ->
                                // abre a tela de edição da coleta
                                val bundle = Bundle()
                                // The record travels to the edit screen as a Serializable under
                                // the key coletafotoexecucao.
                                bundle.putSerializable("coletafotoexecucao", execucao)

                                SendIntent.with()
                                        .mClassFrom(mContext as Activity)
                                        .mClassTo(ActivityColetaFotoExecucao::class.java)
                                        .mBundle(bundle)
                                        .mType(R.integer.slide_from_right)
                                        .go()
                            },
                            mContext.resources.getString(R.string.btn_excluir), DialogInterface.OnClickListener { dialog, which ->
                                try {

                                    // A connection is opened for each delete and closed in
                                    // finally, even when deletar throws.
                                    val db = SqliteDataBaseHelper.openDB(mContext)
                                    try {
                                        val dao = ColetaFotoExecucaoDAOHelper(db)
                                        dao.deletar(execucao.id!!)
                                        // The item leaves mLista only after deletar returns, so a
                                        // failed delete keeps the row. notifyDataSetChanged
                                        // rebinds every row, which gives each listener its new
                                        // position.
                                        mLista.removeAt(position)
                                        notifyDataSetChanged()
                                    } finally {
                                        SqliteDataBaseHelper.closeDB(db)
                                    }

                                    // When the last record is gone, the host is told through
                                    // onRetorno(false, "").
                                    if (mLista.isEmpty()) {
                                        (this@RecycleFotoExecucao.mContext as CallBack_Projeto).onRetorno(false, "")
                                    }
                                    dialog.dismiss()
                                } catch (e: Exception) {
                                    LogTrace.logCatch(mContext, mContext.javaClass, e, true)
                                }
                            },
                            mContext.resources.getString(R.string.btn_cancelar), DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                            },false)
                } catch (e: Exception) {
                    // Logs with the clicked view's context rather than mContext.
                    LogTrace.logCatch(v!!.context, v.context.javaClass, e, true)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mLista.size
    }

    /**
     * Looks up the row's views once, so binding does not call findViewById again.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView
        internal var mRow: LinearLayout
        internal var lnStatus: LinearLayout
        internal var recycle: RecyclerView

        init {
            nome = v.findViewById(R.id.txt_dados)
            mRow = v.findViewById(R.id.mrow)
            lnStatus = v.findViewById(R.id.ln_status)
            recycle = v.findViewById(R.id.recycle)
        }
    }
}
