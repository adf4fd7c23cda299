/*
 * Downloads a named file and reports its progress as local broadcasts on the
 * ActivityBiblioteca.MESSAGE_PROGRESS action. An incoming intent supplies the file name and a
 * position. The service broadcasts a zero-progress record, fetches the body synchronously through
 * Conexao, then hands it to an AsyncTask that streams it into the app's external files directory.
 * Every report is a new DownloadArquivo tagged with that position. Completion sends progress 100,
 * and failures send onSuccess false with a string-resource message whose "_ARQUIVO" placeholder is
 * replaced by the file name.
 */
package br.com.jalvetec.pg_promotores.principal.biblioteca.servico_download

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.Intent
import android.os.AsyncTask

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.biblioteca.ActivityBiblioteca
import br.com.jalvetec.pg_promotores.regras.model.DownloadArquivo
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import okhttp3.ResponseBody

class DownloadArquivoBiblioteca : IntentService("download_file") {

    /**
     * A null intent or a missing "nomearquivo" extra makes a non-null assertion throw here,
     * outside init_download's catch, so no failure broadcast is sent; a missing "posicao" falls
     * back to 0.
     */
    override fun onHandleIntent(intent: Intent?) {
        val arquivo = intent!!.getStringExtra("nomearquivo")
        val id = intent.getIntExtra("posicao", 0)

        init_download(arquivo!!, id!!)
    }

    private fun init_download(arquivo:String, posicao:Int){
        try{

            var downloadArquivo = DownloadArquivo();
            downloadArquivo.totalFileSize = 0
            downloadArquivo.onSuccess = true
            downloadArquivo.posicao = posicao
            downloadArquivo.currentFileSize = 0
            downloadArquivo.progress = 0

            // This zero-sized record tells the receiver the download for this position has started
            // before any bytes arrive.
            sendNotification(downloadArquivo)

            // execute() runs the request synchronously on the service's worker thread; any
            // exception, including a null body at the next step, ends in the catch below as a
            // failure broadcast for this position.
            val response = Conexao(this).download(EndPoint.url_download_arquivo, arquivo!!).execute()

            val responseBody = response.body()

            escrever_arquivo(responseBody!!, arquivo!!, posicao!!)
        } catch (e: Exception) {
            val exception = resources.getString(R.string.biblioteca_download_arquivo_biblioteca_erro)
            val erro = exception.replace("_ARQUIVO", arquivo!!)
            onDownloadFailed(RuntimeException(erro), posicao!!)
        }
    }

    /**
     * Returns true as soon as the task is started, not when the file is written; the real outcome
     * reaches the receiver only through the task's broadcasts.
     */
    private fun escrever_arquivo(body: ResponseBody, arquivo:String, posicao: Int) : Boolean{
        try{

            @SuppressLint("StaticFieldLeak") val downloadFile =
            object : AsyncTask<Void, Void, Boolean>() {
                override fun doInBackground(vararg params: Void?): Boolean {

                    val fileSize = body.contentLength()

                    // A length of zero or below, including an unknown length, is rejected before
                    // the loop, which keeps the percentage calculation from dividing by zero.
                    if(fileSize <= 0){
                        val exception = getString(R.string.biblioteca_download_arquivo_biblioteca_erro)
                        val erro = exception.replace("_ARQUIVO", arquivo!!)
                        body.close()
                        onDownloadFailed(RuntimeException(erro), posicao!!)
                        return false
                    }

                    val dir = getExternalFilesDir(null)
                    // FileOutputStream truncates any existing file with this name, so a repeated
                    // download overwrites the earlier copy.
                    val file = File(dir, arquivo!!)

                    var inputStream: InputStream? = null
                    var outputStream: OutputStream? = null
                    var erro : Boolean = false
                    val startTime = System.currentTimeMillis()
                    var timeCount = 1

                    try{

                        val fileReader = ByteArray(4096)
                        val fileSize = body.contentLength()
                        var fileSizeDownloaded: Long = 0

                        inputStream = body.byteStream()
                        outputStream = FileOutputStream(file)

                        while(true){
                            val read = inputStream.read(fileReader)

                            if (read == -1){
                                break
                            }

                            fileSizeDownloaded += read

                            // Example: with 5,242,880 bytes in total and 1,572,864 read so far,
                            // totalFileSize is 5 (truncated), currentFileSize is round(1.5) = 2
                            // and progress is 30.
                            val totalFileSize: Int = (fileSize / Math.pow(1024.0, 2.0)).toInt()
                            val currentFileSize : Int = Math.round(fileSizeDownloaded / Math.pow(1024.0, 2.0)).toInt()
                            val progress : Int = (fileSizeDownloaded * 100 / fileSize).toInt()

                            val currentTime = System.currentTimeMillis() - startTime

                            val downloadArquivo = DownloadArquivo()
                            downloadArquivo.totalFileSize = totalFileSize
                            downloadArquivo.onSuccess = true
                            downloadArquivo.posicao = posicao

                            // progress is broadcast at most once every 500 ms
                            if (currentTime > 500 * timeCount) {
                                downloadArquivo.currentFileSize = currentFileSize
                                downloadArquivo!!.progress = progress
                                sendNotification(downloadArquivo)
                                timeCount++
                            }

                            // The chunk is written after its progress is reported, so a broadcast
                            // can run one chunk ahead of what is on disk.
                            outputStream.write(fileReader, 0, read)
                        }

                        // Completion is broadcast before flush and close, and erro set to true is
                        // the task's success value despite its name.
                        onDownloadComplete(posicao!!)
                        outputStream.flush()
                        erro = true

                    } catch (e: IOException){
                        // Only an IOException is caught here, and a partially written file stays
                        // in place.
                        val exception = getString(R.string.biblioteca_download_arquivo_biblioteca_erro)
                        val erro = exception.replace("_ARQUIVO", arquivo!!)
                        onDownloadFailed(RuntimeException(erro), posicao!!)
                    } finally {

                        // The finally block closes both streams whether the loop finished or
                        // failed.
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }

                    return erro!!
                }
            }.execute()

        } catch (e: IOException){
            val exception = resources.getString(R.string.biblioteca_download_arquivo_biblioteca_erro)
            val erro = exception.replace("_ARQUIVO", arquivo!!)
            onDownloadFailed(RuntimeException(erro), posicao!!)
            return false
        }

        return true
    }


    private fun sendNotification(downloadArquivo: DownloadArquivo){
        sendIntent(downloadArquivo)
    }

    private fun sendIntent(downloadArquivo: DownloadArquivo) {
        // The record travels under the extra key "downloadarquivo", and only receivers registered
        // in this app with LocalBroadcastManager get it.
        val intent = Intent(ActivityBiblioteca.MESSAGE_PROGRESS);
        intent.putExtra("downloadarquivo", downloadArquivo)
        LocalBroadcastManager.getInstance(this@DownloadArquivoBiblioteca).sendBroadcast(intent);
    }

    private fun onDownloadComplete(posicao: Int?){
        val download = DownloadArquivo()
        download.progress = 100
        download.onSuccess = true
        download.posicao = posicao

        sendIntent(download)
    }

    /**
     * A failure record carries progress 0 and the message, so the receiver can reset the item at
     * this position.
     */
    private fun onDownloadFailed(e: Exception, posicao: Int?){
        val download = DownloadArquivo()
        download.onSuccess = false
        download.progress = 0
        download.msgError = e.message
        download.posicao = posicao

        sendIntent(download)
    }
}
