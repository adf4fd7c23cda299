/*
 * Registers with Koin how to build the roteiro object graph: an HTTP client yields the API, which
 * with an opened database feeds the repository, then both use cases, then the view model.
 * loadModules adds both modules to an already started Koin context, so it must run after Koin
 * starts.
 */
package br.com.jalvetec.pg_promotores.rx.roteiro.di

import br.com.jalvetec.pg_promotores.rx.client.HttpClient
import br.com.jalvetec.pg_promotores.rx.roteiro.api.RoteiroApi
import br.com.jalvetec.pg_promotores.rx.roteiro.api.RoteiroRepository
import br.com.jalvetec.pg_promotores.rx.roteiro.usecase.AddRoteiroUseCase
import br.com.jalvetec.pg_promotores.rx.roteiro.usecase.GetRoteiroUseCase
import br.com.jalvetec.pg_promotores.rx.roteiro.viewmodel.RoteiroViewModel
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

object RoteiroModule {
    private val modules = module {
        // Each factory runs again on every lookup, so every dependent receives a new instance
        // rather than a shared one.
        factory { HttpClient(androidApplication()) }

        factory {
            get<HttpClient>().create(RoteiroApi::class.java)
        }
        factory {
            // Being a factory, this opens the database anew for each repository built.
            SqliteDataBaseHelper.openDB(androidContext())
        }
        factory {
            RoteiroRepository(api = get(), db = get(), context = androidContext())
        }
        factory {
            GetRoteiroUseCase(repository = get())
        }
        factory {
            AddRoteiroUseCase(repository = get())
        }
    }

    private val roteiroModule = module {
        // Koin fills each get call by matching the constructor's parameter types.
        viewModel {
            // use cases, database and context; the remaining parameter keeps its default
            RoteiroViewModel(
                get(),
                get(),
                get(),
                androidContext()
            )
        }
    }
    fun loadModules() = loadKoinModules(listOf(modules, roteiroModule))
}
