/*
 * Displays ColetaMovelFotos entries as thumbnails, reading each entry's foto path both to draw the
 * row and to open it. The list belongs to the caller and is shortened in place when a row's close
 * text is tapped. A full data refresh then rebinds the rows with fresh positions. Tapping a
 * thumbnail loads the file and passes the bitmap to Util.showImageGallery. Failures anywhere in
 * binding or the handlers go to LogTrace.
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
import br.com.jalvetec.pg_promotores.regras.model.ColetaMovelFotos
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SupportImagem
import br.com.jalvetec.pg_promotores.util.Util

import java.io.File

class RecycleFotoMovel(private val mContext: Context,
                       private val mLista: ArrayList<ColetaMovelFotos>) :
        RecyclerView.Adapter<RecycleFotoMovel.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.recycle_foto_generic, viewGroup, false)
        return ViewHolder(v)
    }

    /**
     * Every bind installs new listeners bound to index i, so a recycled holder never keeps the
     * position of the entry it showed before.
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
                // Rebinding everything keeps each row's captured position in step with the list.
                // Deleting index 2 of five moves the last two entries to 2 and 3, and their next
                // bind records those values.
                notifyDataSetChanged()
            } catch (e: Exception) {
                LogTrace.logCatch(view.context, view.context.javaClass, e, true)
            }
        }
    }

    private fun onClickListenerAbrir(position: Int, imageView: View): View.OnClickListener {

        return View.OnClickListener { view ->
            try {
                // Disabled first so that extra taps while the image loads do nothing; the catch
                // re-enables it on failure.
                imageView.isClickable = false

                val file = File(mLista[position].foto)
                // Only a regular file is opened; any other path leaves the gallery closed.
                if (file.isFile) {
                    val bitmap = SupportImagem.ajustOrientation(file, 800, 600)
                    // If the bitmap comes back null, the assertion throws and the catch below
                    // handles it.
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
