/*
 * Loads a questionnaire's questions off the main thread and publishes the result on two LiveData
 * streams: one carries the built view or an error message, the other a loading flag. Each
 * loadPerguntas call posts loading true, then a view or an error, then loading false.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.jalvetec.pg_promotores.coleta.formulario.command.FormularioCommand
import br.com.jalvetec.pg_promotores.coleta.formulario.command.FormularioLoadingCommand
import br.com.jalvetec.pg_promotores.coleta.formulario.util.MontarPerguntas
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.util.EnumTipo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.Locale

import kotlin.coroutines.CoroutineContext

/**
 * The default context pairs the IO dispatcher with a SupervisorJob, so one failed load does not
 * cancel the shared scope.
 */
class FormularioViewModel(dispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()) :
    ViewModel() {

    private val mutableFormulario = MutableLiveData<FormularioCommand>()
    val formularioCommand: LiveData<FormularioCommand> = mutableFormulario
    private val mutableFormularioLoading = MutableLiveData<FormularioLoadingCommand>()
    val formularioLoadingCommand: LiveData<FormularioLoadingCommand> = mutableFormularioLoading
    private var corountinesScope: CoroutineScope = CoroutineScope(dispatcher)

    fun loadPerguntas(formulario: Formulario, context: Context) {
        corountinesScope.launch {
            try {
                //FLUXO PRINCIPAL
                run(FormularioLoadingCommand.onLoading(true))
                // After a fixed one-second wait, the view type comes from the first question only:
                // a null or empty list, or an uppercased type with no matching EnumTipo constant,
                // throws and is reported by the catch below.
                delay(1000)

                //RETORNAR VIEW PERGUNTA
                val view = MontarPerguntas.get()
                    .context(context)
                    .enum(EnumTipo.valueOf(formulario.perguntas!![0].tipoPergunta!!.uppercase(Locale.getDefault())))
                    .formulario(formulario)
                    .construir()

                //RETORNAR VIEW
                run(FormularioCommand.onView(view))
                run(FormularioLoadingCommand.onLoading(false))
                // Here cancel ends only this launched coroutine, not the shared scope.
                cancel()
            } catch (e: java.lang.Exception) {
                //RETORNAR ERRO
                run(FormularioCommand.onError(e.message.toString()))
                run(FormularioLoadingCommand.onLoading(false))
                cancel()
            }
        }
    }

    private fun run(cmd: FormularioCommand) {
        // postValue is needed because callers run on the IO dispatcher; posts made before the main
        // thread handles them collapse to the last one.
        mutableFormulario.postValue(cmd)
    }

    private fun run(cmd: FormularioLoadingCommand) {
        mutableFormularioLoading.postValue(cmd)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the scope stops any load still waiting or building, so nothing is posted
        // after clearing.
        corountinesScope.cancel()
    }
}
