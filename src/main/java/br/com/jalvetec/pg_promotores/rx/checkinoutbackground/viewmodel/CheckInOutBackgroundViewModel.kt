/*
 * Uploads pending check-in/out photos and then check-in/out records from the local SQLite database
 * to the server in one background coroutine. enviaCheckInOut reads photo rows through
 * Check_In_OutDAOHelper, resizes each file to the TAMANHO_FOTO setting and posts it through
 * PostFileUseCase, marking the row with update_foto after a status-1 reply. It then serializes the
 * rows from select() with Gson, sends them through PutEnviarCheckInOutUseCase and calls update on
 * each after a status-1 reply. Both DAO helpers share one database handle, which is closed in a
 * finally block.
 */
package br.com.jalvetec.pg_promotores.rx.checkinoutbackground.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.Configuracao
import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.usecase.PostFileUseCase
import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.usecase.PutEnviarCheckInOutUseCase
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

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CheckInOutBackgroundViewModel(
    private val postFileUseCase: PostFileUseCase,
    private val putEnviarCheckinOutBackground: PutEnviarCheckInOutUseCase,
    private val context: Context,
    dispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
) : ViewModel() {

    /**
     * Built from the constructor's context, so by default work runs on IO under a SupervisorJob;
     * it is separate from viewModelScope, and nothing here cancels it.
     */
    private var coroutineScope: CoroutineScope = CoroutineScope(dispatcher)

    /**
     * Returns immediately; each call launches an independent coroutine that does the whole upload.
     */
    fun enviaCheckInOut() {
        coroutineScope.launch {
            try {
                Log.e("CHECKINOUT PENDENTES", "INICIOU")
                // Opened outside the inner try, so a failure to open skips closeDB and goes
                // straight to the outer catch.
                val database = SqliteDataBaseHelper.openDB(context)
                try {
                val configServiceImpl = ConfiguracaoDAOHelper(database)
                val check_in_outDAOHelper = Check_In_OutDAOHelper(database)

                // With no photo rows the coroutine returns here and skips the JSON send below as
                // well; the finally still closes the database.
                val listCheckInOutFoto = check_in_outDAOHelper.selectFoto()!!
                if (listCheckInOutFoto.isEmpty()) {
                    return@launch
                }

                var tamanhoImagem = arrayOf("640", "480")
                val configuracao: Configuracao? = configServiceImpl.select("TAMANHO_FOTO")
                if (configuracao != null) {
                    // A descricao of "1024X768" becomes ["1024", "768"] after lowercasing and
                    // splitting on x. Indexes 0 and 1 are parsed with toInt later, so a value with
                    // no x or with non-numeric parts throws and ends the run in the outer catch.
                    tamanhoImagem = configuracao.descricao!!.toLowerCase().split("x").toTypedArray()
                }

                for (checkInOut in listCheckInOutFoto) {
                    // Rows with no path are skipped silently, and rows whose path is not an
                    // existing file are only logged; update_foto is not called in either case.
                    if (checkInOut.foto != null && checkInOut.foto!!.isNotEmpty()) {
                        val arquivoFoto = File(checkInOut.foto)
                        if (arquivoFoto.isFile) {
                            val dataBuilderFiles = MultipartBody.Builder()
                            dataBuilderFiles.setType(MultipartBody.FORM)
                            dataBuilderFiles.addFormDataPart(
                                "codRoteiro",
                                checkInOut.codRoteiro.toString()
                            )
                            dataBuilderFiles.addFormDataPart(
                                "data_celular",
                                FormataData.retornaDataFormat(FormataData.Numerico)
                            )

                            val img = Util.retonarNomeFoto(arquivoFoto.absolutePath)
                            val typeImage = MediaType.parse(
                                Util.retornaMimeType(arquivoFoto, context)
                            )
                            // The bytes sent come from SupportImagem.ajustOrientationFile at the
                            // configured width and height, not from the raw file.
                            dataBuilderFiles.addFormDataPart(
                                "files[]",
                                img,
                                RequestBody.create(
                                    typeImage,
                                    SupportImagem.ajustOrientationFile(
                                        arquivoFoto,
                                        tamanhoImagem.get(0).toInt(),
                                        tamanhoImagem.get(1).toInt()
                                    )
                                )
                            )

                            val response = safeRequest {
                                postFileUseCase.invoke(dataBuilderFiles.build())
                            }

                            // Responses other than SafeResponse.Success fall into the empty else
                            // branch, so the row is left unmarked and the loop moves on.
                            when (response) {
                                is SafeResponse.Success -> {
                                    response.value.mMensagem?.let {
                                        // Only status 1 marks the photo as sent. Any other status
                                        // logs the server message, and a null mMensagem does
                                        // nothing.
                                        if (it.status != null && it.status == 1) {
                                            check_in_outDAOHelper.update_foto(checkInOut.id!!)
                                            Log.e("CHECKOUT", "ENVIOU FOTO COM SUCESSO")
                                        } else {
                                            Log.e("CHECKOUT", it.mensagem!!)
                                        }
                                    }
                                }

                                else -> {}
                            }

                        } else {
                            Log.e(
                                "CHECKOUT",
                                context.getResources().getString(R.string.msg_erro_anexo_enviar)
                            )
                        }
                    }
                }

                // Every row from select() is sent as one Gson JSON array, whether or not the
                // photos above were accepted.
                val lCheckInOut = check_in_outDAOHelper.select()!!
                val entityJson =
                    Gson().toJson(lCheckInOut)

                val response = safeRequest {
                    putEnviarCheckinOutBackground.invoke(entityJson)
                }

                when (response) {
                    is SafeResponse.Success -> {
                        response.value.mMensagem?.let {
                            if (it.status != null && it.status == 1) {
                                // Only the rows in the list that was sent are updated, and only
                                // after a status-1 reply.
                                for (checkInOut in lCheckInOut) {
                                    check_in_outDAOHelper.update(checkInOut)
                                }
                                Log.e("CHECKOUT", "ENVIOU CHECKOUT COM SUCESSO")
                            } else {
                                Log.e("CHECKOUT", it.mensagem!!)
                            }
                        }
                    }

                    else -> {}
                }
                } finally {
                    // Runs on every exit from the inner block, including the early return and
                    // thrown exceptions, so the handle is released before the outer catch logs
                    // anything.
                    SqliteDataBaseHelper.closeDB(database)
                }

            } catch (e: Exception) {
                // Logs any exception thrown between opening the database and finishing the
                // uploads; the coroutine then ends without rethrowing.
                LogTrace.logCatch(context, context.javaClass, e, false)
            }
        }
    }

}
