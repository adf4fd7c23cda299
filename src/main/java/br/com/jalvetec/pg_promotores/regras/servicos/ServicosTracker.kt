package br.com.jalvetec.pg_promotores.regras.servicos

import android.app.Service
import android.content.Intent
import android.content.ServiceConnection
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import br.com.jalvetec.pg_promotores.gps.GPSTracker as GPSLocation
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.Tracker
import br.com.jalvetec.pg_promotores.rx.checkinoutbackground.viewmodel.CheckInOutBackgroundViewModel
import br.com.jalvetec.pg_promotores.rx.tracker.viewmodel.TrackerViewModel
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.TrackerDAOHelper
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import org.koin.android.ext.android.inject

/**
 * Background service that, on a timer, stores the current GPS position with the battery level as a
 * pending tracker row, then asks the view models to send pending tracker and check-in/out data.
 */
class ServicosTracker : Service() {

    private val TAG = "SERVER START"
    private val viewModelTracker: TrackerViewModel by inject()
    private val viewModelCheckInOutBackGround: CheckInOutBackgroundViewModel by inject()

    // Timer Operations
    private var timeDelay: Int? = 60
    private var timer: Timer? = null

    // ==================================================
    // === GPS - ATUALIZA√á√ïES - PEGAR A LOCALIZA√á√ÉO =====
    // ==================================================

    // Built once the service has its context (onCreate); it follows the location updates from then on.
    lateinit var gps: GPSLocation

    override fun onCreate() {
        super.onCreate()
        gps = GPSLocation(this)
        startService()
    }

    // Start Timer
    private fun startService() {

        val timer = Timer()
        this.timer = timer

        try {
            Log.i(TAG, "STARTADO")

            val db = SqliteDataBaseHelper.openDB(this);

            // VERIFICA SE EXISTE CONFIGURACAO
            val configuracao = ConfiguracaoDAOHelper(db).select("TRACKER")

            SqliteDataBaseHelper.closeDB(db);

            if (configuracao != null){

                // The TRACKER setting holds the interval in minutes. A non-numeric value throws,
                // the catch below logs it, and no timer is scheduled.
                this.timeDelay = configuracao.descricao!!.toInt()

            }

            SqliteDataBaseHelper.closeDB(db);

            // The first run is immediate, then one runs every timeDelay minutes: the default 60
            // gives 3,600,000 ms, and a setting of 15 gives 900,000 ms.
            timer.scheduleAtFixedRate(mainTask(), Date(), (timeDelay!! * 60000).toLong())

        } catch(e: Exception){

            LogTrace.logCatch(this, javaClass, e, false)

        }
    }

    private inner class mainTask : TimerTask() {
        override fun run() {
            // This runs on the timer thread, so the work is handed to the handler, which runs on
            // the thread that created the service.
            toastHandler.sendEmptyMessage(0)
        }
    }

    private val toastHandler = object : Handler() {
        override fun handleMessage(msg: Message) {

            try {

                val db: SQLiteDatabase = SqliteDataBaseHelper.openDB(this@ServicosTracker)

                // ================================================
                // =========== GRAVA A COORDENADA X Y =============
                // ================================================

                var loc: Location? = gps.location

                // Without a location fix the whole tick is skipped, including the check-in/out
                // send.
                if(loc == null){

                    return

                }

                // Prefer the in-memory login and fall back to the one stored in the database.
                var loginObject: Login? = Login().retornar(this@ServicosTracker)

                if(loginObject == null){

                    loginObject = LoginDAOHelper(db).select()

                }

                // PASSA REGISTROS
                if (loginObject != null) {

                    val tracker: Tracker?
                    tracker = Tracker()
                    tracker!!.codPessoa = loginObject!!.codPessoa
                    tracker!!.data = FormataData.retornaDataFormat(FormataData.SQL_3)
                    tracker!!.latitude = loc!!.latitude.toString()
                    tracker!!.longitude = loc!!.longitude.toString()
                    tracker!!.bateria = Util.getBatteryLevel(this@ServicosTracker).toString()
                    // 0 marks the row as not yet sent.
                    tracker!!.flEnviado = 0

                    TrackerDAOHelper(db).insert(tracker)

                    SqliteDataBaseHelper.closeDB(db)

                    Log.e("TRACKER", "CHAMOU TASK")

                    // EXECUTA TASK DE ENVIAR TRACKER
                    viewModelTracker.enviaTracker()
                }

                // EXECUTA TASK DE ENVIAR CHECKIN E CHECKOUT
                viewModelCheckInOutBackGround.enviaCheckInOut()

            } catch(e: Exception){

                LogTrace.logCatch(this@ServicosTracker, javaClass, e, false)

            }
        }
    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        gps.destruir()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun unbindService(conn: ServiceConnection) {
        super.unbindService(conn)
    }

}
