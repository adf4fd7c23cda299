/*
 * Registers the Koin definitions for this feature, a chain where the API feeds the repository,
 * which feeds the use case, which feeds the view model. loadModules adds both modules to a Koin
 * context that must already be started.
 */
package br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.di

import br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.api.AtendimentoNotificacaoAPI
import br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.api.AtendimentoNotificacaoRepository
import br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.usecase.GetAtendimentoUseCase
import br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.viewmodel.AtendimentoNotificacaoViewModel
import br.com.jalvetec.pg_promotores.rx.client.HttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

object AtendimentoNotificacaoModule {
    private val modules = module {
        factory<AtendimentoNotificacaoAPI> {
            // Needs an HttpClient definition from another loaded module, or resolution fails at
            // runtime.
            get<HttpClient>().create(AtendimentoNotificacaoAPI::class.java)
        }
        factory { AtendimentoNotificacaoRepository(get()) }
        factory { GetAtendimentoUseCase(get()) }
    }

    private val atendimentoModule = module {
        viewModel {
            // androidContext() works only if Koin was started with an Android context.
            AtendimentoNotificacaoViewModel(
                get(),
                androidContext()
            )
        }
    }

    fun loadModules() {
        loadKoinModules(listOf(modules, atendimentoModule))
    }
}
