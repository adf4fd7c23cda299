/*
 * Wires the tracker chain into Koin: TrackerViewModel gets a PostTrackerUseCase over
 * TrackerRepository over TrackerAPI, and the registered HttpClient builds that TrackerAPI. None of
 * it resolves until loadModules runs.
 */
package br.com.jalvetec.pg_promotores.rx.tracker.di

import br.com.jalvetec.pg_promotores.rx.client.HttpClient
import br.com.jalvetec.pg_promotores.rx.tracker.api.TrackerAPI
import br.com.jalvetec.pg_promotores.rx.tracker.api.TrackerRepository
import br.com.jalvetec.pg_promotores.rx.tracker.usecase.PostTrackerUseCase
import br.com.jalvetec.pg_promotores.rx.tracker.viewmodel.TrackerViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

object TrackerModule {

    private val modules = module {
        // Each factory builds a fresh instance on every injection, and this one fails to resolve
        // unless an HttpClient is registered.
        factory<TrackerAPI> { get<HttpClient>().create(TrackerAPI::class.java) }
        factory<TrackerRepository> { TrackerRepository(get()) }
        factory<PostTrackerUseCase> { PostTrackerUseCase(get()) }
    }

    private val trackerModule = module {
        viewModel<TrackerViewModel> { TrackerViewModel(androidContext(), get()) }
    }

    /**
     * loadKoinModules needs Koin already started with an Android context, because the ViewModel
     * definition calls androidContext().
     */
    fun loadModules() = loadKoinModules(listOf(
        modules,
        trackerModule
    ))
}
