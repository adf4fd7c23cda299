/*
 * Shows a map with the user's live position and the current route's store, and records a check-in
 * or check-out for that store. Each location fix is stored in mLastLocation and passed through
 * Task to onRetorno, which redraws both markers. Tapping fab_init reads configuration rows to
 * decide whether a store photo is required and how close the user must be. After the user
 * confirms, gravar writes the record (and, for a check-in, a new Pesquisa), and the injected view
 * model sends it. setUpObservers turns the view model's result commands into navigation to
 * ActivityColeta or into error dialogs, while mTipo from the launching intent selects check-in
 * when it equals 1 and check-out otherwise.
 */
package br.com.jalvetec.pg_promotores.principal

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.ActivityColeta
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.Check_In_Out
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.rx.checkinoutmapa.command.EnvioCheckInOutCommand
import br.com.jalvetec.pg_promotores.rx.checkinoutmapa.viewmodel.CheckInOutMapaViewModel
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.BlackListApp_Util
import br.com.jalvetec.pg_promotores.util.CheckReadPermission
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.SupportImagem
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.Check_In_OutDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaPontoExtraDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.PesquisaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RoteiroDAOHelper

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.GeoApiContext
import com.google.maps.model.DirectionsResult

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.koin.android.ext.android.inject

/**
 * Also acts as the map-ready callback; the click and onRetorno overrides come from
 * AppCompatProjeto, and Task relies on the Location overload of onRetorno.
 */
class ActivityMapa : AppCompatProjeto(), OnMapReadyCallback {

    var mapFragment: SupportMapFragment? = null
    private lateinit var mMap: GoogleMap
    /**
     * Read from the "tipo" extra of the "bundle" bundle; 1 selects the check-in texts, config keys
     * and navigation, and any other value, including null, selects check-out.
     */
    private var mTipo: Int? = null
    /**
     * Path of the accepted store photo; it starts empty, is filled in onActivityResult, and is
     * copied into the saved Check_In_Out record by gravar.
     */
    private var mFoto = ""
    /**
     * Last accepted photo path, kept so that cancelling a retake can restore mFoto.
     */
    private var mFotoTemp = ""
    /**
     * Kept so the previous pair of markers can be removed before onRetorno adds the next pair.
     */
    private var mMarkerInicial: Marker? = null
    private var mMarkerFinal: Marker? = null
    /**
     * Most recent fix from the fused provider; fab_location, the distance check and gravar all
     * read it, and check-in is refused while it is still null.
     */
    var mLastLocation: Location? = null
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: LocationCallback
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Request code used for the location permission request and matched again in
     * onRequestPermissionsResult.
     */
    var LOCATION_REQUEST_CODE = 1

    /**
     * Despite its name, it becomes true after the first handled fix, so onRetorno moves the camera
     * only on that first fix.
     */
    var isFirstTime = false
    /**
     * Resolved lazily through Koin, so the view model is created on first use in setUpObservers.
     */
    private val viewModel: CheckInOutMapaViewModel by inject()


