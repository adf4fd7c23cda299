/*
 * Lists photos given directly as file path strings, one thumbnail row each. Removing a row edits
 * the caller's list in place. Tapping a thumbnail opens the file through Util.showImageGallery
 * after loading it with SupportImagem. Each bind recreates both click listeners, so positions stay
 * current after removals. Exceptions in binding or in either click handler are logged through
 * LogTrace rather than thrown.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SupportImagem
import br.com.jalvetec.pg_promotores.util.Util

import java.io.File

class RecycleFotoFormulario(private val mContext: Context, private val mLista: ArrayList<String>) :
        RecyclerView.Adapter<RecycleFotoFormulario.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.recycle_foto_generic_formulario, viewGroup, false)
        return ViewHolder(v)
    }

    /**
     * Each element is used both as the image source here and as the file path in the open
     * listener, so it must be a path to a file on disk.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        try {

            val file = mLista[i]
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
                // Without a full refresh, rows after the removed one would keep listeners holding
                // their old, now shifted, index. For example, after removing index 1 of four, the
                // last row would still hold 3 and fall outside the list.
                notifyDataSetChanged()
            } catch (e: Exception) {
                LogTrace.logCatch(view.context, view.context.javaClass, e, true)
            }
        }
    }

    private fun onClickListenerAbrir(position: Int, imageView: View): View.OnClickListener {

        return View.OnClickListener { view ->
            try {
                // Cleared before the load so a second tap cannot open the gallery twice; the catch
                // and the no-file branch set it back.
                imageView.isClickable = false

                val file = File(mLista[position])
                if (file.isFile) {
                    val bitmap = SupportImagem.ajustOrientation(file, 800, 600)
                    // A null bitmap throws at the non-null assertion; the catch then restores
                    // clickability and logs the error.
                    Util.showImageGallery(view.context, bitmap!!, imageView)
                } else {
                    imageView.isClickable = true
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
        internal var imgFoto: ImageView = v.findViewById(R.id.img_foto)

    }
}
