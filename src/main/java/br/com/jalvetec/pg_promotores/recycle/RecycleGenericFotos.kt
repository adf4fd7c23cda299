/*
 * Shows a read-only list of image URLs as circular thumbnails in the recycle_generic_fotos row
 * layout. Each bind loads the URL through CarregaImagemDaUrl and attaches a tap handler. That
 * handler opens the same URL in a gallery view anchored to the tapped thumbnail. Bind and click
 * failures are logged through LogTrace.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.util.CarregaImagemDaUrl
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util

import de.hdodenhof.circleimageview.CircleImageView

class RecycleGenericFotos(private val context: Context, private val mLista: List<String>)
    : RecyclerView.Adapter<RecycleGenericFotos.ViewHolder>() {

    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        internal var img_foto: CircleImageView = v.findViewById(R.id.img_foto)
        internal var txt_novo: TextView = v.findViewById(R.id.txt_novo)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val layoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.recycle_generic_fotos, viewGroup, false)
        return ViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val url = mLista[position]
            // Writes each bound URL to the error log under the FOTO_RETORNO tag, once per bind.
            Log.e("FOTO_RETORNO", url)
            CarregaImagemDaUrl.carregaImagen(context, holder.img_foto, url)
            // The thumbnail itself is passed as the view that the click handler later hands to the
            // gallery.
            holder.img_foto.setOnClickListener(mClick(position, holder.img_foto))

        } catch (e: Exception) {
            LogTrace.logCatch(context, context.javaClass, e, true)
        }
    }
    
    private fun mClick(position: Int, vararg views: View?) : View.OnClickListener{
        return  View.OnClickListener { view ->
            
            try {
            
                val url = mLista[position]
                // Only the first vararg is used, and it must be a CircleImageView; anything else
                // throws a ClassCastException, which the catch logs instead of opening the
                // gallery.
                Util.showImageGallery_2(context, url, views[0] as CircleImageView)

            } catch (e: Exception){
                LogTrace.logCatch(view.context, view.context.javaClass, e, true)
            }
        }
    }

    override fun getItemCount(): Int {
        return mLista.size
    }
}
