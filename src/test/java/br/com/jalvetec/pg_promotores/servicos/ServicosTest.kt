package br.com.jalvetec.pg_promotores.servicos

import android.app.ActivityManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import br.com.jalvetec.pg_promotores.Jornada
import br.com.jalvetec.pg_promotores.regras.model.Check_In_Out
import br.com.jalvetec.pg_promotores.regras.servicos.Servicos
import br.com.jalvetec.pg_promotores.regras.servicos.ServicosChamado
import br.com.jalvetec.pg_promotores.regras.servicos.ServicosConfiguracao
import br.com.jalvetec.pg_promotores.regras.servicos.ServicosTimer
import br.com.jalvetec.pg_promotores.regras.servicos.ServicosTracker
import br.com.jalvetec.pg_promotores.util.servicos.broadcast.SensorRestartServico
import br.com.jalvetec.pg_promotores.util.sqlite.dao.Check_In_OutDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.TrackerDAOHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import servidor.codRoteiro
import servidor.fotoRecebida
import servidor.int
import servidor.linhas
import servidor.lista
import servidor.pessoa
import servidor.texto
import java.io.File
import java.time.Duration
import java.time.LocalDate

/** The background services the main screen starts, run as the app starts them. */
class ServicosTest : Jornada() {

    private val iniciados = ArrayList<Intent>()

    /** Logs the promoter in through the login screen and keeps the services the main screen started. */
    private fun entrarComServicos() {
        entrar()
        generateSequence { shadowOf(app).nextStartedService }.forEach { iniciados.add(it) }
    }

    /** Runs a service from the intent the app started it with. */
    private fun <T : Service> rodar(classe: Class<T>): ServiceController<T> {
        val intent = iniciados.single { it.component!!.className == classe.name }
        return Robolectric.buildService(classe, intent).create().startCommand(0, 1)
    }

