/*
 * Shows each MenuColeta entry as an image button and sends each tap to a collection screen. The
 * image switches to the item's "ok" image once its collection is done. A tap passes through
 * validaColeta and then branches on the item's id: the ponto extra and movel entries first query
 * the local SQLite database for the current Pesquisa, and every other entry opens its class_to
 * Activity directly through SendIntent. When valida_2 returns false, a yes/no dialog either opens
 * the screen anyway or saves a placeholder record and reports back through CallBack_Projeto, so
 * mContext must be an Activity that implements that interface.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.ColetaMovel
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtra
import br.com.jalvetec.pg_promotores.regras.model.MenuColeta
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaMovelDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaPontoExtraDAOHelper

import java.util.UUID

class RecycleMenuColeta(private val mContext: Context, val mLista: ArrayList<MenuColeta>) : RecyclerView.Adapter<RecycleMenuColeta.ViewHolder>() {

    /**
     * Used as the alert body, after HTML stripping, when validaColeta rejects a tap; no alert
     * appears while it is empty.
     */
    private var mensagem = ""

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var fabMenuColeta: ImageView = v.findViewById<View>(R.id.img_btn) as ImageView

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_menu_coleta, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {

            val coleta = this.mLista[position]

            // Replaces the ImageView's id with the menu item's id. A null id throws, and the catch
            // below logs it, leaving the row partly bound.
            holder.fabMenuColeta.id = coleta.id!!
            // The normal image is always set first, so a recycled holder never keeps the previous
            // row's ok image.
            holder.fabMenuColeta.setImageResource(coleta.img_normal!!)

            if (coleta.coleta_ok!!) {
                holder.fabMenuColeta.setImageResource(coleta.img_ok!!)
            }

            // The listener keeps the position from bind time, and mClick reads mLista at that
            // index only when the tap happens.
            holder.fabMenuColeta.setOnClickListener(mClick(position))

        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }

    }


    private fun mClick(position: Int): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View) {
                try {

                    // The animation starts before validation, so it plays even when the tap is
                    // rejected.
                    v.startAnimation(AnimationUtils.loadAnimation(v.context, R.anim.anim_click_imageview))

                    val coleta = mLista[position]

                    if (validaColeta(coleta.indicador, v, position)) {
                        // Only the ponto extra and movel ids get a database check; any other id
                        // goes straight to class_to.
                        when (coleta.id) {
                            R.id.menu_ponto_extra -> onCheckPontoExtra(coleta, v, position)
                            R.id.menu_movel -> onCheckMovel(coleta, v, position)
                            else -> onSendTelaPesqusa(coleta.class_to!!)
                        }
                    } else {
                        if (mensagem.isNotEmpty()) {
                            Alerta.show(v.context, v.resources.getString(R.string.msg_atencao), Html.fromHtml(mensagem).toString(), false)
                        }
                    }
                } catch (e: Exception) {
                    LogTrace.logCatch(v.context, v.context.javaClass, e, true)
                }
            }
        }
    }


    override fun getItemCount(): Int {
        return mLista.size
    }

    open fun getList(): ArrayList<MenuColeta> {
        return mLista
    }

    @Throws(Exception::class)
    fun validaColeta(indicador: String?, v: View, position: Int): Boolean {
        v.isClickable = true
        return true
    }

    fun onCheckPontoExtra(menucoleta: MenuColeta, v: View, position: Int) {
        try {

            val database = SqliteDataBaseHelper.openDB(mContext)
            // A null Pesquisa or id makes !! throw; the catch logs it and no screen opens.
            val pesquisa = Pesquisa().retornar(mContext)!!

            val helper = ColetaPontoExtraDAOHelper(database)

            val valida = helper.valida_2(pesquisa.id!!)
            // The connection is closed before the dialog appears, and the "no" handler opens its
            // own connection later.
            SqliteDataBaseHelper.closeDB(database)

            if (valida) {
                onSendTelaPesqusa(menucoleta.class_to!!)
            } else {
                // "Yes" opens the screen regardless; "no" saves a placeholder row instead of
                // navigating.
                Alerta.show(v.context, v.context.getString(R.string.ponto_extra), v.context.getString(R.string.ponto_extra_presente),
                        v.context.getString(R.string.btn_sim),
                        DialogInterface.OnClickListener { dialogo1, id -> onSendTelaPesqusa(menucoleta.class_to!!) },
                        v.context.getString(R.string.btn_nao),
                        DialogInterface.OnClickListener { dialogo1, id ->

                            val db = SqliteDataBaseHelper.openDB(mContext)
                            val helpe = ColetaPontoExtraDAOHelper(db)

                            // The placeholder marks flExiste = 0 with every code at 0, a random
                            // UUID as chave and status 1, tied to the current pesquisa and its
                            // store.
                            val extra = ColetaPontoExtra()
                            extra.codPesquisa = pesquisa.id
                            extra.codLoja = pesquisa.codLoja
                            extra.flExiste = 0
                            extra.codTipoPontoExtra = 0
                            extra.codEmpresa = 0
                            extra.codCategoria = 0
                            extra.codMarca = 0
                            extra.flRetorno = 0
                            extra.codJustificativa = 0
                            extra.chave = UUID.randomUUID().toString()
                            extra.status = 1
                            helpe.insert(extra)
                            // This lambda runs after onCheckPontoExtra has returned, so a failed
                            // insert or cast here is outside the surrounding try/catch.
                            SqliteDataBaseHelper.closeDB(db)

                            (mContext as CallBack_Projeto).onRetorno(position)
                        },
                        false
                )
            }
        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }

    }

    /**
     * Follows the same flow as onCheckPontoExtra, but uses ColetaMovelDAOHelper and the movel
     * strings.
     */
    fun onCheckMovel(menucoleta: MenuColeta, v: View, position: Int) {
        try {

            val database = SqliteDataBaseHelper.openDB(mContext)
            val pesquisa = Pesquisa().retornar(mContext)!!

            val helper = ColetaMovelDAOHelper(database)
            val valida = helper.valida_2(pesquisa.id!!)
            SqliteDataBaseHelper.closeDB(database)

            if (valida) {
                onSendTelaPesqusa(menucoleta.class_to!!)
            } else {
                Alerta.show(v.context, v.context.getString(R.string.movel), v.context.getString(R.string.movel_presente),
                        v.context.getString(R.string.btn_sim),
                        DialogInterface.OnClickListener { dialogo1, id -> onSendTelaPesqusa(menucoleta.class_to!!) },
                        v.context.getString(R.string.btn_nao),
                        DialogInterface.OnClickListener { dialogo1, id ->
                            val db = SqliteDataBaseHelper.openDB(mContext)
                            val helper = ColetaMovelDAOHelper(db)

                            // Unlike the ponto extra placeholder, this record sets no chave; only
                            // codPesquisa, codLoja, zeroed flags and codes, and status 1 are
                            // filled.
                            val move = ColetaMovel()
                            move.codPesquisa = pesquisa.id
                            move.codLoja = pesquisa.codLoja
                            move.flExiste = 0
                            move.codMovel = 0
                            move.codMarca = 0
                            move.status = 1
                            helper.insert(move)
                            SqliteDataBaseHelper.closeDB(db)

                            (mContext as CallBack_Projeto).onRetorno(position)
                        },
                        false
                )
            }
        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }

    }

    /**
     * Starts classTo from the host Activity with the slide_from_right transition. The cast fails
     * if the adapter was built with a non-Activity context.
     */
    private fun onSendTelaPesqusa(classTo: Class<*>) {
        SendIntent.with()
                .mClassFrom(mContext as Activity)
                .mClassTo(classTo)
                .mType(R.integer.slide_from_right)
                .go()
    }
}
