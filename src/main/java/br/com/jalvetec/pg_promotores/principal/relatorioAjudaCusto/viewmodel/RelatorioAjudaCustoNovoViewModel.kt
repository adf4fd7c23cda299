/*
 * Serves the ajuda de custo report screen from two sources. loadLista reads
 * RelatorioAjudaCustoNovo rows for one drill-down level from local SQLite and posts them as
 * AjudaCustoCommand. refresh fetches report data through the get use case, passes its row list to
 * the add use case and posts the Boolean result as AddAjudaCustoCommand. All work runs in
 * coroutines launched on one shared scope. Every outcome, including loading and error states,
 * leaves through a LiveData field set with postValue by one of the run overloads.
 */
package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command.EnvioPesquisaCommand
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command.AddAjudaCustoCommand
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command.AjudaCustoCommand
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command.ErrorCommand
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command.ErrorNetWorkCommand
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command.LoadingCommand
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.usecase.AddRelatorioAjudaCustoUseCase
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.usecase.GetRelatorioAjudaCustoUseCase
import br.com.jalvetec.pg_promotores.regras.model.DadosJsonRetornoRelatorio
import br.com.jalvetec.pg_promotores.regras.model.RelatorioAjudaCustoNovo
import br.com.jalvetec.pg_promotores.rx.client.SafeResponse
import br.com.jalvetec.pg_promotores.rx.client.safeRequest
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RelatorioAjudaCustoDAOHelper

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RelatorioAjudaCustoNovoViewModel(
    val getRelatorioAjudaCustoUseCase: GetRelatorioAjudaCustoUseCase,
    val addRelatorioAjudaCustoUseCase: AddRelatorioAjudaCustoUseCase,
    dispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
) : ViewModel() {

    /**
     * With the default context, work runs on Dispatchers.IO under a SupervisorJob, so one failed
     * child coroutine does not cancel the others. onCleared cancels this scope.
     */
    private val coroutineScope = CoroutineScope(dispatcher)

    /**
     * Each command type pairs a private MutableLiveData with a read-only LiveData view for
     * observers. The run overloads below write these fields.
     */
    private val mutableAjudaCustoCommand = MutableLiveData<AjudaCustoCommand?>()
    val ajudaCustoCommand: LiveData<AjudaCustoCommand?> = mutableAjudaCustoCommand

    private val mutableLoadCommand = MutableLiveData<LoadingCommand?>()
    val loadCommand: LiveData<LoadingCommand?> = mutableLoadCommand

    private val mutableErrorNetworkCommand = MutableLiveData<ErrorNetWorkCommand?>()
    val validateErrorNetworkCommand: LiveData<ErrorNetWorkCommand?> = mutableErrorNetworkCommand

    private val mutableErroCommand = MutableLiveData<ErrorCommand?>()
    val errorCommand: LiveData<ErrorCommand?> = mutableErroCommand

    private val mutableAddAjudaCustoCommand = MutableLiveData<AddAjudaCustoCommand?>()
    val addAjudaCustoCommand: LiveData<AddAjudaCustoCommand?> = mutableAddAjudaCustoCommand

    private val mutableEnvioPesquisaCommand = MutableLiveData<EnvioPesquisaCommand?>()
    val envioPesquisaCommand: LiveData<EnvioPesquisaCommand?> = mutableEnvioPesquisaCommand

    /**
     * Only load is called here. codCompetencia and dataRoteiro matter only at the deeper levels,
     * so shallow levels may pass any value for them.
     */
    fun loadLista(
        context: Context,
        codPessoa: Int,
        nivel: Int,
        codCompetencia: Int,
        dataRoteiro: String
    ) {
        load(
            context = context,
            nivel = nivel,
            codPessoa = codPessoa,
            codCompetencia = codCompetencia,
            dataRoteiro = dataRoteiro
        )

    }

    /**
     * Goes to the remote source and, on success, into the add use case. It does not repost the
     * local list; call loadLista again to see new rows.
     */
    fun refresh(codPessoa: String, codRota: String) {
        loadListaVisitas(codPessoa = codPessoa, codRota = codRota)
    }

    /**
     * substitui os registros de ajuda de custo salvos no banco local
     **/
    @Throws(Exception::class)
    private fun atualizaAjudaCusto(
        visitas: ArrayList<RelatorioAjudaCustoNovo>?,
        context: Context
    ) {
        // Deletion runs before insertion. A null visitas still passes the delete and then throws
        // at the !! on the insert.
        val dao = RelatorioAjudaCustoDAOHelper(SqliteDataBaseHelper.openDB(context))
        dao.deletar()
        dao.inserirNew(visitas!!)

    }

    private fun load(
        context: Context,
        nivel: Int,
        codPessoa: Int,
        codCompetencia: Int,
        dataRoteiro: String
    ) {
        coroutineScope.launch {
            // Observers get Loading(true) before any database work. Both the success path and the
            // catch path post Loading(false).
            run(LoadingCommand.Loading(true))
            try {
                val sqlData: ArrayList<RelatorioAjudaCustoNovo> = ArrayList()
                val db = SqliteDataBaseHelper.openDB(context)
                val dao = RelatorioAjudaCustoDAOHelper(db)

                // Each level narrows the previous one: 0 reads people, 1 reads competencies of
                // codPessoa, 2 reads dates within that competency, and 3 reads stores on
                // dataRoteiro. Any other nivel matches no branch and posts Success with an empty
                // list.
                when (nivel) {
                    0 -> {//LISTA PRIMEIRO NIVEL --> pessoas
                        sqlData.addAll(dao.selectPessoa(nivel = nivel))
                    }
                    1 -> { // LISTA COMPETENCIA -->--> competencia
                        sqlData.addAll(dao.selectCompetencia(nivel = nivel, codPessoa = codPessoa))
                    }
                    2 -> { // LISTA DATAS -->competencia
                        sqlData.addAll(
                            dao.selectCompetenciaDatas(
                                nivel = nivel,
                                codPessoa = codPessoa,
                                codCompetencia = codCompetencia
                            )
                        )
                    }
                    3 -> { // LISTA LOJAS
                        sqlData.addAll(
                            dao.selectCompetenciaLojas(
                                nivel = nivel,
                                codPessoa = codPessoa,
                                codCompetencia = codCompetencia,
                                dataRoteiro = dataRoteiro
                            )
                        )
                    }
                }
                SqliteDataBaseHelper.closeDB(db)

                run(AjudaCustoCommand.Success(sqlData))
                run(LoadingCommand.Loading(false))
            } catch (ex: Exception) {
                // On failure, Loading(false) is posted before Error, so the error arrives with the
                // spinner already cleared.
                run(LoadingCommand.Loading(false))
                run(AjudaCustoCommand.Error)
            }
            // Inside launch, cancel() targets this coroutine's own scope, not coroutineScope.
            // Later loads can still be launched.
            cancel()
        }
    }

    private fun loadListaVisitas(codPessoa: String, codRota: String) {
        coroutineScope.launch {
            // safeRequest wraps the suspend call in a SafeResponse. NetworkError maps to
            // ErrorNetWorkCommand, and every other non-success case maps to ErrorCommand.
            val response = safeRequest {
                getRelatorioAjudaCustoUseCase(codPessoa = codPessoa, codRota = codRota)
            }
            when (response) {
                is SafeResponse.Success -> addTable(
                    dadosJsonNew = response.value
                )
                is SafeResponse.NetworkError -> run(
                    ErrorNetWorkCommand()
                )
                else -> run(
                    ErrorCommand()
                )
            }
        }
    }


    internal fun addTable(dadosJsonNew: DadosJsonRetornoRelatorio) {
        coroutineScope.launch {
            // A null or empty list becomes a fresh empty ArrayList, which is still passed to the
            // add use case. Otherwise the rows are copied into a new ArrayList.
            val mlRelatorioRoteiroAjdCustoNovo = if (
                dadosJsonNew.mLRelatorioRoteiroAjcNovo == null
                || dadosJsonNew.mLRelatorioRoteiroAjcNovo!!.isEmpty()
            ) {
                arrayListOf()
            } else {
                ArrayList(dadosJsonNew.mLRelatorioRoteiroAjcNovo as MutableList<RelatorioAjudaCustoNovo>)
            }
            // The add use case is not suspending, so it blocks on this coroutine's dispatcher (IO
            // by default) until the repository returns.
            val result = addRelatorioAjudaCustoUseCase.invoke(mlRelatorioRoteiroAjdCustoNovo)
            run(AddAjudaCustoCommand(result))
            cancel()
        }
    }

    /**
     * Cancelling the scope stops any load, fetch or add still in flight, so none of them posts
     * after the ViewModel is cleared.
     */
    override fun onCleared() {
        coroutineScope.cancel()
        super.onCleared()
    }

    /**
     * postValue is needed because callers run on background threads. Several posts to the same
     * LiveData before the main thread handles them can reach observers as only the last value.
     */
    private fun run(command: AjudaCustoCommand?) {
        mutableAjudaCustoCommand.postValue(command)
    }

    private fun run(command: LoadingCommand?) {
        mutableLoadCommand.postValue(command)
    }

    private fun run(command: ErrorNetWorkCommand?) {
        mutableErrorNetworkCommand.postValue(command)
    }

    private fun run(command: ErrorCommand?) {
        mutableErroCommand.postValue(command)
    }

    private fun run(command: AddAjudaCustoCommand?) {
        mutableAddAjudaCustoCommand.postValue(command)
    }
}
