/*
 * Downloads a new APK of the app on the IntentService worker thread, saves it under app-specific
 * external storage, and reports progress both through a single notification (id 0) and through
 * local broadcasts to ActivityDownload.MESSAGE_PROGRESS. Control runs from onHandleIntent, which
 * builds the notification, to init_download, which makes a blocking request, then to
 * escrever_arquivo, which streams the body to disk in 4096-byte chunks with throttled progress
 * updates. It ends in either onDownloadComplete or onDownloadFailed. The notification fields must
 * be set in onHandleIntent before any other method runs, because every later method dereferences
 * them with !!.
 */
package br.com.jalvetec.pg_promotores.download.servico

import android.app.IntentService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.download.ActivityDownload
import br.com.jalvetec.pg_promotores.regras.model.DownloadArquivo
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.pow
import okhttp3.ResponseBody

/**
 * IntentService handles each start intent in turn on one worker thread named "Nova versão", so the
 * blocking network and file work here stays off the main thread.
 */
class DownloadNovaVersao : IntentService("Nova versão") {

    /**
     * Both are reassigned on every chunk written and read by onDownloadComplete; with a zero-byte
     * body the loop never runs and the completion broadcast carries null for both.
     */
    private var uri: Uri? = null
    private var mimeType: String? = null

    /**
     * Set in onHandleIntent and shared by the progress, completion and failure paths so they all
     * update the same notification.
     */
    private var notificationManager: NotificationManager? = null
    private var notificationBuilder: NotificationCompat.Builder? = null

