/*
 * Registers with Koin how to build the cost-allowance report API, repository, add and get use
 * cases, and the new-report ViewModel, from an HttpClient and a SQLiteDatabase that must already
 * be resolvable when those objects are requested.
 */
package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.di

import android.database.sqlite.SQLiteDatabase
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.api.RelatorioAjudaCustoApi
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.api.RelatorioAjudaCustoRepository
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.usecase.AddRelatorioAjudaCustoUseCase
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.usecase.GetRelatorioAjudaCustoUseCase
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.viewmodel.RelatorioAjudaCustoNovoViewModel
import br.com.jalvetec.pg_promotores.rx.client.HttpClient
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

object RelatorioAjudaCustoModule {

    private val modules = module {
        // Being factories, these give every injection a fresh instance, so repository and use
        // cases share no state between consumers.
        factory<RelatorioAjudaCustoApi> {
            get<HttpClient>().create(RelatorioAjudaCustoApi::class.java)
        }

        factory<RelatorioAjudaCustoRepository> {
            val database = get<SQLiteDatabase>()
            val api = get<RelatorioAjudaCustoApi>()
            RelatorioAjudaCustoRepository(database, api)
        }

        factory<AddRelatorioAjudaCustoUseCase> { AddRelatorioAjudaCustoUseCase(get()) }
        factory<GetRelatorioAjudaCustoUseCase> { GetRelatorioAjudaCustoUseCase(get()) }
    }

    private val ajudaCustoModule = module {

        // Both get() calls resolve by the types of the constructor's parameters, and Koin ties the
        // instance to its owner's lifecycle.
        viewModel<RelatorioAjudaCustoNovoViewModel> { RelatorioAjudaCustoNovoViewModel(get(), get()) }

    }

    /**
     * loadKoinModules adds definitions to an already started Koin context, so call this after
     * startKoin.
     */
    fun loadModules() {
        loadKoinModules(listOf(modules, ajudaCustoModule))
    }
}
