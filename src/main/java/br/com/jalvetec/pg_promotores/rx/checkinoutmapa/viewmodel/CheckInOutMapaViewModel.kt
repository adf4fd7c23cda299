/*
 * Uploads pending check-in/out photos and then the full check-in/out record list to the server,
 * and reports the outcome to the UI as an EnvioCheckInOutCommand. enviaCheckInOut opens the SQLite
 * database and reads photo rows through Check_In_OutDAOHelper. It sends each photo in its own
 * multipart request through postFileUseCase. Only after every photo upload succeeds does it
 * serialize the rows to JSON for putEnviarCheckinOutBackground. Each exit path posts one command
 * through run and ends the coroutine, while the open database handle is kept in dbAberto so the
 * finally block can close it.
 */
package br.com.jalvetec.pg_promotores.rx.checkinoutmapa.viewmodel

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.Configuracao
import br.com.jalvetec.pg_promotores.regras.model.MensagemSincronizacaoDados
import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.usecase.PostFileUseCase
import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.usecase.PutEnviarCheckInOutUseCase
import br.com.jalvetec.pg_promotores.rx.checkinoutmapa.command.EnvioCheckInOutCommand
import br.com.jalvetec.pg_promotores.rx.client.SafeResponse
import br.com.jalvetec.pg_promotores.rx.client.safeRequest
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SupportImagem
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.Check_In_OutDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper

import com.google.gson.Gson

import java.io.File
import java.util.Locale

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The dispatcher decides where the work runs: by default the IO pool under a SupervisorJob, so one
 * failed job does not cancel the scope for later calls.
 */
