/*
 * Adapter that lists Biblioteca items, one row each, with title and description, a type icon
 * chosen from the file name, and a red or green status bar showing whether the file is already on
 * the device. A file counts as present only when it exists in the app's external files directory
 * and its download_arquivo progress is 100. Missing files show a download button or a progress
 * view. Tapping the button asks for confirmation and passes the request to ActivityBiblioteca, so
 * mContext must be that activity. Present files open on tap, and the first opening of an unread
 * item reports it as read.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.biblioteca.ActivityBiblioteca
import br.com.jalvetec.pg_promotores.regras.model.Biblioteca
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SupportImagem
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskEnviaBibliotecaLido

import java.io.File

/**
 * The list is kept by reference, and click listeners read mLista[position] when tapped, so
 * changing the list without notifying the adapter can make a row act on a different item.
 */
class RecycleBiblioteca(private val mContext: Context, private val mLista: ArrayList<Biblioteca>) : RecyclerView.Adapter<RecycleBiblioteca.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_biblioteca, viewGroup, false)
        return ViewHolder(v)
    }

    /**
     * Holders are recycled, so every bind first resets the status colour, the download views and
     * the icon before applying this item's state. An exception is only logged, which can leave the
     * row partly bound.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        try {
            val item = mLista[position]
            val sb = StringBuilder()
            sb.append(String.format("<strong>%s</strong>", item.desBiblioteca))
            sb.append(String.format("<br/><br/><b>%s:</b> %s", mContext.resources.getString(R.string.biblioteca_descricao), item.descricao))
            // Spanned.toString() drops the formatting spans, so the title is not shown bold; the
            // text keeps only the line breaks from the br tags.
            viewHolder.nome.text = Html.fromHtml(sb.toString()).toString()
            // A null nomeArquivo throws here and falls into the catch below.
            val isFile = validaArquivo(item.nomeArquivo!!, item)
            viewHolder.lnStatus.setBackgroundColor(Color.RED)
            viewHolder.lnStatus.invalidate()
            inativeView(View.GONE, viewHolder.imgDownload, viewHolder.imgDownloadProgress)
            viewHolder.imgTipo.background = null

            // "> 0" requires the extension after the first character, and it may appear anywhere
            // in the name. For example, "manual.pdf" gives index 6 and the PDF icon. The first
            // match wins, and names matching none keep no icon.
            if (item.nomeArquivo!!.indexOf(".pdf") > 0) {
                viewHolder.imgTipo.background = mContext.resources.getDrawable(R.drawable.ic_pdf_preto)
            } else if (item.nomeArquivo!!.indexOf(".png") > 0) {
                viewHolder.imgTipo.background = mContext.resources.getDrawable(R.drawable.ic_imagem)
            } else if (item.nomeArquivo!!.indexOf(".jpg") > 0) {
                viewHolder.imgTipo.background = mContext.resources.getDrawable(R.drawable.ic_imagem)
            } else if (item.nomeArquivo!!.indexOf(".jpeg") > 0) {
                viewHolder.imgTipo.background = mContext.resources.getDrawable(R.drawable.ic_imagem)
            } else if (item.nomeArquivo!!.indexOf(".mp4") > 0) {
                viewHolder.imgTipo.background = mContext.resources.getDrawable(R.drawable.ic_video)
            } else if (item.nomeArquivo!!.indexOf(".mp3") > 0) {
                viewHolder.imgTipo.background = mContext.resources.getDrawable(R.drawable.ic_video)
            }


            // When the file is missing, onSuccess == true is treated as a download in progress:
            // the progress view shows modelDownload.progress in place of the button.
            if (!isFile) {
                val modelDownload = item.download_arquivo
                if (modelDownload != null) {
                    if (modelDownload.onSuccess) {
                        inativeView(View.GONE, viewHolder.imgDownload)
                        inativeView(View.VISIBLE, viewHolder.imgDownloadProgress)
                        viewHolder.mProgress.progress = modelDownload.progress
                    } else {
                        inativeView(View.VISIBLE, viewHolder.imgDownload)
                        inativeView(View.GONE, viewHolder.imgDownloadProgress)
                        viewHolder.mProgress.progress = 0
                    }
                } else {
                    inativeView(View.VISIBLE, viewHolder.imgDownload)
                    inativeView(View.GONE, viewHolder.imgDownloadProgress)
                    viewHolder.mProgress.progress = 0
                }
                viewHolder.imgDownload.setOnClickListener(mClickDownload(position))
                // Clears any open-file listener left on a recycled holder.
                viewHolder.mRow.setOnClickListener(null)
            }
            else {
                // Present file: green bar, no download views, and the whole row opens the file.
                viewHolder.lnStatus.setBackgroundColor(Color.GREEN)
                viewHolder.lnStatus.invalidate()
                inativeView(View.GONE, viewHolder.imgDownload, viewHolder.imgDownloadProgress)
                viewHolder.mRow.setOnClickListener(mClick(position))
            }

        } catch (ex: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, ex, true)
        }

    }

    /**
     * The position is captured at bind time, not read from the holder when tapped.
     */
    private fun mClickDownload(position: Int): View.OnClickListener {
        return View.OnClickListener {
            try {
                val model = mLista[position]
                val dto = model.download_arquivo
                // a download already in progress is not started again
                if (dto == null || !dto.onSuccess) {
                    val titulo = it.context.resources.getString(R.string.biblioteca_download_arquivo_pdf_alerta)
                    val mensagem = mContext.resources.getString(R.string.biblioteca_download_arquivo_pdf_alerta_mensagem)
                            .replace("_ARQUIVO", model.desBiblioteca!!)
                    val btnOk = mContext.resources.getString(R.string.btn_sim)
                    // The cast happens only after the user confirms. Any other context type throws
                    // there, and the error is logged instead of starting a download.
                    Alerta.show(it.context, titulo, mensagem, btnOk, DialogInterface.OnClickListener { dialog, which ->
                        try {
                            (mContext as ActivityBiblioteca).onRetornoDownloadBiblioteca(model.nomeArquivo!!, position)
                        } catch (ex: Exception) {
                            LogTrace.logCatch(mContext, mContext.javaClass, ex, true)
                        }
                    }, false)
                }

            } catch (ex: Exception) {
                LogTrace.logCatch(mContext, mContext.javaClass, ex, true)
            }
        }
    }

    private fun mClick(position: Int): View.OnClickListener {
        return View.OnClickListener {
            try {

                val model = mLista[position]
                val dir = File(it.context.getExternalFilesDir(null), model.nomeArquivo)
                val intent = Intent(Intent.ACTION_VIEW)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val uri = FileProvider.getUriForFile(this.mContext, "br.com.jalvetec.pg_promotores.provider", dir)
                    intent.data = uri
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                } else {
                    val mimeType = Util.retornaMimeType(dir, mContext)
                    intent.setDataAndType(Uri.fromFile(dir), mimeType)
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                }
                // Names containing .jpg or .png are shown in-app, scaled through SupportImagem
                // with the 1024 and 980 limits. Everything else, including .jpeg, goes to the
                // external viewer intent.
                if (dir.name.indexOf(".jpg") > 0 || dir.name.indexOf(".png") > 0) {
                    it.isClickable = false
                    val bmp = SupportImagem.ajustOrientation(dir, 1024, 980)
                    Util.showImageGallery(mContext, bmp!!, it)
                } else {
                    mContext.startActivity(intent)
                }

                // Only flLido == 0 triggers the read report. Null or any other value skips it, and
                // flLido is not changed here.
                if (model.flLido != null && model.flLido == 0) {
                    TaskEnviaBibliotecaLido(mContext).execute(model.codBiblioteca)
                }

            } catch (ex: Exception) {
                // Any failure while opening shows the "could not open" alert and logs the
                // exception.
                Alerta.show(mContext, mContext.resources.getString(R.string.msg_atencao), mContext.resources.getString(R.string.biblioteca_download_arquivo_erro_abrir), false)
                LogTrace.logCatch(mContext, mContext.javaClass, ex, false)
            }
        }
    }

    override fun getItemCount(): Int {
        return mLista.size
    }

    /**
     * Applies one visibility value to every view passed.
     */
    private fun inativeView(type: Int, vararg values: View) {
        for (value in values) {
            value.visibility = type
        }
    }

    /**
     * Returns true only when both checks pass. A file on disk with no download_arquivo, or with
     * progress 99, counts as not downloaded and gets the download button again.
     */
    private fun validaArquivo(nomeArquivo: String, model: Biblioteca): Boolean {
        val file = File(mContext.getExternalFilesDir(null), nomeArquivo)
        if (file.isFile) {
            if (model.download_arquivo != null && model.download_arquivo!!.progress == 100) {
                return true
            }
        }
        return false
    }


    /**
     * Caches each row's view lookups so binding does not repeat findViewById.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView
        internal var mRow: LinearLayout
        internal var lnStatus: LinearLayout
        internal var imgDownload: LinearLayout
        internal var imgDownloadProgress: LinearLayout
        internal var mProgress: ProgressBar
        internal var imgTipo: ImageView

        init {
            nome = v.findViewById(R.id.nome)
            mRow = v.findViewById(R.id.mrow)
            lnStatus = v.findViewById(R.id.ln_status)
            imgDownload = v.findViewById(R.id.download)
            imgDownloadProgress = v.findViewById(R.id.download_progress)
            lnStatus = v.findViewById(R.id.ln_status)
            mProgress = v.findViewById(R.id.progressbarcircular)
            imgTipo = v.findViewById(R.id.img_tipo)
        }
    }
}
