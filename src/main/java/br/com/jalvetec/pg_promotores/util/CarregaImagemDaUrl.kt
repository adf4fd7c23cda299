package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

/**
 * Carrega imagens em ImageViews e baixa arquivos de imagem. O texto recebido é o caminho de uma
 * foto do aparelho (as tiradas na coleta) ou a URL de uma imagem do servidor.
 */
object CarregaImagemDaUrl {

    private val executor = Executors.newFixedThreadPool(4)
    private val principal = Handler(Looper.getMainLooper())

    fun carregaImagen(context: Context, iv: ImageView, url: String) {
        carrega(context, iv, url)
    }

    fun carregaImagen2(context: Context, iv: ImageView, url: String) {
        carrega(context, iv, url)
    }

    fun carregaImagen_url(context: Context, iv: ImageView, url: String) {
        carrega(context, iv, url)
    }

    fun carregaImagen_url_3(context: Context, iv: ImageView, url: String) {
        carrega(context, iv, url)
    }

    /** The bytes of the file that url names when there is one, else of the URL. */
    private fun ler(url: String): ByteArray = File(url).takeIf { it.isFile }?.readBytes() ?: URL(url).readBytes()

    /**
     * Downloads url into destino on the calling thread (callers are already off the UI thread).
     * destino is written only after the whole download, so a failure leaves no partial file;
     * failures are logged.
     */
    fun retornaImagem_2(context: Context, url: String, destino: File) {
        try {
            val bytes = ler(url)
            destino.writeBytes(bytes)
        } catch (e: Exception) {
            LogTrace.logCatch(context, javaClass, e, false)
        }
    }

    /**
     * Downloads on a background thread and sets the bitmap on the UI thread. The view keeps its
     * image when the download fails or the content is not an image.
     */
    private fun carrega(context: Context, iv: ImageView, url: String) {
        executor.execute {
            try {
                val bytes = ler(url)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bitmap != null) {
                    principal.post { iv.setImageBitmap(bitmap) }
                }
            } catch (e: Exception) {
                LogTrace.logCatch(context, javaClass, e, false)
            }
        }
    }
}
