/*
 * Starts Koin for the given Application. It registers the Application as the Android context,
 * enables Koin's Android logger and calls loadModules on each feature module object in turn.
 * startKoin may run only once per process, so this must be called a single time, as
 * Application.onCreate does.
 */
@file:JvmName("ApplicationExtensionKt")

package br.com.jalvetec.pg_promotores.util

import br.com.jalvetec.pg_promotores.coleta.formulario.module.FormularioModule
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.di.AjudaCustoModule
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.di.RelatorioAjudaCustoModule
import br.com.jalvetec.pg_promotores.rx.atendimentonotificacao.di.AtendimentoNotificacaoModule
import br.com.jalvetec.pg_promotores.rx.biblioteca.di.BibliotecaBackGroundModule
import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.di.CheckInOutBackgroundModule
import br.com.jalvetec.pg_promotores.rx.configuracao.di.ConfiguracaoModule
import br.com.jalvetec.pg_promotores.rx.enviardados.di.EnviarDadosModule
import br.com.jalvetec.pg_promotores.rx.roteiro.di.RoteiroModule
import br.com.jalvetec.pg_promotores.rx.tracker.di.TrackerModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

fun android.app.Application.startKoinApp() {
    startKoin {
        // this@startKoinApp is the Application receiver; a bare this inside the block would be the
        // KoinApplication being configured.
        androidContext(this@startKoinApp)
        androidLogger()
        RoteiroModule.loadModules()
        EnviarDadosModule.loadModules()
        CheckInOutBackgroundModule.loadModules()
        TrackerModule.loadModules()
        ConfiguracaoModule.loadModules()
        AtendimentoNotificacaoModule.loadModules()
        FormularioModule.loadModules()
        BibliotecaBackGroundModule.loadModules()
        AjudaCustoModule.loadModules()
        RelatorioAjudaCustoModule.loadModules()
    }
}
