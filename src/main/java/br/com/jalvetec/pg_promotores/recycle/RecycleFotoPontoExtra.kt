/*
 * Shows a removable list of locally stored photos, one per ColetaPontoExtraFotos entry, in the
 * shared recycle_foto_generic row layout. Binding draws each entry's foto path into the row image.
 * The close text deletes the entry from the list it was built with. Tapping the image opens it in
 * a gallery view after an 800 by 600 orientation adjustment. Every bind or click failure is logged
 * through LogTrace instead of propagating.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtraFotos
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SupportImagem
import br.com.jalvetec.pg_promotores.util.Util

import java.io.File

/**
 * mLista is the caller's own ArrayList, so removals made here are visible to whoever holds that
 * list.
 */
class RecycleFotoPontoExtra(private val mContext: Context, private val mLista: ArrayList<ColetaPontoExtraFotos>)
    : RecyclerView.Adapter<RecycleFotoPontoExtra.ViewHolder>(){

    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        internal var txtFechar: TextView = v.findViewById(R.id.txt_fechar)
        internal var mRow: LinearLayout = v.findViewById(R.id.mrow)
        internal var imgFoto: ImageView = v.findViewById(R.id.img_foto)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val layoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.recycle_foto_generic, viewGroup, false)
        return ViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val fotos = mLista[position]
            Util.mostraImagem(holder.imgFoto, fotos.foto)
            // Each listener captures the adapter position at bind time, so it stays correct only
            // until the list changes and rows are bound again.
            holder.txtFechar.setOnClickListener(onClickListenerFechar(position))
            holder.imgFoto.setOnClickListener(onClickListenerAbrir(position, holder.imgFoto))


        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }
    }

    private fun onClickListenerFechar(position: Int): View.OnClickListener {
        return View.OnClickListener { view ->

            try {
                mLista.removeAt(position)
                // A full refresh rebinds every visible row, which gives each one a new listener
                // with its current position. Without it, the rows after a removed item would keep
                // stale indexes.
                notifyDataSetChanged()

            } catch (e: Exception) {
                LogTrace.logCatch(view.context, view.context.javaClass, e, true)
            }
        }
    }

    private fun onClickListenerAbrir(position: Int, view: View): View.OnClickListener {
        return  View.OnClickListener { v ->

            try {

                // Blocks repeat taps on the image while it opens; this listener turns it back on
                // only when opening throws.
                view.isClickable = false
                val file = File(mLista[position].foto)

                if(file.isFile) {
                    // A null from ajustOrientation makes the !! throw, which lands in the catch
                    // and makes the image clickable again.
                    Util.showImageGallery(v.context, SupportImagem.ajustOrientation(file, 800, 600)!!,
                            view)
                }

            } catch (e: Exception) {
                view.isClickable = true
                LogTrace.logCatch(v.context, v.context.javaClass, e, true)
            }
        }
    }

    override fun getItemCount(): Int {
        return mLista.size
    }
}
