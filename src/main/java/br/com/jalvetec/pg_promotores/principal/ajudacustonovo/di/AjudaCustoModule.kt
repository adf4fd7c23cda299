/*
 * Registers the ajuda custo dependency graph with Koin, where each get() is resolved by the
 * constructor's expected type. An API object created from the shared HttpClient feeds the
 * repository, the repository feeds the three use cases, and AjudaCustoNovoViewModel receives three
 * injected arguments. Nothing here can be injected until loadModules has run.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.di

import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.api.AjudaCustoApi
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.api.AjudaCustoRepository
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.usecase.AddAjudaCustoUseCase
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.usecase.GetAjudaCustoUseCase
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.usecase.PutEnviarDadosAjudaCustoUseCase
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.viewmodel.AjudaCustoNovoViewModel
import br.com.jalvetec.pg_promotores.rx.client.HttpClient
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

object AjudaCustoModule {

    private val modules = module {
        // factory builds a new instance on every lookup, so the API, repository and use cases are
        // never shared between consumers.
        factory {
            val retrofit: HttpClient = get()
            retrofit.create(AjudaCustoApi::class.java)
        }

        factory {
            AjudaCustoRepository(get(), get())
        }

        factory {
            AddAjudaCustoUseCase(get())
        }

        factory {
            GetAjudaCustoUseCase(get())
        }

        factory {
            PutEnviarDadosAjudaCustoUseCase(get())
        }
    }

    private val ajudaCustoModule = module {
        viewModel {
            AjudaCustoNovoViewModel(get(), get(), get())
        }
    }

    fun loadModules() {
        // loadKoinModules adds to an already started Koin context, so this must be called after
        // startKoin.
        loadKoinModules(listOf(modules, ajudaCustoModule))
    }
}
