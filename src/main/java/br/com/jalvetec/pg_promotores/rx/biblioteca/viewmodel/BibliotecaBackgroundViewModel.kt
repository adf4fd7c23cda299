package br.com.jalvetec.pg_promotores.rx.biblioteca.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.DownloadArquivo
import br.com.jalvetec.pg_promotores.rx.biblioteca.command.BibliotecaCommand
import br.com.jalvetec.pg_promotores.rx.biblioteca.command.BibliotecaLoadingCommand
import br.com.jalvetec.pg_promotores.rx.biblioteca.command.ErrorBibliotecaCommand
import br.com.jalvetec.pg_promotores.rx.biblioteca.command.ErrorNetWorkBibliotecaCommand
import br.com.jalvetec.pg_promotores.rx.biblioteca.usecases.BibliotecaUseCase
import br.com.jalvetec.pg_promotores.rx.client.SafeResponse
import br.com.jalvetec.pg_promotores.rx.client.safeRequest
import br.com.jalvetec.pg_promotores.util.LogTrace
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

/**
 * This is the number of bytes copied per read. It is also the most that each progress update can
 * advance.
 */
private const val TAMANHO_BUFFER_DOWNLOAD = 4096

/**
 * Utilizado para baixar um arquivo da biblioteca.
 *
 * @property bibliotecaUseCase Casos de uso.
 * @property context Contexto.
 * @property dispatcher Dispatcher da coroutine.
 */
