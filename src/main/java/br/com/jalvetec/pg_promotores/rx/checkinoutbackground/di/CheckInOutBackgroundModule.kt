/*
 * Registers Koin bindings for the background check-in/out flow: the Retrofit API built from the
 * shared HttpClient, its repository, two use cases, and two view models that each receive both use
 * cases plus the Android context. Nothing is registered until loadModules runs, which needs a
 * started Koin context.
 */
package br.com.jalvetec.pg_promotores.rx.checkinoutbackground.di

import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.api.CheckInOutBackgroundAPI
import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.api.CheckInOutBackgroundRepository
import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.usecase.PostFileUseCase
import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.usecase.PutEnviarCheckInOutUseCase
import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.viewmodel.CheckInOutBackgroundViewModel
import br.com.jalvetec.pg_promotores.rx.checkinoutmapa.viewmodel.CheckInOutMapaViewModel
import br.com.jalvetec.pg_promotores.rx.client.HttpClient
import br.com.jalvetec.pg_promotores.rx.enviardados.api.EnviarDadosRepository
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

object CheckInOutBackgroundModule {

    private val modules = module {

        // factory builds a new API instance on every injection instead of caching one.
        factory {
            get<HttpClient>().create(CheckInOutBackgroundAPI::class.java)
        }

        factory {
            CheckInOutBackgroundRepository(get())
        }

        // EnviarDadosRepository is not declared here, so it must come from another loaded module
        // or resolution fails.
        factory {
            PostFileUseCase(get<EnviarDadosRepository>())
        }

        factory {
            PutEnviarCheckInOutUseCase(get<CheckInOutBackgroundRepository>())
        }

    }

    private val trackerModule = module {

        viewModel {
            CheckInOutBackgroundViewModel(get<PostFileUseCase>(), get<PutEnviarCheckInOutUseCase>(), androidContext())
        }

        viewModel {
            CheckInOutMapaViewModel(get<PostFileUseCase>(), get<PutEnviarCheckInOutUseCase>(), androidContext())
        }

    }

    /**
     * Both modules load together so the view models can resolve the factories above.
     */
    fun loadModules() = loadKoinModules(listOf( modules, trackerModule))

}