class CheckInOutMapaViewModel(
    private val postFileUseCase: PostFileUseCase,
    private val putEnviarCheckinOutBackground: PutEnviarCheckInOutUseCase,
    private val context: Context,
    dispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
) : ViewModel() {

    private val mutableEnvioCheckInOutCommand = MutableLiveData<EnvioCheckInOutCommand>()
    /**
     * Read-only view for observers; values arrive through postValue, so they are delivered on the
     * main thread even though the work runs on the dispatcher.
     */
    val envioCheckInOutCommand: LiveData<EnvioCheckInOutCommand> = mutableEnvioCheckInOutCommand

    /**
     * Each enviaCheckInOut call launches an independent job in this scope, so two calls run two
     * sends at the same time against the database.
     */
    private val coroutineScope = CoroutineScope(dispatcher)

    fun enviaCheckInOut() {
        coroutineScope.launch {
            // Declared outside the try so finally can see it; it stays null if openDB throws, and
            // then finally has nothing to close.
            var dbAberto: SQLiteDatabase? = null
            try {
                val databaseOpen: SQLiteDatabase = SqliteDataBaseHelper.openDB(context)
                dbAberto = databaseOpen
                val configuracaoDAOHelper = ConfiguracaoDAOHelper(databaseOpen)
                val checkInOutDAOHelper = Check_In_OutDAOHelper(databaseOpen)

                // A null result fails the !! and ends in the catch as ErroEnvio; an empty list
                // ends the send with ErroEnvio before any network call.
                val listCheckInOut = checkInOutDAOHelper.selectFoto()!!

                if (listCheckInOut.isEmpty()) {
                    run(envio = EnvioCheckInOutCommand.ErroEnvio)
                    // Inside launch, this is the job's own scope, so cancel stops only this send;
                    // return@launch then leaves the block and finally still runs.
                    this.cancel()
                    return@launch
                }

                val configTamanhoFoto: Configuracao? =
                    configuracaoDAOHelper.select("TAMANHO_FOTO")
                // default photo size, replaced by the TAMANHO_FOTO setting ("WIDTHxHEIGHT")
                var size: Array<String> = arrayOf("640", "480")
                if (configTamanhoFoto != null) {
                    // For example "800X600" is lowercased and split into ["800", "600"]; a value
                    // without an x leaves one element, so size[1] throws when the first photo is
                    // built and the send ends as ErroEnvio.
                    size = configTamanhoFoto.descricao!!.lowercase(Locale.getDefault()).split("x")
                        .toTypedArray()
                }

                listCheckInOut.forEach {
                    // Rows with a null or empty photo path are skipped without error.
                    if (!it.foto.isNullOrEmpty()) {
                        val file = File(it.foto)
                        // A path that does not point to a regular file stops the whole send, even
                        // if earlier photos were already uploaded.
                        if (file.isFile) {
                            val formBuilderSend = MultipartBody.Builder()
                            formBuilderSend.setType(MultipartBody.FORM)
                            formBuilderSend.addFormDataPart(
                                "codRoteiro",
                                "${it.codRoteiro}"
                            )
                            // Stamps the request with the device's current time in the Numerico
                            // format, not the time the photo was taken.
                            formBuilderSend.addFormDataPart(
                                "data_celular",
                                FormataData.retornaDataFormat(FormataData.Numerico)
                            )

                            val filePath = file.absolutePath
                            val fileName = Util.retonarNomeFoto(filePath)
                            // The file part carries the content that ajustOrientationFile returns
                            // for the configured width and height, typed with the MIME type that
                            // Util derives from the file.
                            formBuilderSend.addFormDataPart(
                                "files[]",
                                fileName,
                                RequestBody.create(
                                    MediaType.parse(Util.retornaMimeType(file, context)),
                                    SupportImagem.ajustOrientationFile(
                                        file,
                                        size[0].toInt(),
                                        size[1].toInt()
                                    )
                                )
                            )
                            // safeRequest wraps the call, so network failures arrive as
                            // SafeResponse.NetworkError or GenericError instead of being thrown.
                            val request = safeRequest {
                                postFileUseCase(formBuilderSend.build())
                            }
                            // Photos go out one request at a time in list order, and any failure
                            // stops the loop, so rows after it are not tried in this call.
                            when (request) {
                                is SafeResponse.Success -> {
                                    if (request.value.mMensagem != null) {
                                        // Any status other than 1 is a refusal whose server
                                        // message is shown to the user; a null mensagem there
                                        // fails the !! and ends in the catch as ErroEnvio.
                                        if (request.value.mMensagem!!.status != 1) {
                                            val dados = MensagemSincronizacaoDados()
                                            dados.erro = true
                                            dados.mensagem = request.value.mMensagem!!.mensagem!!
                                            run(
                                                envio = EnvioCheckInOutCommand.ErroMensagemEnvioFoto(
                                                    mensagemSincronizacaoDados = dados
                                                )
                                            )
                                            this.cancel()
                                            return@launch
                                        }
                                        // Marks this row's photo as sent right away, so photos
                                        // uploaded before a later failure stay marked.
                                        checkInOutDAOHelper.update_foto(it.id!!)
                                        Log.e("erro envio foto", request.value.mMensagem!!.mensagem ?: "")
                                    } else {
                                        // A Success reply without mMensagem is treated the same as
                                        // a failed upload.
                                        run(envio = EnvioCheckInOutCommand.ErroEnvioFoto)
                                        this.cancel()
                                        return@launch
                                    }
                                }
                                is SafeResponse.GenericError -> {
                                    run(envio = EnvioCheckInOutCommand.ErroEnvioFoto)
                                    this.cancel()
                                    return@launch
                                }
                                is SafeResponse.NetworkError -> {
                                    run(envio = EnvioCheckInOutCommand.ErroEnvioFoto)
                                    this.cancel()
                                    return@launch
                                }
                            }
                        } else {
                            // The stored path exists in the row but is not a file, so the user
                            // gets the msg_erro_anexo_enviar resource text instead of a server
                            // message.
                            val dados = MensagemSincronizacaoDados()
                            dados.erro = true
                            dados.mensagem =
                                context.resources.getString(R.string.msg_erro_anexo_enviar)
                            run(
                                envio = EnvioCheckInOutCommand.ErroMensagemEnvioFoto(
                                    mensagemSincronizacaoDados = dados
                                )
                            )
                            this.cancel()
                            return@launch
                        }
                    }
                }

                // Reads with select rather than selectFoto after the photo updates, so the payload
                // is built from that query's rows, including the state update_foto just wrote.
                val listCheckInOutAtualizado = checkInOutDAOHelper.select()!!
                val gson = Gson()
                // Gson serializes the row objects by field name, so renaming a field in the row
                // class changes the JSON the server receives.
                val jsonCheckInOut = gson.toJson(listCheckInOutAtualizado)

                val requestBuilder = safeRequest {
                    putEnviarCheckinOutBackground(jsonCheckInOut)
                }
                when (requestBuilder) {
                    is SafeResponse.Success -> {
                        if (requestBuilder.value.mMensagem != null) {
                            // Status 1 is the only accepted reply; any other status shows the
                            // server's own message, and a null message there fails the !! into the
                            // catch.
                            when (requestBuilder.value.mMensagem!!.status) {
                                1 -> {
                                    // Rows are written back through update only after the server
                                    // has accepted the whole batch.
                                    listCheckInOutAtualizado.forEach {
                                        checkInOutDAOHelper.update(checkInOut = it)
                                    }

                                    // Closed before success is posted; clearing dbAberto keeps
                                    // finally from closing the same handle a second time.
                                    SqliteDataBaseHelper.closeDB(db = databaseOpen)
                                    dbAberto = null
                                    run(envio = EnvioCheckInOutCommand.SucessoEnvio)
                                    return@launch
                                }
                                else -> {
                                    val dados = MensagemSincronizacaoDados()
                                    dados.erro = true
                                    dados.mensagem = requestBuilder.value.mMensagem!!.mensagem!!
                                    run(
                                        envio = EnvioCheckInOutCommand.ErroMensagemEnvio(
                                            mensagemSincronizacaoDados = dados
                                        )
                                    )
                                    this.cancel()
                                    return@launch
                                }
                            }
                        } else {
                            // A null message, a network error and a generic error all show this
                            // same fixed retry text.
                            val dados = MensagemSincronizacaoDados()
                            dados.erro = true
                            dados.mensagem = "Nao foi possivel enviar os dados, tente novamente"
                            run(
                                envio = EnvioCheckInOutCommand.ErroMensagemEnvio(
                                    mensagemSincronizacaoDados = dados
                                )
                            )
                            this.cancel()
                            return@launch
                        }
                    }
                    is SafeResponse.NetworkError -> {
                        val dados = MensagemSincronizacaoDados()
                        dados.erro = true
                        dados.mensagem = "Nao foi possivel enviar os dados, tente novamente"
                        run(
                            envio = EnvioCheckInOutCommand.ErroMensagemEnvio(
                                mensagemSincronizacaoDados = dados
                            )
                        )
                        this.cancel()
                        return@launch
                    }
                    is SafeResponse.GenericError -> {
                        val dados = MensagemSincronizacaoDados()
                        dados.erro = true
                        dados.mensagem = "Nao foi possivel enviar os dados, tente novamente"
                        run(
                            envio = EnvioCheckInOutCommand.ErroMensagemEnvio(
                                mensagemSincronizacaoDados = dados
                            )
                        )
                        this.cancel()
                        return@launch
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the database, the !! checks, size parsing or file handling all
                // land here, are logged through LogTrace and reported as the generic ErroEnvio.
                LogTrace.logCatch(context, context.javaClass, e, false)
                run(envio = EnvioCheckInOutCommand.ErroEnvio)
                this.cancel()
            } finally {
                // Runs on every exit, including the cancel-and-return paths, and closes the
                // database unless the success path already did.
                dbAberto?.let { SqliteDataBaseHelper.closeDB(db = it) }
            }
        }

    }

    /**
     * postValue is used because this runs on the dispatcher's thread; if several values are posted
     * before the main thread runs, observers see only the last one.
     */
    private fun run(envio: EnvioCheckInOutCommand) {
        mutableEnvioCheckInOutCommand.postValue(
            envio
        )
    }

}
