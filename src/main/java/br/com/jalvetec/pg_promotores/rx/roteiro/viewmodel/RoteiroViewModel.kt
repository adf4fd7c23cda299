/*
 * Fetches a roteiro through GetRoteiroUseCase, then stores it through AddRoteiroUseCase, and
 * reports each outcome to observers on one of three LiveData streams. load launches a coroutine
 * that wraps the fetch in safeRequest. A success launches a second coroutine for the insert, while
 * a failure posts an error command. Work runs on the injected dispatcher, IO by default, so
 * results are posted rather than set. The private scope shares one SupervisorJob, so one coroutine
 * failing does not cancel the others.
 */
package br.com.jalvetec.pg_promotores.rx.roteiro.viewmodel

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.rx.client.SafeResponse
import br.com.jalvetec.pg_promotores.rx.client.safeRequest
import br.com.jalvetec.pg_promotores.rx.roteiro.command.AddTablesCommand
import br.com.jalvetec.pg_promotores.rx.roteiro.command.ErrorCommand
import br.com.jalvetec.pg_promotores.rx.roteiro.command.ErrorNetWorkCommand
import br.com.jalvetec.pg_promotores.rx.roteiro.usecase.AddRoteiroUseCase
import br.com.jalvetec.pg_promotores.rx.roteiro.usecase.GetRoteiroUseCase

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RoteiroViewModel(
        private val getRoteiroUseCase: GetRoteiroUseCase,
        private val addRoteiroUseCase: AddRoteiroUseCase,
        private val db: SQLiteDatabase,
        private val context: Context,
        dispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
) : ViewModel() {

    /**
     * This is a separate scope, not viewModelScope, so onCleared cancels it itself.
     */
    private var coroutineScope: CoroutineScope = CoroutineScope(dispatcher)

    /**
     * Once the scope is cancelled, any later launch in it starts already cancelled, so load no
     * longer runs anything.
     */
    override fun onCleared() {
        coroutineScope.cancel()
        super.onCleared()
    }

    /* Start of erro Command */
    private val mutableErroCommand = MutableLiveData<ErrorCommand>()
    /**
     * Receives ErrorCommand when the fetch ends in any SafeResponse other than Success or
     * NetworkError.
     */
    val errorCommand: LiveData<ErrorCommand> = mutableErroCommand
    /* End of erro Command */

    /* Start of validate erro Network Command */
    private val mutableErrorNetworkCommand = MutableLiveData<ErrorNetWorkCommand>()
    /**
     * Receives ErrorNetWorkCommand when safeRequest reports a NetworkError.
     */
    val validateErrorNetworkCommand: LiveData<ErrorNetWorkCommand> = mutableErrorNetworkCommand
    /* End of validate erro Network Command */

    /* Start of Add Tables Command */
    private val mutableAddTablesCommand = MutableLiveData<AddTablesCommand>()
    /**
     * Receives Sucesso, Deslogar or ErrorInserir after each insert attempt.
     */
    val addTablesCommand: LiveData<AddTablesCommand> = mutableAddTablesCommand
    /* End of Add Tables Command */

    fun load(codPessoa: Int, codPerfil: String, data_celular:String, codSubBu: String) {
        // Each call starts its own fetch, and overlapping calls are not merged.
        loadRoteiro(codPessoa, codPerfil, data_celular, codSubBu)
    }

    /* Start of Roteiro Command */
    private fun loadRoteiro(codPessoa: Int, codPerfil: String, data_celular:String, codSubBu: String) {
        coroutineScope.launch {
            // cancel() here resolves to the launched coroutine's own scope, so it ends only this
            // fetch coroutine and leaves coroutineScope usable for later loads.
            when (val response: SafeResponse<DadosJson> = safeRequest { getRoteiroUseCase(codPessoa, codPerfil, data_celular, codSubBu) }) {
                is SafeResponse.Success -> addTables(response.value)

                is SafeResponse.NetworkError -> run(ErrorNetWorkCommand).also { cancel() }

                else -> run(ErrorCommand).also { cancel() }
            }
        }
    }
    /* End of Roteiro Command */

    /* Start of Add Tables Command */
    private fun addTables(dadosJson: DadosJson) {
        // Launched in the shared scope, not as a child of the fetch coroutine, so it keeps running
        // after the fetch coroutine ends.
        coroutineScope.launch {
            addRoteiroUseCase.invoke(dadosJson).apply {
                // status 1 maps to Sucesso, 2 to Deslogar, and any other value, such as 0 or 3, to
                // ErrorInserir; each variant carries the whole MensagemJson.
                when (status) {
                        1 -> AddTablesCommand.Sucesso(this)
                        2 -> AddTablesCommand.Deslogar(this)
                        else -> AddTablesCommand.ErrorInserir(this)
                    }.also { run(it) }
                } .also { cancel() }
        }
    }
    /* End of Add Tables Command */

    /* Start of erro Command Run */
    private fun run(command: ErrorNetWorkCommand): ErrorNetWorkCommand = command.also { mutableErrorNetworkCommand.postValue(it) }
    /**
     * Overload resolution picks the LiveData from the command's static type; postValue keeps only
     * the latest value posted before the main thread delivers it.
     */
    private fun run(command: ErrorCommand): ErrorCommand = command.also { mutableErroCommand.postValue(it) }
    private fun run(command: AddTablesCommand): AddTablesCommand = command.also { mutableAddTablesCommand.postValue(it) }
    /* End of erro Command Run */
}