    private fun aparelho(latitude: Double, longitude: Double, bateria: Int) {
        val gerenciador = app.getSystemService(LocationManager::class.java)
        shadowOf(gerenciador).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis()
        })
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, bateria).putExtra(BatteryManager.EXTRA_SCALE, 100))
    }

    private fun contar(sql: String): Int = banco { db -> db.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) } }

    private fun pontos() = synchronized(servidor.dados) { servidor.lista("TRACKER").linhas().map { it.deepCopy() } }

    @Test
    fun rastreiaAPosicaoEEnviaOsPontos() {
        // The company tracks every minute.
        synchronized(servidor.dados) {
            servidor.lista("CONFIGURACAO").linhas().single { it.texto("tipoConfiguracao") == "TRACKER" }.addProperty("descricaoConfiguracao", "1")
        }
        aparelho(-23.5614, -46.6559, 80)
        entrarComServicos()
        assertEquals(
            listOf(ServicosTracker::class.java, ServicosConfiguracao::class.java, ServicosChamado::class.java, Servicos::class.java, ServicosTimer::class.java).map { it.name }.toSet(),
            iniciados.map { it.component!!.className }.toSet()
        )

        rodar(ServicosTracker::class.java)
        esperarAte { contar("SELECT COUNT(*) FROM TB_Tracker WHERE flEnviado = 1") == 1 }
        // Before the next tick the promoter is at a store in Santos.
        aparelho(-23.9608, -46.3336, 75)
        esperarAte(90) { contar("SELECT COUNT(*) FROM TB_Tracker WHERE flEnviado = 1") == 2 }

        val esperados = listOf(listOf(1.0, -23.5614, -46.6559, 80.0), listOf(1.0, -23.9608, -46.3336, 75.0))
        assertEquals(esperados, tabela("SELECT codPessoa, latitude, longitude, bateria FROM TB_Tracker ORDER BY id").map { l -> l.map { it!!.toDouble() } })
        assertEquals(esperados, pontos().map { p -> listOf("codPessoa", "latitude", "longitude", "bateria").map { p.texto(it)!!.toDouble() } })
    }

    @Test
    fun pontoRecusadoFicaPendenteEVaiNaProximaVez() {
        aparelho(-23.5670, -46.6920, 55)
        entrarComServicos()
        // The server no longer knows the person: it refuses the point.
        synchronized(servidor.dados) { servidor.lista("pessoas").remove(servidor.pessoa(1)) }
        rodar(ServicosTracker::class.java)
        esperarAte { ShadowLog.getLogsForTag("TRACKER").any { it.msg.startsWith("Ponto inválido") } }
        assertEquals(1, banco { TrackerDAOHelper(it).select().size })
        assertTrue(pontos().isEmpty())

        // Back on the server's books; the service's next start sends both points.
        servidor.recarregar()
        aparelho(-23.5890, -46.6340, 54)
        rodar(ServicosTracker::class.java)
        esperarAte { contar("SELECT COUNT(*) FROM TB_Tracker WHERE flEnviado = 1") == 2 }
        assertEquals(listOf(-46.6920, -46.6340), pontos().map { it.texto("longitude")!!.toDouble() })
    }

    @Test
    fun reenviaCheckInEFotoQueNaoForam() {
        aparelho(-23.5614, -46.6559, 70)
        entrarComServicos()
        // What a check-in left behind when it could not go at the time: its row and its photo.
        val foto = File(app.getExternalFilesDir(null), "checkin_1001.jpg")
        foto.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val codRoteiro = codRoteiro(servidor.lista("VISITAS").linhas().first(), LocalDate.now())
        banco { db ->
            Check_In_OutDAOHelper(db).insert(Check_In_Out().apply {
                this.codRoteiro = codRoteiro; codPessoa = 1; codLoja = 1001; codRota = 101; data = "2024-05-02 09:10:11.000"
                latitude = "-23.5614"; longitude = "-46.6559"; tipo = 1; bateria = "70.0"; this.foto = foto.absolutePath
                flFotoEnviada = 0; flEnviado = 0; erroEnvioOnline = ""; androidId = "x"
            })
        }

        rodar(ServicosTracker::class.java)
        esperarAte { contar("SELECT COUNT(*) FROM TB_CheckInOut WHERE flEnviado = 1 AND flFotoEnviada = 1") == 1 }

        assertTrue(servidor.fotoRecebida("checkin_1001.jpg"))
        val recebido = synchronized(servidor.dados) { servidor.lista("CHECKINOUT").linhas().single() }
        assertEquals(codRoteiro, recebido.int("codRoteiro"))
        assertEquals(1, recebido.int("tipo"))
        assertEquals("checkin_1001.jpg", recebido.texto("foto"))
    }

    @Test
    fun atualizaAConfiguracaoEEnviaOBancoQuandoPedido() {
        entrarComServicos()
        synchronized(servidor.dados) {
            servidor.lista("CONFIGURACAO").linhas().forEach {
                when (it.texto("tipoConfiguracao")) {
                    "TRACKER" -> it.addProperty("descricaoConfiguracao", "5")
                    "RETORNA_DB_MOBILE" -> it.addProperty("descricaoConfiguracao", "1")
                }
            }
        }

        rodar(ServicosConfiguracao::class.java)
        esperarAte { servidor.arquivos.keys.any { it.startsWith("db/1/") } }

        assertEquals("5", banco { ConfiguracaoDAOHelper(it).select("TRACKER")!!.descricao })
        val (caminho, bytes) = servidor.arquivos.entries.single { it.key.startsWith("db/") }.toPair()
        assertTrue(caminho, Regex("db/1/\\d{8}_1\\.db").matches(caminho))
        assertEquals("SQLite format 3", String(bytes, 0, 15, Charsets.US_ASCII))
        val envio = servidor.recebidos("img/salvaArquivoDb.php").single()
        assertEquals("1", envio.campos["codPessoa"])
        assertEquals("2", envio.campos["codPerfil"])
    }

    @Test
    fun semOPedidoOBancoNaoVai() {
        entrarComServicos()
        synchronized(servidor.dados) {
            servidor.lista("CONFIGURACAO").linhas().single { it.texto("tipoConfiguracao") == "DADOS_CONFIGURACAO" }.addProperty("descricaoConfiguracao", "45")
        }
        rodar(ServicosConfiguracao::class.java)
        esperarAte { ShadowLog.getLogsForTag("CONFIGURACAO").any { it.msg == "ATUALIZOU CONFIGURACAO COM SUCESSO" } }
        assertEquals("45", banco { ConfiguracaoDAOHelper(it).select("DADOS_CONFIGURACAO")!!.descricao })
        assertTrue(servidor.recebidos("img/salvaArquivoDb.php").isEmpty())
    }

    @Test
    fun oTimerParaQuandoOProcessoVigiadoNaoRodaEAvisaOReceptor() {
        entrarComServicos()
        val vigiado = ActivityManager.RunningAppProcessInfo().apply { processName = "br.com.jalvetec.havaianas" }
        val gerenciador = shadowOf(app.getSystemService(ActivityManager::class.java))
        gerenciador.setProcesses(listOf(vigiado))

        val timer = rodar(ServicosTimer::class.java)
        passar(Duration.ofSeconds(3))
        assertNull(shadowOf(app).nextStoppedService)

        gerenciador.setProcesses(emptyList())
        passar(Duration.ofSeconds(1))
        assertEquals(ServicosTimer::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        timer.destroy()
        val aviso = shadowOf(app).broadcastIntents.single { it.component?.className == SensorRestartServico::class.java.name }
        assertEquals(1, app.packageManager.queryBroadcastReceivers(aviso, 0).size)
    }
}