    override fun onHandleIntent(intent: Intent?) {

        // Exceptions while building the first notification are dropped without a log;
        // init_download catches and reports its own failures.
        try {

            //Inicia a notification
            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The "_PROJETO" placeholder in the title and text resources is replaced with the app
            // name, the same pattern used for every user-facing string below.
            notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_download_preto)
                .setContentTitle(
                    resources.getString(R.string.download_title).replace(
                        "_PROJETO",
                        resources.getString(R.string.app_name)
                    )
                )
                .setContentText(
                    resources.getString(R.string.download).replace(
                        "_PROJETO",
                        resources.getString(R.string.app_name)
                    )
                )
                .setAutoCancel(true)

            // Id 0 is reused by every later notify and cancel call, so the service only ever shows
            // one notification.
            notificationManager!!.notify(0, notificationBuilder!!.build())

            init_download()

        } catch (e: Exception) {
        }
    }

    private fun init_download() {

        try {

            //Inicia a conexão de download
            val downloadService =
                Conexao(this).download(
                    EndPoint.url_download_nova_versao,
                    resources.getString(R.string.nome_apk_download)
                )
            // execute() blocks until the response arrives; body() is null for an unsuccessful
            // response, so the !! below throws and the catch reports it as a failed download.
            val call = downloadService.execute()

            //Inicia a gravação do arquivo
            escrever_arquivo(call.body()!!)

        } catch (e: Exception) {
            // Falls back to toString() because an exception message may be null.
            Log.e("ERRO_DOWNLOAD", e.message ?: e.toString())
            onDownloadFailed(
                RuntimeException(
                    resources.getString(R.string.download_erro).replace(
                        "_PROJETO",
                        resources.getString(R.string.app_name)
                    )
                )
            )
        }

    }

    private fun escrever_arquivo(body: ResponseBody): Boolean {

        try {

            // FileOutputStream below overwrites any earlier file with the same resource-defined
            // name.
            val arquivoNovaVersao = File(
                getExternalFilesDir(null),
                resources.getString(R.string.nome_apk_download)
            )

            val inicio = System.currentTimeMillis()

            val file_size_bytes: Long = 4096
            val fileReader = ByteArray(file_size_bytes.toInt())

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            // Counts 500 ms slots; a progress update is sent when elapsed time passes timing*500,
            // then the slot advances by one.
            var timing = 1
            try {

                // contentLength() is -1 when the size is unknown; progress is then forced to 0 and
                // totalFileSize truncates to 0.
                val fileSize: Long = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(arquivoNovaVersao)

                while (true) {
                    val read = inputStream.read(fileReader)

                    if (read == -1) {
                        break
                    }

                    fileSizeDownloaded += read.toLong()
                    // Sizes are in MB, total truncated and current rounded: for 5,242,880 bytes
                    // total and 2,621,440 downloaded, total is 5, current rounds 2.5 to 3, and
                    // progress is 100*2,621,440/5,242,880 = 50.
                    val totalFileSize = (fileSize / 1024.0.pow(2.0)).toInt()
                    val currentFileSize = Math.round(fileSizeDownloaded / 1024.0.pow(2.0)).toDouble()

                    val progress = if (fileSize > 0) (100 * fileSizeDownloaded / fileSize).toInt() else 0

                    //Atualiza a barra que para o download
                    val fim = System.currentTimeMillis() - inicio

                    // Built on every chunk but only broadcast when the time check below passes.
                    val download = DownloadArquivo()
                    download.totalFileSize = totalFileSize
                    download.currentFileSize = currentFileSize.toInt()
                    download.progress = progress
                    download.onSuccess = true
                    download.posicao = 0

                    // Retorna o uri e mimetype para o contexto atual.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(
                            this,
                            "br.com.jalvetec.pg_promotores.provider", arquivoNovaVersao
                        )
                    } else {
                        uri = Uri.fromFile(arquivoNovaVersao)
                    }

                    mimeType = Util.retornaMimeType(arquivoNovaVersao, this)

                    // Slots catch up after a slow chunk: at 1,700 ms with timing 1 an update is
                    // sent, and the next chunks at 1,710 and 1,720 ms also pass (above 1,000 and
                    // 1,500) until timing reaches 4.
                    if (fim > timing * 500) {
                        sendNotification(download)
                        timing++
                    }

                    //Grava o arquivo de download no outputStream
                    outputStream.write(fileReader, 0, read)

                }

                //finaliza gravacao do arquivo
                onDownloadComplete(0)
                outputStream.flush()

                return true
            } catch (e: IOException) {

                Log.e("ERRO_DOWNLOAD", e.message!!)

                // A read or write error sends the failure broadcast; the finally block still
                // closes both streams.
                onDownloadFailed(
                    RuntimeException(
                        resources.getString(R.string.download_erro).replace(
                            "_PROJETO",
                            resources.getString(R.string.app_name)
                        )
                    )
                )

                return false
            } finally {

                //Fecha o file System
                inputStream?.close()
                // An IOException from these close calls leaves the inner try and reaches the outer
                // catch, replacing an already returned true with a failure report and false.
                outputStream?.close()
            }

        } catch (e: IOException) {

            Log.e("ERRO_DOWNLOAD", e.message!!)

            onDownloadFailed(
                RuntimeException(
                    resources.getString(R.string.download_erro).replace(
                        "_PROJETO",
                        resources.getString(R.string.app_name)
                    )
                )
            )

            return false
        }

    }

    /**
     * Sends the broadcast first, then redraws the notification with a 0-100 bar and the current
     * and total MB filled into the format resource.
     */
    private fun sendNotification(download: DownloadArquivo) {
        sendIntent(download)
        notificationBuilder!!.setProgress(100, download.progress, false)
        notificationBuilder!!.setContentText(
            String.format(
                resources.getString(R.string.download_notificacao),
                download.currentFileSize,
                download.totalFileSize
            )
        )
        notificationManager!!.notify(0, notificationBuilder!!.build())
    }

    private fun sendIntent(download: DownloadArquivo) {
        // LocalBroadcastManager delivers only inside this process; the DownloadArquivo is attached
        // under the key "novaversao".
        val intent = Intent(ActivityDownload.MESSAGE_PROGRESS)
        intent.putExtra("novaversao", download)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Carries progress 100 plus the last uri and mimeType so the receiver can open the saved APK.
     */
    private fun onDownloadComplete(posicao: Int?) {
        val download = DownloadArquivo()
        download.progress = 100
        download.onSuccess = true
        download.posicao = posicao
        download.uriFile = uri
        download.mimeType = mimeType
        sendIntent(download)

        // Cancelling and then reposting id 0 replaces the progress notification with a final one;
        // setProgress(0, 0, false) removes the bar.
        notificationManager!!.cancel(0)

        notificationBuilder!!.setProgress(0, 0, false)
        notificationBuilder!!.setContentText(
            resources.getString(R.string.download_completo).replace(
                "_PROJETO",
                resources.getString(R.string.app_name)
            )
        )
        notificationManager!!.notify(0, notificationBuilder!!.build())

    }

    /**
     * The failure broadcast sets onSuccess to false and passes the exception message, which
     * callers here always build from the download_erro resource.
     */
    private fun onDownloadFailed(e: Exception) {
        val download = DownloadArquivo()
        download.onSuccess = false
        download.progress = 0
        download.msgError = e.message
        download.posicao = 0
        sendIntent(download)

        notificationManager!!.cancel(0)
        notificationBuilder!!.setProgress(0, 0, false)
        notificationBuilder!!.setContentText(
            resources.getString(R.string.download_erro).replace(
                "_PROJETO",
                resources.getString(R.string.app_name)
            )
        )
        notificationManager!!.notify(0, notificationBuilder!!.build())
    }

}
