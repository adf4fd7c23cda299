/*
 * Uploads the current survey's pending photos one at a time as multipart forms, then sends the
 * survey's stored JSON, and reports progress and errors through two LiveData streams. enviar reads
 * photo rows from SQLite, builds one form per file and hands it to enviaFoto. enviaFoto posts the
 * form, counts failures in qtdArquivosErro and calls enviaPesquisa once the last file succeeds.
 * When there are no pending photos, enviar goes straight to enviaPesquisa. All network work runs
 * in the coroutine scope built from the injected dispatcher.
 */
package br.com.jalvetec.pg_promotores.rx.enviardados.viewmodel

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.EnvioFotos
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.rx.client.SafeResponse
import br.com.jalvetec.pg_promotores.rx.client.safeRequest
import br.com.jalvetec.pg_promotores.rx.enviardados.command.EnvioArquivoCommand
import br.com.jalvetec.pg_promotores.rx.enviardados.command.EnvioPesquisaCommand
import br.com.jalvetec.pg_promotores.rx.enviardados.usecase.PostFileUseCase
import br.com.jalvetec.pg_promotores.rx.enviardados.usecase.PutEnviarDadosUseCase
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EnvioFotoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.PesquisaJsonDAOHelper

import com.google.gson.Gson

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The default dispatcher pairs IO threads with a SupervisorJob, so one launched send that fails or
 * cancels itself does not cancel the other coroutines in the scope.
 */