    /**
     * getConection must run first because it creates fusedLocationClient and locationCallback,
     * which onResume and onPause use; any setup failure is logged rather than crashing the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_maps)
        try {
            getConection()
            controles()
            setUpObservers()
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }

    }

    /**
     * Sets up the toolbar, click listeners and the map fragment, and asks for the map only once a
     * location permission is held.
     */
    private fun controles() {
        findViewById<Toolbar>(R.id.toolbar).setTitle(resources.getString(R.string.app_name))
        findViewById<Toolbar>(R.id.toolbar).setSubtitle(resources.getString(R.string.mapa))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<FloatingActionButton>(R.id.fab_init).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_location).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.img_foto).setOnClickListener(this)
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The request is made only when neither fine nor coarse location is granted; holding
        // either one is enough to load the map straight away.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_REQUEST_CODE
            )
        } else {
            // When permission is missing, onRequestPermissionsResult makes this call instead after
            // the user grants it.
            mapFragment!!.getMapAsync(this)
        }
        // Without the bundle, mTipo stays null and the screen behaves as check-out.
        if (intent.getBundleExtra("bundle") != null) {
            mTipo = intent.getBundleExtra("bundle")!!.getInt("tipo")
        }

    }

    override fun onClick(v: View?) {
        try {

            // Recenters on the last fix but keeps the current zoom, tilt and bearing; the button
            // does nothing before the first fix arrives.
            if (v === findViewById<View>(R.id.fab_location)) {
                if (mLastLocation != null) {
                    val latLng = LatLng(
                        mLastLocation!!.latitude,
                        mLastLocation!!.longitude
                    )
                    val cameraPosition = CameraPosition(
                        latLng,
                        mMap.cameraPosition.zoom,
                        mMap.cameraPosition.tilt,
                        mMap.cameraPosition.bearing
                    )
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                }
            } else if (v === findViewById<View>(R.id.fab_init)) {

                // Stops here until the read permission checked by CheckReadPermission is held; the
                // prompt is shown only on API 23 and later, where runtime permissions exist.
                if (!CheckReadPermission.validaPermissao(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CheckReadPermission.show(this)
                    }
                    return
                }

                val btnClickable = findViewById<FloatingActionButton>(R.id.fab_init)
                // Disabled so a second tap can't start a second flow; every exit path below,
                // including the dialog buttons and finally blocks, enables it again.
                btnClickable.isClickable = false

                val db: SQLiteDatabase = SqliteDataBaseHelper.openDB(this)
                val configuracaoDAOHelper =
                    ConfiguracaoDAOHelper(db)
                // The config row is chosen by mode: CHECKIN_FOTO when mTipo is 1, CHECKOUT_FOTO
                // otherwise.
                val confChave = if (mTipo != 1) "CHECKOUT_FOTO" else "CHECKIN_FOTO"
                val configuracao =
                    configuracaoDAOHelper.select(confChave)
                if (configuracao != null) {

                    // A descricao of "1" means a photo is required; any other number skips the
                    // photo and clears mFoto.
                    if (configuracao.descricao != null && configuracao.descricao!!.toInt() == 1) {
                        if (mFoto.isEmpty()) {
                            Alerta.show(
                                this,
                                resources.getString(R.string.foto_estabelecimento),
                                resources.getString(R.string.foto_estabelecimento_capturar),
                                resources.getString(R.string.btn_foto),
                                DialogInterface.OnClickListener { dialog, which ->
                                    try {
                                        // When validaBlackLIst reports false, the camera is not
                                        // opened and the button is simply enabled again.
                                        if (!BlackListApp_Util.validaBlackLIst(this)) {
                                            val btnClickable =
                                                findViewById<FloatingActionButton>(R.id.fab_init)
                                            btnClickable.isClickable = true
                                        } else {

                                            // Request code 1 is the one onActivityResult accepts
                                            // for a captured photo.
                                            Util.abrirCameraNova(
                                                this,
                                                1
                                            )

                                        }
                                        return@OnClickListener

                                    } catch (e: Exception) {
                                        LogTrace.logCatch(this, this.javaClass, e, true)
                                        return@OnClickListener
                                    } finally {
                                        val btnClickable =
                                            findViewById<FloatingActionButton>(R.id.fab_init)
                                        btnClickable.isClickable = true
                                    }

                                },
                                resources.getString(R.string.btn_cancelar),
                                DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                    val btnClickable = findViewById<FloatingActionButton>(R.id.fab_init)
                                    btnClickable.isClickable = true
                                },
                                false
                            )
                            // The check stops here; after the photo is taken the user must tap
                            // fab_init again, and this time mFoto is no longer empty.
                            return
                        }
                    } else {
                        // Clearing mFoto when no photo is required keeps an earlier capture out of
                        // the saved record.
                        mFoto = ""
                    }
                } else {
                    mFoto = ""
                }
                val roteiro = Roteiro().retornar(this)!!
                // Normalises the store coordinates to dot decimals, so "-23,55" becomes "-23.55";
                // a value of "0.0" stays "0.0" and is rejected below.
                roteiro.latitude = if (roteiro.latitude.toString().isNotEmpty() &&
                    roteiro.latitude.toString().replace(",", "0") != "0.0"
                ) roteiro.latitude.toString().replace(",", ".") else "0.0"

                roteiro.longitude = if (roteiro.longitude.toString().isNotEmpty() &&
                    roteiro.longitude.toString().replace(",", "0") != "0.0"
                ) roteiro.longitude.toString().replace(",", ".") else "0.0"

                // A missing fix aborts through the outer catch, which logs the message and enables
                // the button again.
                if (mLastLocation === null) {
                    throw RuntimeException(resources.getString(R.string.mapa_erro_localizacao))
                }

                // A store with either coordinate at "0.0" has no usable position, so neither the
                // distance check nor the record can proceed.
                if (
                    roteiro.latitude.toString() == "0.0" ||
                    roteiro.longitude.toString() == "0.0"
                ) {
                    throw RuntimeException(resources.getString(R.string.mapa_erro_localizacao_loja))
                }
                // The provider string is only a label; the point exists so that distanceTo can
                // measure the user-to-store distance.
                val mPontoLoja = Location("gps")
                mPontoLoja.latitude = roteiro.latitude!!.toDouble()
                mPontoLoja.longitude = roteiro.longitude!!.toDouble()

                // The title and HTML body share the "_CHECKINOUT" placeholder, which becomes the
                // check-in or check-out text, and the body also replaces "_LOJA" with the store
                // name.
                Alerta.show(
                    this,
                    resources.getString(R.string.mapa_checkin).replace(
                        "_CHECKINOUT",
                        if(mTipo != 1) resources.getString(R.string.mapa_check_out) else resources.getString(R.string.mapa_check_in)
                    ),
                    HtmlCompat.fromHtml(
                        resources.getString(R.string.mapa_checkinout_alerta).replace(
                            "_CHECKINOUT",
                            if (mTipo != 1) resources.getString(R.string.mapa_check_out) else resources.getString(R.string.mapa_check_in)
                        ).replace(
                            "_LOJA",
                            roteiro.nomLoja.toString()
                        ),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    ).toString(),
                    resources.getString(R.string.btn_sim),
                    DialogInterface.OnClickListener { dialog, which ->

                        try {
                            // Each guard below re-enables the button and leaves the dialog without
                            // saving anything.
                            if (!BlackListApp_Util.validaBlackLIst(this)) {
                                val btnClickable =
                                    findViewById<FloatingActionButton>(R.id.fab_init)
                                btnClickable.setClickable(true)
                                return@OnClickListener
                            }

                            // Check-in is refused unless the device uses automatic date and time,
                            // as reported by Util.dataHoraAutomaticas.
                            if (!Util.dataHoraAutomaticas(this)) {
                                val btnClickable =
                                    findViewById<FloatingActionButton>(R.id.fab_init)
                                btnClickable.setClickable(true)
                                return@OnClickListener
                            }

                            // Check-in is likewise refused unless the device clock uses 24-hour
                            // format.
                            if (!Util.format24Hours(this)) {
                                val btnClickable =
                                    findViewById<FloatingActionButton>(R.id.fab_init)
                                btnClickable.setClickable(true)
                                return@OnClickListener
                            }


                            // The distance config key is the upper-cased check-in or check-out
                            // config string, chosen by the same mTipo rule as elsewhere.
                            val confDescricao = if (mTipo == null || mTipo != 1) {
                                resources.getString(R.string.mapa_check_out_config).uppercase(Locale.getDefault())
                            } else {
                                resources.getString(R.string.mapa_check_in_config).uppercase(Locale.getDefault())
                            }

                            val db = SqliteDataBaseHelper.openDB(this)
                            val configuracao = ConfiguracaoDAOHelper(db).select(confDescricao)
                            // Blocks the check when the user is farther from the store than the configured distance
                            if (roteiro.flDistanciaLoja != null &&
                                roteiro.flDistanciaLoja!! == 1
                                && configuracao != null
                                && configuracao.descricao!!.toInt() > 0
                            ) {
                                // distanceTo returns metres, so a descricao of "100" with the user
                                // 150 m from the store shows the distance alert and saves nothing;
                                // at 80 m the flow continues. The check applies only when the
                                // route has flDistanciaLoja set to 1 and the configured value is
                                // above zero.
                                val mDistancia = configuracao.descricao!!.toFloat()
                                if (mLastLocation!!.distanceTo(mPontoLoja) > mDistancia) {
                                    Alerta.show(
                                        this,
                                        resources.getString(R.string.msg_atencao),
                                        resources.getString(R.string.mapa_distancia_alerta)
                                            .replace(
                                                "_CHECK",
                                                if (mTipo == null || mTipo != 1) {
                                                    resources.getString(R.string.mapa_check_out)
                                                        .uppercase(Locale.getDefault())
                                                } else {
                                                    resources.getString(R.string.mapa_check_in)
                                                        .uppercase(Locale.getDefault())
                                                }
                                            )
                                            .replace("_LOJA", roteiro.nomLoja.toString()),
                                        false
                                    )
                                    return@OnClickListener
                                }
                            }

                            // The loading view is shown before saving, and the record must be
                            // written before enviaCheckInOut runs so the view model has something
                            // to send; the observers hide the loading view again.
                            showLoading(true)
                            // mTipo is passed with !!, so this path expects the launching intent
                            // to have set "tipo".
                            gravar(mTipo!!, db)
                            SqliteDataBaseHelper.closeDB(db)
                            viewModel.enviaCheckInOut()

                        } catch (ex: Exception) {
                            LogTrace.logCatch(this, this.javaClass, ex, true)
                            val btnClickable = findViewById<FloatingActionButton>(R.id.fab_init)
                            btnClickable.isClickable = true

                        } finally {
                            // Runs after both success and failure, so the button is clickable
                            // again whichever way the dialog ends.
                            val btnClickable = findViewById<FloatingActionButton>(R.id.fab_init)
                            btnClickable.isClickable = true
                        }

                    },
                    resources.getString(R.string.btn_nao),
                    DialogInterface.OnClickListener { dialog, which ->
                        val btnClickable = findViewById<FloatingActionButton>(R.id.fab_init)
                        btnClickable.isClickable = true
                        dialog.dismiss()
                    },
                    false
                )

            } else if (v === findViewById<View>(R.id.img_foto)) {
                // Blocks repeated taps on the thumbnail until one of the dialog's choices enables
                // it again.
                v!!.isClickable = false
                Alerta.show(
                    this,
                    resources.getString(R.string.visualizar_abrir),
                    resources.getString(R.string.msg_o_que_deseja),
                    resources.getString(R.string.btn_visualizar),
                    DialogInterface.OnClickListener { dialog, which ->
                        try {
                            // The photo is reloaded from mFoto with its orientation corrected, at
                            // the 640 by 480 size given here, before it is shown.
                            val bm = SupportImagem.ajustOrientation(File(mFoto), 640, 480)!!
                            Util.showImageGallery(this, bm, v)
                            v.isClickable = true

                        } catch (ex: Exception) {
                            LogTrace.logCatch(this, this.javaClass, ex, true)
                        }
                    },
                    resources.getString(R.string.btn_foto_nova),
                    DialogInterface.OnClickListener { dialog, which ->
                        try {
                            if (!BlackListApp_Util.validaBlackLIst(this)) {
                                val btnClickable =
                                    findViewById<CircleImageView>(R.id.img_foto)
                                btnClickable.setClickable(true)
                                return@OnClickListener
                            }

                            // Uses the same request code 1 as the fab_init capture, so a new photo
                            // replaces mFoto through onActivityResult.
                            Util.abrirCameraNova(
                                this,
                                1
                            )
                            v.isClickable = true

                        } catch (ex: Exception) {
                            LogTrace.logCatch(this, this.javaClass, ex, true)
                            v.isClickable = true
                        }
                    },
                    resources.getString(R.string.btn_cancelar),
                    DialogInterface.OnClickListener { dialog, which ->
                        v.isClickable = true
                        dialog.dismiss() },
                    false)

            }

        } catch (e: Exception) {
            // Any failure in the click handling is logged and fab_init is enabled again, so a
            // thrown location error does not leave it dead.
            LogTrace.logCatch(this, this.javaClass, e, true)
            val btnClickable = findViewById<FloatingActionButton>(R.id.fab_init)
            btnClickable.isClickable = true
        }

    }

    /**
     * Builds one Check_In_Out from the current route, the last fix, the battery level, the photo
     * path and the device id, with both sent flags at 0 so the sender picks it up. For a check-in
     * it also starts a fresh Pesquisa.
     */
    private fun gravar(mTipo: Int, db: SQLiteDatabase) {

        val pesquisaDAOHelper = PesquisaDAOHelper(db)
        val roteiroDAOHelper = RoteiroDAOHelper(db)
        val check_in_out_daoHelper = Check_In_OutDAOHelper(db)
        val roteiro = Roteiro().retornar(this)
        val check_in_out = Check_In_Out()
        check_in_out.codRoteiro = roteiro!!.codRoteiro
        check_in_out.codPessoa = roteiro.codPessoa
        check_in_out.codLoja = roteiro.codLoja
        check_in_out.codRota = roteiro.codRota
        // The timestamp uses the FormataData.SQL_3 format, the same one used for the Pesquisa date
        // below.
        check_in_out.data = FormataData.retornaDataFormat(FormataData.SQL_3)
        check_in_out.latitude = mLastLocation!!.latitude.toString()
        check_in_out.longitude = mLastLocation!!.longitude.toString()
        check_in_out.tipo = mTipo
        check_in_out.bateria = Util.getBatteryLevel(this).toString()
        check_in_out.foto = mFoto
        check_in_out.flFotoEnviada = 0
        check_in_out.flEnviado = 0
        check_in_out.erroEnvioOnline = ""
        check_in_out.androidId = Util.getIMEI(this)
        // deletar is called with the same object just before insert, so the store sees a delete
        // followed by an insert for this check.
        check_in_out_daoHelper.deletar(check_in_out)
        check_in_out_daoHelper.insert(check_in_out)
        // Only a check-in (mTipo 1) opens a Pesquisa; a check-out only saves the Check_In_Out row.
        if (mTipo == 1) {
            val pesquisa = Pesquisa()
            pesquisa.codRoteiro = roteiro.codRoteiro
            pesquisa.codPessoa = roteiro.codPessoa
            pesquisa.codLoja = roteiro.codLoja
            pesquisa.codRota = roteiro.codRota
            pesquisa.codBu = roteiro.codBU
            pesquisa.codSubBu = roteiro.codSubBU
            pesquisa.data = FormataData.retornaDataFormat(FormataData.SQL_3)
            pesquisa.codJustificativa = 0
            pesquisa.desJustificativa = ""
            pesquisa.foto = ""
            pesquisa.flFotoEnviada = 0
            pesquisa.flPesquisaEnviada = 0
            // Any Pesquisa already stored for this route code is deleted first, and insert returns
            // the id that the rest of this block uses.
            pesquisaDAOHelper.deletar(roteiro.codRoteiro!!)
            pesquisa.id = pesquisaDAOHelper.insert(pesquisa)
            val pesquisaTemp = Pesquisa()
            // Pesquisa.iniciar receives the saved record, including the id just assigned.
            pesquisaTemp.iniciar(this, pesquisa)
            // The route row is updated with the value 1 for this route code.
            roteiroDAOHelper.update(roteiro.codRoteiro!!, 1)
            // Links pending extra-point collections for the store to the new Pesquisa id.
            atualizaPeRetorno(pesquisa.id!!, pesquisa.codLoja!!, db)
        }


    }

    /**
     * The map is styled and stored, its compass, location button and toolbar are turned off, and
     * the blue my-location layer is enabled.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        // setMapStyle returns false when the style can't be applied; in that case the method
        // returns before mMap is assigned or configured.
        val success = googleMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style)
        )
        if (!success) {
            return
        }
        mMap = googleMap
        mMap.uiSettings.isCompassEnabled = false
        mMap.uiSettings.isMyLocationButtonEnabled = false
        mMap.uiSettings.isMapToolbarEnabled = false
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission is requested again here, but the method still goes on to enable the
            // location layer.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_REQUEST_CODE
            )
        }
        // The layer draws the device position itself; the markers from onRetorno are added
        // separately.
        mMap.isMyLocationEnabled = true

    }

    /**
     * Despite its name, it prepares location access: it asks for permission if needed, builds the
     * request and callback that onResume and onPause use, and seeds mLastLocation from the
     * provider's cached fix.
     */
    @SuppressLint("MissingPermission")
    private fun getConection() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST_CODE
            )
        }
        // Updates are requested every 5 s, at most once per second, with high-accuracy priority.
        locationRequest = LocationRequest()
            .setInterval(5000)
            .setFastestInterval(1000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        // Each fix in a batch goes through updateLocation, so a batch of three fixes runs Task
        // three times and the last one wins.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult != null) {
                    for (location in locationResult.locations) {
                        updateLocation(location)
                    }
                }
            }
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The cached fix may be null, for example before any fix exists on the device; in that
        // case nothing happens until the first live update.
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                if (location != null) {
                    updateLocation(location)
                }
            }
    }

    /**
     * Updates stop while the screen is not in the foreground and start again in onResume.
     */
    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    private fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    @SuppressLint("MissingPermission")
    override fun onResume() {
        super.onResume()
        startLocationUpdates()
    }

    /**
     * Stores the fix and then runs a Task, which shows the progress bar and ends in onRetorno.
     */
    private fun updateLocation(localtion: Location) {
        mLastLocation = localtion
        Task(this).execute(mLastLocation)
    }

    /**
     * Returns quietly when no location permission is held; callbacks are delivered on the main
     * looper, so updateLocation runs on the UI thread.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) return

        fusedLocationClient.requestLocationUpdates(
            locationRequest, locationCallback,
            Looper.getMainLooper()
        )
    }

    /**
     * Holds the activity and sends one fix through a background step back to onRetorno on the UI
     * thread; the progress bar is shown in init, when the task is created.
     */
    class Task(private val context: ActivityMapa) :
        AsyncTask<Location?, Void?, Location?>() {
        private val callback: CallBack_Projeto?
        private var direction: DirectionsResult? = null
        /**
         * Returns the first argument unchanged, or null when it is null or when reading it throws.
         */
        override fun doInBackground(vararg params: Location?): Location? {
            try {
                return if (params[0] != null) {
                    params[0]
                } else null
            } catch (e: Exception) {
                LogTrace.logCatch(context, context.javaClass, e, false)
            }
            return null
        }

        /**
         * onRetorno hides the progress bar in its finally block, even when its result is null.
         */
        override fun onPostExecute(result: Location?) {
            super.onPostExecute(result)
            context.onRetorno(result)
        }

        /**
         * init runs when the task is constructed, which is on the UI thread in updateLocation,
         * before execute is called.
         */
        init {
            context.show()
            callback = context
        }
    }

    /**
     * Shows the progress bar while a Task is pending.
     */
    fun show() {
        (findViewById<View>(R.id.mprogress) as ProgressBar).visibility = View.VISIBLE
    }

    /**
     * Hides the progress bar again; onRetorno calls this in its finally block.
     */
    fun hide() {
        (findViewById<View>(R.id.mprogress) as ProgressBar).visibility = View.GONE
    }

    /**
     * Redraws the user and store markers for each non-null fix and fits both points in view on the
     * first one. A null fix changes nothing except hiding the progress bar.
     */
    override fun onRetorno(localtion: Location?) {
        try {
            if (localtion != null) {
                val roteiro = Roteiro().retornar(this)
                // Only commas are converted here, so "-46,63" becomes "-46.63"; an empty value
                // becomes "0.0" and the store marker is placed at 0,0.
                roteiro!!.latitude =
                    if (!roteiro.latitude.isNullOrEmpty()) roteiro.latitude.toString()
                        .replace(",", ".") else "0.0"
                roteiro.longitude =
                    if (!roteiro.longitude.isNullOrEmpty()) roteiro.longitude.toString()
                        .replace(",", ".") else "0.0"
                // The bounds include both points so the camera can frame the user and the store
                // together.
                val builder = LatLngBounds.Builder()
                builder.include(
                    LatLng(
                        localtion.latitude, localtion.longitude
                    )
                )
                builder.include(
                    LatLng(
                        roteiro.latitude!!.toDouble(), roteiro.longitude!!.toDouble()
                    )
                )
                val markerInicial =
                    MarkerOptions().position(LatLng(localtion.latitude, localtion.longitude))
                        .title(resources.getString(R.string.mapa_minha_posicao))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pessoa))
                val markerFinal = MarkerOptions().position(
                    LatLng(
                        roteiro.latitude!!.toDouble(), roteiro.longitude!!.toDouble()
                    )
                )
                    .title(roteiro.nomLoja!!).icon(
                        BitmapDescriptorFactory.fromResource(R.mipmap.ic_loja)
                    )
                // Removing the old markers first keeps exactly one user marker and one store
                // marker on the map.
                if (mMarkerInicial != null) mMarkerInicial!!.remove()
                if (mMarkerFinal != null) mMarkerFinal!!.remove()
                mMarkerInicial = mMap.addMarker(markerInicial)
                mMarkerFinal = mMap.addMarker(markerFinal)
                // 100 is the padding in pixels between the bounds and the map edge.
                val cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100)
                // Only the first handled fix moves the camera; later fixes move the markers but
                // leave the camera where the user put it.
                if (!isFirstTime) {
                    mMap.animateCamera(cu)
                }
                isFirstTime = true
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        } finally {
            hide()
        }
    }

    /**
     * The directions overload is left empty.
     */
    override fun onRetorno(direction: DirectionsResult?) {}
    /**
     * On failure it saves the error message on this route's check record, then offers a resend or
     * a move on to ActivityColeta; on success it goes straight to ActivityColeta.
     */
    override fun onRetorno_2(aBoolean: Boolean, mensagem: String) {
        try {
            if (!aBoolean) {

                val db = SqliteDataBaseHelper.openDB(this)
                val roteiro = Roteiro().retornar(this)
                val check_in_out_daoHelper = Check_In_OutDAOHelper(db)
                // updateErro is keyed by route code and mTipo, so the message lands on the
                // check-in or check-out row matching this screen.
                check_in_out_daoHelper.updateErro(roteiro!!.codRoteiro!!, mTipo!!, mensagem)
                SqliteDataBaseHelper.closeDB(db)

                Alerta.show(
                    this,
                    resources.getString(R.string.msg_erro),
                    Html.fromHtml(mensagem).toString(),
                    resources.getString(R.string.btn_reenviar),
                    DialogInterface.OnClickListener { dialog, which ->
                        viewModel.enviaCheckInOut()
                    },
                    resources.getString(R.string.btn_prosseguir),
                    DialogInterface.OnClickListener { dialog, which ->
                        SendIntent.with().mClassFrom(this).mClassTo(ActivityColeta::class.java)
                            .mType(
                                R.integer.slide_from_right
                            ).go()
                    },
                    false
                )
            } else {
                // A successful send continues to the collection screen, sliding in from the right.
                SendIntent.with().mClassFrom(this).mClassTo(ActivityColeta::class.java).mType(
                    R.integer.slide_from_right
                ).go()
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Each read builds a new GeoApiContext with a limit of 3 queries per second, the key from
     * resources, and one-minute connect, read and write timeouts.
     */
    private val geoContext: GeoApiContext
        get() = GeoApiContext()
            .setQueryRateLimit(3)
            .setApiKey(getString(R.string.spi_maps_key))
            .setConnectTimeout(1, TimeUnit.MINUTES)
            .setReadTimeout(1, TimeUnit.MINUTES)
            .setWriteTimeout(1, TimeUnit.MINUTES)


    /**
     * Only the fine-location request is made, so only the first grant result is checked; on a
     * grant the map is loaded, and on a denial a toast is shown.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_REQUEST_CODE) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapFragment!!.getMapAsync(this)
            } else {
                Toast.makeText(this, "Não foi concedido a permissão", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Takes the captured photo, files it under the route code with a check-in or check-out name,
     * removes the temporary capture, and shows the thumbnail.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // Request code 1 matches the Util.abrirCameraNova(this, 1) calls. The "arquivo" extra
            // holds the captured file path.
            if (resultCode == RESULT_OK &&
                requestCode == 1
            ) {
                val roteiro = Roteiro().retornar(this)!!
                val f =
                    File(data!!.extras!!.getString("arquivo")!!)
                // If the capture file is missing, a warning is shown and mFoto keeps its previous
                // value.
                if (f.isFile) {
                    val imgFilePath =
                        Uri.fromFile(File(data.extras!!.getString("arquivo")!!))
                    // The name prefix follows mTipo, "Foto_CheckIn" for 1 and "Foto_Checkout"
                    // otherwise, and the returned path becomes the new mFoto.
                    mFoto = Util.retornaCaminhoFotoURINew(
                        imgFilePath,
                        roteiro.codRoteiro!!,
                        if (mTipo != 1) "Foto_Checkout" else "Foto_CheckIn",
                        this
                    )!!
                    // The original capture is deleted only after the copy path has been returned.
                    f.delete()
                    Util.mostraImagem(findViewById(R.id.img_foto), mFoto)
                    // Records this path as the last accepted photo, so a later cancelled retake
                    // can restore it.
                    mFotoTemp = mFoto
                    findViewById<CircleImageView>(R.id.img_foto).visibility = View.VISIBLE
                } else {
                    Alerta.show(
                        this, resources.getString(R.string.msg_atencao),
                        resources.getString(R.string.erro_foto),
                        false
                    )
                }
            }
            // Cancelling a retake keeps the last accepted photo instead of clearing it.
            if (resultCode == RESULT_CANCELED) {
                mFoto = mFotoTemp
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }
        // super runs after the handling above, even when that handling threw and the error was
        // logged.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Home goes back to ActivityRoteiro from a check-in screen and to ActivityColeta from a
     * check-out screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            SendIntent.with().mClassFrom(this).mClassTo(
                if (mTipo != 1) ActivityColeta::class.java else
                    ActivityRoteiro::class.java
            ).mType(
                R.integer.slide_from_left
            ).go()
        }
        // The item is still passed to super after navigating.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Uses the same target rule as the home button and does not call super, so leaving always goes
     * through SendIntent.
     */
    override fun onBackPressed() {
        SendIntent.with().mClassFrom(this).mClassTo(
            if (mTipo != 1) ActivityColeta::class.java else
                ActivityRoteiro::class.java
        ).mType(
            R.integer.slide_from_left
        ).go()
    }

    /**
     * Shows the loading panel in place of the map, or the reverse, and fills in the loading text.
     */
    private fun showLoading(show: Boolean) {
        // The "__CHECKINOUT" placeholder is replaced with the start-of-survey or end-of-survey
        // text; once replaced, later calls find no placeholder and leave the text as it is.
        findViewById<TextView>(R.id.tvLoadingCheckin).text =
            findViewById<TextView>(R.id.tvLoadingCheckin).text
                .toString().replace(
                    "__CHECKINOUT",
                    if (mTipo != 1) resources.getString(R.string.mapa_fim_pesquisa) else resources.getString(
                        R.string.mapa_inicio_pesquisa
                    )
                )
        // The two views are toggled opposite each other, so exactly one of loading and map is
        // visible.
        findViewById<ConstraintLayout>(R.id.clLoading).visibility =
            if (show) View.VISIBLE else View.GONE
        findViewById<CoordinatorLayout>(R.id.clMapa).visibility =
            if (show) View.GONE else View.VISIBLE
    }

    private fun openColeta() {
        SendIntent.with().mClassFrom(this).mClassTo(ActivityColeta::class.java)
            .mType(
                R.integer.slide_from_right
            ).go()
    }

    /**
     * Every command hides the loading panel. Only success opens ActivityColeta; a server message
     * offers a resend, and the other errors just show a dialog and stay on the map.
     */
    private fun setUpObservers() {
        viewModel.envioCheckInOutCommand.observe(this, Observer {
            when (it) {
                is EnvioCheckInOutCommand.SucessoEnvio -> {
                    showLoading(false)
                    openColeta()
                }
                is EnvioCheckInOutCommand.ErroMensagemEnvio -> {
                    showLoading(false)
                    // reenvio's resend button shows loading again before calling enviaCheckInOut,
                    // so the observers handle the retry's result the same way.
                    reenvio(it.mensagemSincronizacaoDados.mensagem)

                }
                is EnvioCheckInOutCommand.ErroEnvio -> {
                    showLoading(false)
                    // Errors without a server message fall back to fixed strings, one for the
                    // check itself and one for the photo.
                    erroTela(getString(R.string.erro_checkin))
                }
                is EnvioCheckInOutCommand.ErroMensagemEnvioFoto -> {
                    showLoading(false)
                    erroTela(it.mensagemSincronizacaoDados.mensagem)
                }
                is EnvioCheckInOutCommand.ErroEnvioFoto -> {
                    showLoading(false)
                    erroTela(getString(R.string.erro_envio_foto))
                }
            }
        })
    }

    /**
     * The server message may contain HTML, so it is rendered to plain text before it is shown;
     * "prosseguir" leaves for ActivityColeta without resending.
     */
    private fun reenvio(msg: String) {
        Alerta.show(
            this,
            resources.getString(R.string.msg_erro),
            Html.fromHtml(msg).toString(),
            resources.getString(R.string.btn_reenviar),
            DialogInterface.OnClickListener { dialog, which ->
                showLoading(true)
                viewModel.enviaCheckInOut()
            },
            resources.getString(R.string.btn_prosseguir),
            DialogInterface.OnClickListener { dialog, which ->
                openColeta()
            },
            false
        )
    }

    /**
     * A one-button error dialog that leaves the user on the map.
     */
    private fun erroTela(msg: String) {
        Alerta.show(
            this,
            getString(R.string.erro),
            msg,
            false
        )
    }

    /**
     * When validaPeRetornoSemIdPesquisa reports pending extra-point records for the store, update
     * is called with the store and the new Pesquisa code so they are tied to it.
     */
    private fun atualizaPeRetorno(codPesquisa: Int, codLoja: Int, db: SQLiteDatabase) {

        val coletaPontoExtraDAOHelper = ColetaPontoExtraDAOHelper(db)

        if (coletaPontoExtraDAOHelper.validaPeRetornoSemIdPesquisa(codLoja)) {
            coletaPontoExtraDAOHelper.update(codLoja,codPesquisa)
        }

    }

}
