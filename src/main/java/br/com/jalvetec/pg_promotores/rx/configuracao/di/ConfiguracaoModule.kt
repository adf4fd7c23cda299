/*
 * Registers with Koin the chain for the configuration feature: the Retrofit service from
 * HttpClient, a repository over it, two use cases over that repository, and a view model.
 * loadModules adds both modules to a Koin context already started.
 */
package br.com.jalvetec.pg_promotores.rx.configuracao.di

import br.com.jalvetec.pg_promotores.rx.client.HttpClient
import br.com.jalvetec.pg_promotores.rx.configuracao.api.ConfiguracaoAPI
import br.com.jalvetec.pg_promotores.rx.configuracao.api.ConfiguracaoRepository
import br.com.jalvetec.pg_promotores.rx.configuracao.usecase.GetConfiguracaoUseCase
import br.com.jalvetec.pg_promotores.rx.configuracao.usecase.PostDbUseCase
import br.com.jalvetec.pg_promotores.rx.configuracao.viewmodel.ConfiguracaoViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

object ConfiguracaoModule {

    private val modules = module {

        // Declared as factory, so this lambda runs again on every injection instead of reusing one
        // instance.
        factory<ConfiguracaoAPI> { get<HttpClient>().create(
            ConfiguracaoAPI::class.java) }

        factory { ConfiguracaoRepository(get()) }

        factory { GetConfiguracaoUseCase(get()) }

        factory { PostDbUseCase(get()) }
    }

    private val configuracaoModules = module {
        // Both get() calls resolve by the constructor's parameter types, and androidContext()
        // fails unless Koin was started with an Android context.
        viewModel {
            ConfiguracaoViewModel(get(), get(), androidContext())
        }
    }

    fun loadModules() = loadKoinModules(listOf(modules, configuracaoModules))
}
