/*
 * Manages a list of AjudaCustoNovo records for a screen. It reads them from the local SQLite
 * database by level, fetches them from the server and hands them to a use case, and sends an
 * edited list back as a multipart form. When the server replies to a send, its returned list
 * replaces the local table. Every operation launches a coroutine on one shared scope, which
 * defaults to IO plus a SupervisorJob. Results reach the UI through separate LiveData streams fed
 * by postValue, because the work runs off the main thread. onCleared cancels the whole scope.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command.AddAjudaCustoCommand
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command.AjudaCustoCommand
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command.EnvioPesquisaCommand
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command.ErrorCommand
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command.ErrorNetWorkCommand
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command.LoadingCommand
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.usecase.AddAjudaCustoUseCase
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.usecase.GetAjudaCustoUseCase
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.usecase.PutEnviarDadosAjudaCustoUseCase
import br.com.jalvetec.pg_promotores.regras.model.AjudaCustoNovo
import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.rx.client.SafeResponse
import br.com.jalvetec.pg_promotores.rx.client.safeRequest
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AjudaCustoDAOHelper

import com.google.gson.Gson

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import okhttp3.MultipartBody

class AjudaCustoNovoViewModel(
        val getAjudaCustoUseCase: GetAjudaCustoUseCase,
        val addAjudaCustoUseCase: AddAjudaCustoUseCase,
        val putEnviarDadosAjudaCustoUseCase: PutEnviarDadosAjudaCustoUseCase,
        dispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
) : ViewModel() {

    /**
     * Shared by every operation. Once onCleared cancels it, any later launch on it never runs.
     */
    private var coroutineScope = CoroutineScope(dispatcher)

    /**
     * Each stream is a private MutableLiveData exposed only as read-only LiveData, so only the run
     * overloads below can post to it.
     */
    private val mutableAjudaCustoCommand = MutableLiveData<AjudaCustoCommand>()
    val ajudaCustoCommand: LiveData<AjudaCustoCommand> = mutableAjudaCustoCommand

    private val mutableLoadCommand = MutableLiveData<LoadingCommand>()
    val loadCommand: LiveData<LoadingCommand> = mutableLoadCommand

    private val mutableErrorNetworkCommand = MutableLiveData<ErrorNetWorkCommand>()
    val validateErrorNetworkCommand: LiveData<ErrorNetWorkCommand> = mutableErrorNetworkCommand

    private val mutableErroCommand = MutableLiveData<ErrorCommand>()
    val errorCommand: LiveData<ErrorCommand> = mutableErroCommand

    private val mutableAddAjudaCustoCommand = MutableLiveData<AddAjudaCustoCommand>()
    val addAjudaCustoCommand: LiveData<AddAjudaCustoCommand> = mutableAddAjudaCustoCommand

    private val mutableEnvioPesquisaCommand = MutableLiveData<EnvioPesquisaCommand>()
    val envioPesquisaCommand: LiveData<EnvioPesquisaCommand> = mutableEnvioPesquisaCommand


    /**
     * Posts Loading(true) before the database read. load posts Loading(false) on both its success
     * and failure paths.
     */
    fun loadLista(context: Context, nivel: Int, codPessoa: Int) {
        run(LoadingCommand.Loading(true))
        load(context, nivel, codPessoa)
    }

    /**
     * Fetches from the server rather than the database. A successful reply is passed on to
     * addTable, which launches a second coroutine.
     */
    fun refresh(codPessoa: String, codRota: String) {
        loadListaVisitas(codPessoa, codRota)
    }

    fun enviar(
            context: Context,
            codPessoa: String,
            codRota: String,
            visitaRuptura: ArrayList<AjudaCustoNovo>,
            flSuper: String
    ) {
        enviarVisitasRuptura(context, codPessoa, codRota, visitaRuptura, flSuper)
    }

    private fun enviarVisitasRuptura(
            context: Context,
            codPessoa: String,
            codRota: String,
            ajudaCusto: ArrayList<AjudaCustoNovo>,
            flSuper: String

    ) {
        // The whole list is serialized to JSON and sent as the single "dadosJson" form field, next
        // to the three plain string fields.
        val gson = Gson().toJson(ajudaCusto)

        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("dadosJson", gson)
        builder.addFormDataPart("codPessoa", codPessoa)
        builder.addFormDataPart("codRota", codRota)
        builder.addFormDataPart("flSuper", flSuper)

        coroutineScope.launch {
            // safeRequest turns the call's outcome into a SafeResponse, so failures arrive as
            // branches of this when rather than as thrown exceptions.
            when (val response = safeRequest { putEnviarDadosAjudaCustoUseCase(builder.build()) }) {

                is SafeResponse.Success -> {

                    val mensagem = response.value.mMensagem
                    val lista = response.value.mLRoteiroAjcNovo

                    // A reply without a message object is reported with the erro_dados string,
                    // even if it carries a list.
                    if (mensagem == null) {
                        val msg = context.getString(R.string.erro_dados)
                        run(EnvioPesquisaCommand.ErroPesquisa(msg))
                        cancel()
                    } else {
                        // Only status 1 counts as success. A null status or any other value takes
                        // the error branch.
                        val codErro = mensagem.status
                        // Inside launch, cancel() resolves to the launched coroutine's own scope.
                        // It ends only this coroutine, and the SupervisorJob keeps siblings
                        // running.
                        if (codErro != null && codErro == 1) {


                            // The local table is replaced only when the server returns a non-empty
                            // list. A null or empty list leaves existing rows untouched, and
                            // Sucesso is still posted.
                            if(lista!=null && lista.isNotEmpty()) {
                                atualizaAjudaCusto(lista, context)
                            }

                            run(EnvioPesquisaCommand.Sucesso)
                            cancel()

                        } else {
                            // The server's own message text is preferred, falling back to
                            // erro_pesquisa when it is null.
                            val msg = mensagem.mensagem ?: context.getString(R.string.erro_pesquisa)
                            run(EnvioPesquisaCommand.ErroPesquisa(msg))
                            cancel()

                        }
                    }
                }

                is SafeResponse.NetworkError -> {
                    val msg = context.getString(R.string.erro_internet)
                    run(EnvioPesquisaCommand.ErroPesquisa(msg))
                    cancel()
                }

                is SafeResponse.GenericError -> {
                    val msgErro = response.erro
                    val causeErro = response.erroCause
                    val msg = context.getString(R.string.erro_pesquisa)
                    // The localized text is combined with the error and its cause on separate
                    // lines, for example "msg\nERRO: x\nCausa: y".
                    val msgCompleta = "$msg\nERRO: $msgErro\nCausa: $causeErro"
                    run(EnvioPesquisaCommand.ErroPesquisa(msgCompleta))

                }

                else -> {
                    val msg = context.getString(R.string.erro_pesquisa)
                    run(EnvioPesquisaCommand.ErroPesquisa(msg))
                    cancel()

                }
            }
        }
    }

    /**
     * Deletes every row, then inserts the given list. visitas must be non-null: a null reaches the
     * !! only after deletar has already run. The finally block closes the database on both paths.
     */
    internal fun atualizaAjudaCusto(visitas: ArrayList<AjudaCustoNovo>?, context: Context) {
        val db = SqliteDataBaseHelper.openDB(context)

        val ajudaCustoDAOHelper = AjudaCustoDAOHelper(db)

        try {
            ajudaCustoDAOHelper.deletar()
            ajudaCustoDAOHelper.inserirNew(visitas!!)
        } finally {
            SqliteDataBaseHelper.closeDB(db)
        }
    }

    private fun load(context: Context, nivel: Int, codPessoa: Int) {

        coroutineScope.launch {

            try {
                val listaVisitas: ArrayList<AjudaCustoNovo> = ArrayList()

                val db = SqliteDataBaseHelper.openDB(context)

                val ajudaCustoDAOHelper = AjudaCustoDAOHelper(db)

                // Level 0 selects by level alone, and level 1 also filters by codPessoa. Any other
                // level leaves the list empty, and Success is posted with zero items.
                when (nivel) {
                    0 -> listaVisitas.addAll(ajudaCustoDAOHelper.select(nivel))
                    1 -> listaVisitas.addAll(ajudaCustoDAOHelper.select(nivel, codPessoa))
                }
                SqliteDataBaseHelper.closeDB(db)

                // Success is posted before Loading(false), each on its own LiveData, so an
                // observer sees the data before the spinner stops.
                run(AjudaCustoCommand.Success(listaVisitas))
                run(LoadingCommand.Loading(false))

            } catch (e: Exception) {
                run(LoadingCommand.Loading(false))
                run(AjudaCustoCommand.Error)
            }

            cancel()
        }

    }


    private fun loadListaVisitas(codPessoa: String, codRota: String) {

        coroutineScope.launch {

            // NetworkError maps to ErrorNetWorkCommand. Every other non-success response maps to
            // ErrorCommand.
            when (val response = safeRequest { getAjudaCustoUseCase(codPessoa, codRota) }) {
                is SafeResponse.Success -> {
                    addTable(response.value)
                }
                is SafeResponse.NetworkError -> {
                    run(ErrorNetWorkCommand())
                }
                else -> {
                    run(ErrorCommand())
                }
            }
        }
    }


    /**
     * Runs as its own coroutine on the shared scope. A null or empty server list becomes an empty
     * ArrayList, and a non-empty one is copied into a new ArrayList. The use case's result is then
     * posted wrapped in AddAjudaCustoCommand.
     */
    internal fun addTable(dadosJsonNew: DadosJson) {

        coroutineScope.launch {

            val lista = if (dadosJsonNew.mLRoteiroAjcNovo.isNullOrEmpty()) {
                ArrayList()
            } else {
                ArrayList(dadosJsonNew.mLRoteiroAjcNovo!!)
            }

            val dados = addAjudaCustoUseCase(lista)

            run(AddAjudaCustoCommand(dados))

            cancel()
        }
    }

    /**
     * These overloads choose the target LiveData by the command's type. postValue is used because
     * callers run on background threads. If several posts reach the same LiveData before the main
     * thread handles them, observers see only the last one.
     */
    private fun run(command: AjudaCustoCommand) {
        mutableAjudaCustoCommand.postValue(command)
    }

    private fun run(command: LoadingCommand) {
        mutableLoadCommand.postValue(command)
    }

    private fun run(command: ErrorNetWorkCommand) {
        mutableErrorNetworkCommand.postValue(command)
    }

    private fun run(command: ErrorCommand) {
        mutableErroCommand.postValue(command)
    }

    private fun run(command: AddAjudaCustoCommand) {
        mutableAddAjudaCustoCommand.postValue(command)
    }

    private fun run(command: EnvioPesquisaCommand) {
        mutableEnvioPesquisaCommand.postValue(command)
    }

    /**
     * Cancels in-flight requests and database work when the ViewModel is discarded, so no further
     * commands are posted after that.
     */
    override fun onCleared() {
        coroutineScope.cancel()
        super.onCleared()
    }

}
