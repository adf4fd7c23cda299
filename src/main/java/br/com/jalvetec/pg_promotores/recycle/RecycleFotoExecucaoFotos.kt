/*
 * Shows ColetaFotoExecucaoFotos entries as a list of thumbnails, one row each, drawn from the path
 * in each entry's foto field. The list is shared with the caller by reference. Tapping a row's
 * close text removes that entry from it in place, so the caller's list changes too. Tapping a
 * thumbnail loads the file and hands the bitmap to Util.showImageGallery. Exceptions in binding
 * and in both click handlers are caught and sent to LogTrace instead of propagating.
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
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucaoFotos
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SupportImagem
import br.com.jalvetec.pg_promotores.util.Util

import java.io.File

class RecycleFotoExecucaoFotos(private val mContext: Context,
                               private val mLista: ArrayList<ColetaFotoExecucaoFotos>) :
        RecyclerView.Adapter<RecycleFotoExecucaoFotos.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.recycle_foto_generic, viewGroup, false)
        return ViewHolder(v)
    }

    /**
     * Listeners are rebuilt on every bind, so each one captures the index the row holds now, not
     * the index it had when it was first shown.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        try {

            val fotos = mLista[i]

            val file = fotos.foto
            Util.mostraImagem(viewHolder.imgFoto, file)

            viewHolder.txtFechar.setOnClickListener(onClickListenerFechar(i))
            viewHolder.imgFoto.setOnClickListener(onClickListenerAbrir(i, viewHolder.imgFoto))

        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }
    }

    private fun onClickListenerFechar(position: Int): View.OnClickListener {

        return View.OnClickListener { view ->
            try {
                mLista.removeAt(position)
                // A full refresh rebinds every visible row, and later rows get listeners with
                // their shifted index. With three photos, removing index 0 makes the former index
                // 1 rebind as 0.
                notifyDataSetChanged()
            } catch (e: Exception) {
                LogTrace.logCatch(view.context, view.context.javaClass, e, true)
            }
        }
    }

    private fun onClickListenerAbrir(position: Int, imageView: View): View.OnClickListener {

        return View.OnClickListener { view ->
            try {
                // Cleared before the load so repeated taps during it are ignored; the catch below
                // sets it back if loading fails.
                imageView.isClickable = false

                val file = File(mLista[position].foto)
                // A missing path or a directory skips the gallery entirely.
                if (file.isFile) {
                    val bitmap = SupportImagem.ajustOrientation(file, 800, 600)
                    // A null bitmap throws here and falls into the catch, which makes the
                    // thumbnail clickable again.
                    Util.showImageGallery(view.context, bitmap!!, imageView)
                }

            } catch (e: Exception) {
                imageView.isClickable = true
                LogTrace.logCatch(view.context, view.context.javaClass, e, true)
            }
        }
    }

    override fun getItemCount(): Int {
        return mLista.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var txtFechar: TextView = v.findViewById(R.id.txt_fechar)
        internal var mRow: LinearLayout = v.findViewById(R.id.mrow)
        internal var imgFoto: ImageView = v.findViewById(R.id.img_foto)

    }
}
