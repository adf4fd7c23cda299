/*
 * Registers Koin definitions for the data-sending feature: an API proxy built by the shared
 * HttpClient, a repository wrapping it, two use cases over the repository, and a view model.
 * loadModules adds both module lists to the running Koin context, so Koin must already be started.
 */
package br.com.jalvetec.pg_promotores.rx.enviardados.di

import android.database.sqlite.SQLiteDatabase
import br.com.jalvetec.pg_promotores.rx.client.HttpClient
import br.com.jalvetec.pg_promotores.rx.enviardados.api.EnviarDadosAPI
import br.com.jalvetec.pg_promotores.rx.enviardados.api.EnviarDadosRepository
import br.com.jalvetec.pg_promotores.rx.enviardados.usecase.PostFileUseCase
import br.com.jalvetec.pg_promotores.rx.enviardados.usecase.PutEnviarDadosUseCase
import br.com.jalvetec.pg_promotores.rx.enviardados.viewmodel.EnviarDadosViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

object EnviarDadosModule {

    private val modules = module {
        // Factory definitions build a new instance on every injection, so nothing here is shared
        // between consumers.
        factory<EnviarDadosAPI> {
            get<HttpClient>().create(EnviarDadosAPI::class.java)
        }
        factory<EnviarDadosRepository> {
            EnviarDadosRepository(get())
        }
        factory<PostFileUseCase> {
            PostFileUseCase(get())
        }
        factory<PutEnviarDadosUseCase> {
            PutEnviarDadosUseCase(get())
        }
    }

    private val enviarDadosModule = module {
        viewModel<EnviarDadosViewModel> {
            // The untyped get() calls resolve by the constructor's parameter types. SQLiteDatabase
            // must be defined in another loaded module, or creating the view model fails.
            EnviarDadosViewModel(get(), get(), androidContext(), get<SQLiteDatabase>())
        }
    }

    fun loadModules() = loadKoinModules(
        listOf(modules, enviarDadosModule)
    )

}
