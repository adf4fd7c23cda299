/*
 * Registers the library download pieces with Koin in two modules: plain factories for the API,
 * repository and use case, and a view model definition. Constructor arguments are resolved by type
 * from the container. loadModules adds both modules at once.
 */
package br.com.jalvetec.pg_promotores.rx.biblioteca.di

import br.com.jalvetec.pg_promotores.rx.biblioteca.api.BIbliotecaRepository
import br.com.jalvetec.pg_promotores.rx.biblioteca.api.BibliotecaBackgroundAPI
import br.com.jalvetec.pg_promotores.rx.biblioteca.usecases.BibliotecaUseCase
import br.com.jalvetec.pg_promotores.rx.biblioteca.viewmodel.BibliotecaBackgroundViewModel
import br.com.jalvetec.pg_promotores.rx.client.HttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

object BibliotecaBackGroundModule {
    private val modules = module {
        // An HttpClient definition must already be in the container; factory builds a new API
        // instance on every request.
        factory { get<HttpClient>().create(BibliotecaBackgroundAPI::class.java) }

        factory { BIbliotecaRepository(get()) }

        factory { BibliotecaUseCase(get()) }

    }

    private val bibliotecaModule = module {
        // androidContext() only works if Koin was started with an Android context.
        viewModel() { BibliotecaBackgroundViewModel(get(), androidContext()) }
    }


    /**
     * Koin must already be started before this call, or loading the modules fails.
     */
    fun loadModules() { loadKoinModules(listOf(modules,bibliotecaModule)) }

}