class BibliotecaBackgroundViewModel(
    private val bibliotecaUseCase: BibliotecaUseCase,
    private val context: Context,
    dispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
) : ViewModel() {

    /**
     * The default SupervisorJob keeps one failed download from cancelling the other downloads
     * launched in this scope.
     */
    private var coroutineScope: CoroutineScope = CoroutineScope(dispatcher)

    private val mutableBibliotecaCommand = MutableLiveData<BibliotecaCommand>()
    val bibliotecaCommand: LiveData<BibliotecaCommand> = mutableBibliotecaCommand

    private val mutableBibliotecaLoadingCommand = MutableLiveData<BibliotecaLoadingCommand>()
    val bibliotecaLoadingCommand: LiveData<BibliotecaLoadingCommand> = mutableBibliotecaLoadingCommand

    private val mutableErroCommand = MutableLiveData<ErrorBibliotecaCommand>()
    val errorCommand: LiveData<ErrorBibliotecaCommand> = mutableErroCommand

    private val mutableErrorNetworkCommand = MutableLiveData<ErrorNetWorkBibliotecaCommand>()
    val validateErrorNetworkCommand: LiveData<ErrorNetWorkBibliotecaCommand> = mutableErrorNetworkCommand

    /**
     * Baixar arquivo da biblioteca.
     *
     * @param arquivo Nome do arquivo.
     * @param position Posição do arquivo.
     */
    fun loadFile(arquivo: String, position: Int) {
        this.coroutineScope.launch {
            try {
                // Progress 0 is published before the request so the item shows loading at once.
                run(BibliotecaLoadingCommand.Loading(initLoading(position)))
                val response = safeRequest { bibliotecaUseCase(arquivo) }
                if (response is SafeResponse.Success) {
                    writeFile(response.value as ResponseBody, arquivo, position)
                } else {
                    // Analise de erro.
                    when (response) {
                        is SafeResponse.NetworkError -> {
                            run(ErrorNetWorkBibliotecaCommand(position))
                        }
                        else -> {
                            run(ErrorBibliotecaCommand(position))
                        }
                    }
                }
                // This cancels only the coroutine launched here, not coroutineScope, so later
                // loadFile calls still run.
                cancel()
            } catch (ex: Exception) {
                LogTrace.logCatch(context, context.javaClass, ex, false)
                run(ErrorBibliotecaCommand(position))
            }
        }
    }

    /**
     * Copiar arquivo para o telefone.
     *
     * @param body Arquivo em binário.
     * @param arquivo Nome do arquivo.
     * @param posicao Posição do arquivo.
     */
    private suspend fun writeFile(body: ResponseBody, arquivo: String, posicao: Int) {

        // contentLength() is -1 when the size is unknown, so unknown and empty bodies are both
        // rejected. This also keeps fileSize above zero for the percentage division below.
        if (body.contentLength() <= 0) {
            body.close()
            val erroDownload = context.getString(R.string.biblioteca_download_arquivo_biblioteca_erro).replace("_ARQUIVO", arquivo)
            run(BibliotecaCommand.Error(erroDownload, posicao))
            return
        }

        val destinationFile = resolverDestino(context.getExternalFilesDir(null), arquivo)
        if (destinationFile == null) {
            body.close()
            val erroDownload = context.getString(R.string.biblioteca_download_arquivo_biblioteca_erro).replace("_ARQUIVO", arquivo)
            run(BibliotecaCommand.Error(erroDownload, posicao))
            return
        }
        Log.e("LOOP_INFINITO", "PASSANDO")
        val oldTime = System.currentTimeMillis()

        var total: Long = 0
        val data = ByteArray(TAMANHO_BUFFER_DOWNLOAD)
        val fileSize = body.contentLength()
        val inputStream = body.byteStream()
        // An existing file with the same name is overwritten.
        val outputStream = try {
            destinationFile.outputStream()
        } catch (ex: Exception) {
            body.close()
            throw ex
        }
        try {
            while (true) {
                val read = inputStream.read(data)
                if (read == -1) {
                    break
                }
                total += read.toLong()
                // This is the whole file size in MiB, truncated. For example, 5,500,000 bytes
                // gives 5.
                val inSampleSize = (fileSize / 1024.0.pow(2.0)).toInt()
                // The bytes read so far are converted to MiB and rounded. For example, 1,572,864
                // bytes is 1.5, which rounds to 2.
                val currentProgress = (total / 1024.0.pow(2.0)).roundToLong().toDouble()
                // This is an integer percentage held in Long before narrowing. For example,
                // 2,750,000 of 5,500,000 gives 50.
                val currentByte = (total * 100 / fileSize).toInt()
                val elapsedTime = System.currentTimeMillis() - oldTime
                val background = DownloadArquivo()
                background.totalFileSize = inSampleSize
                background.onSuccess = true
                background.posicao = posicao
                // Progresso só é publicado após os primeiros 100 ms.
                if (elapsedTime > 100) {
                    background.currentFileSize = currentProgress.toInt()
                    background.progress = currentByte
                    // postValue from this background thread keeps only the latest pending value,
                    // so observers may skip intermediate progress updates.
                    run(BibliotecaLoadingCommand.Loading(background))
                }
                outputStream.write(data, 0, read)
            }
            outputStream.flush()
            // Completion is reported only after the stream ends without an IOException.
            onDownloadComplete(posicao)
        } catch (ex: IOException) {
            val erroDownload = context.getString(R.string.biblioteca_download_arquivo_biblioteca_erro).replace("_ARQUIVO", arquivo)
            onDownloadFailed(RuntimeException(erroDownload), posicao)
        } finally {
            inputStream.close()
            outputStream.close()
        }
    }

    /**
     * Resolve o arquivo de destino dentro da pasta base.
     *
     * @param base Pasta base.
     * @param arquivo Nome do arquivo.
     * @return Retorna o arquivo ou null se ficar fora da pasta base.
     */
    private fun resolverDestino(base: File?, arquivo: String): File? {
        // Canonical paths resolve ".." and links first, so a name like "../x" lands outside the
        // base and yields null.
        val destino = File(base, arquivo)
        // When there is no external storage, the destination is relative and is checked against
        // the canonical current directory.
        val raiz = (base ?: File("")).canonicalFile.path
        val canonico = destino.canonicalFile.path
        // The separator is appended so that a sibling such as "files2" cannot pass a prefix check
        // against "files". A name resolving to the base itself, such as "." or "", also fails and
        // returns null.
        val prefixo = if (raiz.endsWith(File.separator)) raiz else raiz + File.separator
        return if (canonico.startsWith(prefixo)) destino else null
    }

    /**
     * Download completo.
     *
     * @param posicao Posição do arquivo.
     */
    private fun onDownloadComplete(posicao: Int?) {
        val background = DownloadArquivo()
        background.progress = 100
        background.onSuccess = true
        background.posicao = posicao
        run(BibliotecaCommand.Success(background))
    }

    /**
     * Download falhou.
     *
     * @param e Exception.
     * @param posicao Posição do arquivo.
     */
    private fun onDownloadFailed(e: Exception, posicao: Int?) {
        val background = DownloadArquivo()
        background.onSuccess = false
        background.progress = 0
        background.msgError = e.message
        background.posicao = posicao
        // A failure is also posted as BibliotecaCommand.Success, so observers must check onSuccess
        // and msgError.
        this.run(BibliotecaCommand.Success(background))
    }

    /**
     * Define dados padrões.
     *
     * @param posicao Posição do arquivo.
     * @return Retorna as propriedades.
     */
    private fun initLoading(posicao: Int?): DownloadArquivo {
        val background = DownloadArquivo()
        background.onSuccess = true
        background.progress = 0
        background.msgError = ""
        background.posicao = posicao
        return background
    }

    /**
     * Envelopar o comando enviado para a view.
     *
     * @param command Comando de fazer o download.
     */
    private fun run(command: BibliotecaCommand) {
        this.mutableBibliotecaCommand.postValue(command)
    }

    /**
     * Envelopar o comando enviado para a view.
     *
     * @param command Carregando o arquivo.
     */
    private fun run(command: BibliotecaLoadingCommand) {
        mutableBibliotecaLoadingCommand.postValue(command)
    }

    /**
     * Envelopar o comando enviado para a view.
     *
     * @param command Comando de erro de rede.
     */
    private fun run(command: ErrorNetWorkBibliotecaCommand) {
        this.mutableErrorNetworkCommand.postValue(command)
    }

    /**
     * Envelopar o comando enviado para a view.
     *
     * @param command Comando de erro arquivo biblioteca.
     */
    private fun run(command: ErrorBibliotecaCommand) {
        this.mutableErroCommand.postValue(command)
    }
}
