/*
 * Koin module that supplies FormularioViewModel through the viewModel definition, created with no
 * arguments.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario.module

import br.com.jalvetec.pg_promotores.coleta.formulario.viewmodel.FormularioViewModel
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

object FormularioModule {

    private val formularioModule = module {
        viewModel { FormularioViewModel() }
    }

    /**
     * Must run before any screen asks Koin for FormularioViewModel.
     */
    fun loadModules() = loadKoinModules(listOf(formularioModule))
}