class EnviarDadosViewModel(
    private val putEnviarDadosUseCase: PutEnviarDadosUseCase,
    private val postFileUseCase: PostFileUseCase,
    private val context: Context,
    private val db: SQLiteDatabase,
    dispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob(),
) : ViewModel() {

    /**
     * Photo progress and photo errors are posted here, and survey status goes to the separate
     * stream below, so observers can react to each phase on its own.
     */
    private val mutableEnvioArquivoCommand = MutableLiveData<EnvioArquivoCommand>()
    val envioArquivoCommand: LiveData<EnvioArquivoCommand> = mutableEnvioArquivoCommand

    private val mutableEnvioPesquisaCommand = MutableLiveData<EnvioPesquisaCommand>()
    val envioPesquisaCommand: LiveData<EnvioPesquisaCommand> = mutableEnvioPesquisaCommand

    private var coroutineScope: CoroutineScope = CoroutineScope(dispatcher)

    /**
     * Both are loaded once, when the view model is constructed. The !! makes construction throw if
     * either retornar call returns null.
     */
    val login:Login = Login().retornar(context)!!
    val pesquisa:Pesquisa = Pesquisa().retornar(context)!!

    /**
     * Counts the uploads that failed in the current send. enviar resets it, so a failure only stops
     * the batch it happened in.
     */
    private var qtdArquivosErro:Int = 0

    fun enviar(){
        qtdArquivosErro = 0
        coroutineScope.launch {
            try {
                val mEnvioFotoDAOHelper = EnvioFotoDAOHelper(db)
                // A null or empty result means there is nothing to upload, so the survey is sent
                // at once and the loop is skipped.
                val listaFotos : ArrayList<EnvioFotos>? = mEnvioFotoDAOHelper.select(pesquisa.id!!,pesquisa.codRoteiro!!)
                if (listaFotos == null || listaFotos.isEmpty()){
                    enviaPesquisa()
                    return@launch
                }

                // The index is zero based, so it is passed on as numeroAtual + 1. For example,
                // with 3 photos enviaFoto receives (3,1), (3,2) and (3,3).
                for ((numeroAtual, fotos) in listaFotos.withIndex()){

                    val file = File(fotos.pathFoto!!)

                    // A missing file stops the whole batch before any later upload. The error text
                    // is the resource string with _DATA replaced by the indicator name, and the
                    // survey is not sent.
                    if (!file.isFile){
                        val msgErroFoto: String = context.getString(R.string.msg_erro_foto_envio_transmissao)
                        val msgErroFotoF = msgErroFoto.replace("_DATA", fotos.nomeIndicador.toString())
                        run(EnvioArquivoCommand.ErroArquivo(msgErroFotoF))
                        // cancel here acts on the coroutine started by this launch, not on the
                        // view model's scope, and break leaves the loop straight away.
                        cancel()
                        break
                    }

                    val builder = MultipartBody.Builder()
                    builder.setType(MultipartBody.FORM)
                    builder.addFormDataPart("codRoteiro",pesquisa.codRoteiro.toString())
                    builder.addFormDataPart("data_celular",FormataData.retornaDataFormat(FormataData.Numerico))
                    val nomeFoto = Util.retonarNomeFoto(file.getAbsolutePath())
                    // If no MIME type is found, the !! throws, and the catch below turns the
                    // exception text into an ErroArquivo message.
                    val mimeType = Util.retornaMimeType(file,context)!!
                    builder.addFormDataPart("files[]",nomeFoto,RequestBody.create(MediaType.parse(mimeType), file))

                    val request: RequestBody = builder.build()
                    // Because the counter is shared, enviaFoto returns false as soon as any
                    // earlier file in this send has failed.
                    val enviadoComSucesso = enviaFoto(request,listaFotos.size,numeroAtual + 1)
                    if (!enviadoComSucesso){
                        cancel()
                        break
                    }

                    // A row is passed to update only after its upload succeeded. On the last file,
                    // enviaPesquisa has already been launched from inside enviaFoto before this
                    // line runs.
                    mEnvioFotoDAOHelper.update(fotos)
                }
            } catch (e: Exception) {
                val msgErroFoto: String = context.getString(R.string.msg_erro_foto_envio_transmissao)
                val msgErroFotoF = msgErroFoto.replace("_DATA", e.toString())
                run(EnvioArquivoCommand.ErroArquivo(msgErroFotoF))
                cancel()
            }
        }
    }

    /**
     * It must be called from enviar's coroutine. Exceptions it throws, such as the !! on a null
     * server message, reach the catch in enviar.
     */
    internal suspend fun enviaFoto(file:RequestBody,qtdArquivos:Int,numArquivoAtual:Int):Boolean{
        run(EnvioArquivoCommand.AtualizaEnvioFoto(qtdArquivos,numArquivoAtual))
        withContext<Unit>(coroutineScope.coroutineContext){
            when(val response = safeRequest { postFileUseCase.invoke(file) }){
                is SafeResponse.Success -> {
                    val response = response.value
                    val mensagem: String?
                    val mensagemJson = response.mMensagem
                    // A successful HTTP call with no mMensagem still counts as a failed upload.
                    if (mensagemJson == null){
                        run(EnvioArquivoCommand.ErroArquivo(context.getString(R.string.erro_envio_foto)))
                        qtdArquivosErro += 1
                    }else if (mensagemJson?.status == null || mensagemJson?.status != 1){
                        mensagem =  mensagemJson?.mensagem!!
                        run(EnvioArquivoCommand.ErroArquivo(mensagem))
                        qtdArquivosErro += 1
                    }

                    // The survey is sent only on the last file (qtdArquivos == numArquivoAtual)
                    // and only when no upload in this send has failed.
                    if (qtdArquivosErro == 0 && qtdArquivos == numArquivoAtual){
                        enviaPesquisa()
                    }
                }

                is SafeResponse.GenericError -> {
                    // The message joins the generic text, the error and its cause on separate
                    // lines for display.
                    val msgErroGenerica: String = context.getString(R.string.erro_envio_foto) + "\nERRO: " +  (response as SafeResponse.GenericError).erro + "\nCausa: " +  (response as SafeResponse.GenericError).erroCause
                    run(EnvioArquivoCommand.ErroArquivo(msgErroGenerica))

                    qtdArquivosErro += 1
                }

                is SafeResponse.NetworkError -> {
                    run(EnvioArquivoCommand.ErroArquivo(context.getString(R.string.erro_internet)))

                    qtdArquivosErro += 1

                }
                else -> EnvioArquivoCommand.ErroArquivo(context.getString(R.string.erro_envio_foto))
            }
        }
        // Returns false when any error has been counted in this send so far, not only for
        // this file.
        return if (qtdArquivosErro == 0) true else false
    }

    /**
     * It can be called from the empty-photo path in enviar or after the last successful upload,
     * and it posts AtualizaEnvioPesquisa first so the UI can show the survey phase.
     */
    internal fun enviaPesquisa(){
        run(EnvioPesquisaCommand.AtualizaEnvioPesquisa)

        val mPesquisaJsonDAOHelper = PesquisaJsonDAOHelper(db)
        // If the stored survey is null, the !! on pesquisaJson below throws before any request is
        // made.
        var pesquisaJson : Pesquisa? = mPesquisaJsonDAOHelper.select(pesquisa.id!!,context)
        val dadosJson = Gson().toJson(pesquisaJson)

        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("dadosJson", dadosJson)
        builder.addFormDataPart("codRoteiro",pesquisaJson!!.codRoteiro.toString())
        builder.addFormDataPart("codPessoa",login.codPessoa.toString())

        // The request runs in its own launch, so enviaPesquisa returns at once and its result is
        // seen only through envioPesquisaCommand.
        coroutineScope.launch {
            when(val response = safeRequest {
                val request : RequestBody = builder.build()
                putEnviarDadosUseCase.invoke(request)
            }){
                is SafeResponse.Success -> {
                    val response = response.value
                    var mensagem: String?
                    val mensagemJson = response.mMensagem
                    if (mensagemJson == null){
                        run(EnvioPesquisaCommand.ErroPesquisa(context.getString(R.string.erro_dados)))
                        cancel()
                    }else if (mensagemJson?.status == null || mensagemJson?.status != 1){
                        mensagem =  mensagemJson?.mensagem!!
                        run(EnvioPesquisaCommand.ErroPesquisa(mensagem))
                        cancel()
                    }else{
                        // Sucesso is posted only when mMensagem is present with status 1.
                        run(EnvioPesquisaCommand.Sucesso)
                    }
                }

                is SafeResponse.GenericError -> {
                    val msgErroGenerica: String = context.getString(R.string.erro_pesquisa) + "\nERRO: " +  (response as SafeResponse.GenericError).erro + "\nCausa: " +  (response as SafeResponse.GenericError).erroCause
                    run(EnvioPesquisaCommand.ErroPesquisa(msgErroGenerica))
                }

                is SafeResponse.NetworkError ->{
                    run(EnvioPesquisaCommand.ErroPesquisa(context.getString(R.string.erro_internet)))
                    cancel()
                }
                else -> {
                    run(EnvioPesquisaCommand.ErroPesquisa(context.getString(R.string.erro_pesquisa)))
                    cancel()
                }
            }
        }
    }

    /**
     * postValue can be called from any thread and delivers on the main thread. Several values
     * posted before delivery collapse into the last one, so observers may miss intermediate
     * progress.
     */
    private fun run(command: EnvioArquivoCommand) {
        mutableEnvioArquivoCommand.postValue(command)
    }

    private fun run(command: EnvioPesquisaCommand) {
        mutableEnvioPesquisaCommand.postValue(command)
    }

}
