/*
 * Shows the data-collection menu for the current store visit as a three-column grid and controls
 * the visit's justification, checkout and transmission steps. onCreate wires the
 * EnviarDadosViewModel observers, then builds the toolbar and grid; validar_dados sets the button
 * states from the database and calls chama_task(roteiro), which refills the shared lista that
 * mRecycle displays. Checkout and transmission both refuse to proceed while mandatory items lack
 * coleta_ok, unless a justification is recorded, and transmission also needs a tipo 2 Check_In_Out
 * record. Confirming transmission calls viewModel.enviar(); the observers turn its commands into
 * progress text, error dialogs or, on success, onRetorno_3, which marks the route sent, clears the
 * session and deletes uploaded photos. Store messages load separately into a ViewPager with page
 * dots, gated by the MOBILE_MENSAGEM setting.
 */
package br.com.jalvetec.pg_promotores.coleta

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import br.com.jalvetec.pg_promotores.gps.GPSTrackerNew as GPSLocation
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ActivityMapa
import br.com.jalvetec.pg_promotores.principal.fragmento.FragmentoDialogoJustificativa
import br.com.jalvetec.pg_promotores.principal.mensagem.FragmentoMensagem
import br.com.jalvetec.pg_promotores.principal.mensagem.PageAdapterMensagem
import br.com.jalvetec.pg_promotores.recycle.RecycleItemDecoration
import br.com.jalvetec.pg_promotores.recycle.RecycleMenuColeta
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Check_In_Out
import br.com.jalvetec.pg_promotores.regras.model.MenuColeta
import br.com.jalvetec.pg_promotores.regras.model.Mobile_Mensagem
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.rx.enviardados.command.EnvioArquivoCommand
import br.com.jalvetec.pg_promotores.rx.enviardados.command.EnvioPesquisaCommand
import br.com.jalvetec.pg_promotores.rx.enviardados.viewmodel.EnviarDadosViewModel
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.Check_In_OutDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EnvioFotoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.MobileMensagemLojaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RoteiroDAOHelper

import com.pnikosis.materialishprogress.ProgressWheel

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.koin.android.viewmodel.ext.android.viewModel

class ActivityColeta : AppCompatProjeto() {


    /**
     * Created only in onStart and kept afterwards; while it is null or has no fix, a checkout is
     * stored with "0.0" coordinates.
     */
    private var mGps: GPSLocation? = null

    /**
     * Kept as one instance and refilled in place with clear/addAll rather than reassigned, so the
     * reference passed to RecycleMenuColeta stays current; onRetorno(Boolean, Int) indexes it by
     * adapter position.
     */
    var lista: ArrayList<MenuColeta> = ArrayList()

    /**
     * Built during field initialisation, before onCreate, and attached to the grid in controles.
     */
    var mRecycle: RecycleMenuColeta = RecycleMenuColeta(this, lista)


    /**
     * Supplied by Koin on first access; setUpObservers is the first use.
     */
    private val viewModel: EnviarDadosViewModel by viewModel()

    /**
     * The template is reloaded on every call because the previous call overwrote the text; for
     * example, "Foto 2 de 5" replaces the "__ENVIO" placeholder. Without the reload, later
     * progress updates would have no placeholder left to replace.
     */
    private fun refreshEnvio(mensagem: String) {
        findViewById<TextView>(R.id.tvLoading).text = getString(R.string.envia_dados)
        findViewById<TextView>(R.id.tvLoading).text = findViewById<TextView>(R.id.tvLoading).text.toString().replace("__ENVIO", mensagem)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_coleta)
        // Observers are registered first, then the screen and menu are built, then store messages
        // are loaded; any exception from these steps is logged rather than rethrown.
        try {
            setUpObservers()
            controles()
            ajudar_mobile_mensagem()

        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    private fun setUpObservers() {
        // Only AtualizaEnvioFoto and ErroArquivo are handled; any other file-upload command is
        // ignored here. An error hides the loading overlay and shows the message with HTML tags
        // converted to text.
        viewModel.envioArquivoCommand.observe(this, Observer { viewModelCommend ->
            if (viewModelCommend is EnvioArquivoCommand.AtualizaEnvioFoto){
                refreshEnvio("Foto ${viewModelCommend.numArquivoAtual} de ${viewModelCommend.qtdArquivos}")
            }else if (viewModelCommend is EnvioArquivoCommand.ErroArquivo){
                showLoading(false)
                Alerta.show(
                    this,
                    getString(R.string.foto),
                    String.format("%s", HtmlCompat.fromHtml(viewModelCommend.mensagemErro, HtmlCompat.FROM_HTML_MODE_COMPACT)), false)
            }
        })

        // Sucesso hides the overlay and passes true to onRetorno_3, which performs the local
        // clean-up after a successful upload.
        viewModel.envioPesquisaCommand.observe(this, Observer { viewModelCommend ->
            when (viewModelCommend) {
                is EnvioPesquisaCommand.Sucesso -> {
                    showLoading(false)
                    onRetorno_3(true,resources.getString(R.string.msg_sucesso))
                }

                is EnvioPesquisaCommand.AtualizaEnvioPesquisa -> {
                    refreshEnvio(resources.getString(R.string.msg_envio_pesquisa))
                }

                is EnvioPesquisaCommand.ErroPesquisa -> {
                    showLoading(false)
                    Alerta.show(
                        this,
                        getString(R.string.pesquisa),
                        HtmlCompat.fromHtml(viewModelCommend.mensagemErro, HtmlCompat.FROM_HTML_MODE_LEGACY).toString(),
                    false)
                }
            }
        })
    }



    /**
     * The collection content and the loading overlay always take opposite visibilities.
     */
    private fun showLoading(showLoading: Boolean) {
        findViewById<ConstraintLayout>(R.id.lnColeta).visibility = if(showLoading) View.GONE else View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clLoading).visibility = if(showLoading) View.VISIBLE else View.GONE
    }

    private fun controles() {
        findViewById<Toolbar>(R.id.toolbar).title = resources.getString(R.string.app_name)
        // The route must be in session; a null result makes !! throw, which onCreate's catch logs.
        val roteiro = Roteiro().retornar(this@ActivityColeta)
        findViewById<Toolbar>(R.id.toolbar).subtitle = HtmlCompat.fromHtml(roteiro!!.nomLoja.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val recycle = findViewById<RecyclerView>(R.id.recycle)
        recycle.setHasFixedSize(true)
        // Vertical grid with 3 columns per row.
        val mLayoutManager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
        recycle.layoutManager = mLayoutManager
        recycle.addItemDecoration(RecycleItemDecoration(10))
        recycle.adapter = mRecycle

        findViewById<ImageView>(R.id.btn_justificativa).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_justificativa).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_checkout).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_transmissao).setOnClickListener(this)

        // Besides setting the button icons, this starts the menu load through chama_task(roteiro).
        validar_dados()


        // Closing hides both the message panel and the close icon itself.
        findViewById<ImageView>(R.id.ivCloseMensagem).setOnClickListener {
            findViewById<ImageView>(R.id.ivCloseMensagem).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.mobile_mensagem_tela_2).visibility = View.GONE
        }


        val db = SqliteDataBaseHelper.openDB(this)
        // descricao is parsed as an Int: 1 shows the justification button, any other number hides
        // it, and a missing row hides it. A non-numeric value throws before the assignment, so the
        // button keeps the VISIBLE state set above.
        val configuracao = ConfiguracaoDAOHelper(db).select("JUSTIFICATIVA_COLETA")
        SqliteDataBaseHelper.closeDB(db)
        findViewById<ImageView>(R.id.btn_justificativa).visibility = if (configuracao != null) {
            val flAtivo = configuracao.descricao!!.toInt()
            if (flAtivo == 1) View.VISIBLE else View.GONE
        } else {
            View.GONE
        }


    }

    /**
     * The clicked view is compared with each button looked up by id, and the matching branch runs;
     * exceptions from any branch are logged.
     */
    override fun onClick(v: View?) {
        try {
            when {
                v == findViewById<ImageView>(R.id.btn_justificativa) -> {
                    val anim = AnimationUtils.loadAnimation(v!!.context, R.anim.anim_click_imageview)
                    v.startAnimation(anim)
                    val roteiro = Roteiro().retornar(this)
                    // The button stops accepting clicks while the dialog is open; nothing in this
                    // class makes it clickable again.
                    v.isClickable = false
                    val bundle = Bundle()
                    bundle.putInt("tela", 1)
                    bundle.putSerializable("roteiro", roteiro)
                    // The dialog receives tela=1 and the serialized route, and it cannot be
                    // dismissed by back or outside touches.
                    val mFragmento = FragmentoDialogoJustificativa()
                    mFragmento.arguments = bundle
                    mFragmento.isCancelable = false
                    mFragmento.show(supportFragmentManager, v)
                }
                v == findViewById<ImageView>(R.id.btn_checkout) -> {
                    val anim = AnimationUtils.loadAnimation(v!!.context, R.anim.anim_click_imageview)
                    v.startAnimation(anim)
                    val mPesquisa = Pesquisa().retornar(this)!!
                    val mRoteiro = Roteiro().retornar(this)!!
                    // Items are read from the adapter's own list.
                    val list = (findViewById<RecyclerView>(R.id.recycle).adapter as RecycleMenuColeta).mLista
                    //checa se tem todos itens obrigatorios de coleta de dados
                    val builderColeta = StringBuilder()
                    // Collects the indicador of every mandatory item that is not yet collected,
                    // each followed by <br/>. With two missing items, A and B, the result is
                    // "A<br/>B<br/>", which Html.fromHtml turns into separate lines for the _ITENS
                    // placeholder.
                    for (i in 0 until list.size) {
                        if (list[i].obrigatorio!!) {
                            if (!list[i].coleta_ok!!) {
                                builderColeta.append(String.format("%s%s", *arrayOf(list[i].indicador!!, "<br/>")))
                            }
                        }
                    }

                    //valida se obrigatoria a justificativa de coleta
                    if ( mPesquisa.codJustificativa!! <= 0 && builderColeta.isNotEmpty()) {
                        // Reached only when no justification is recorded (codJustificativa 0 or
                        // below) and at least one mandatory item is missing; a positive
                        // justification waives the mandatory items.
                        val ERROR_MSG = resources.getString(R.string.coleta_itens_obrigatorios).replace("_ITENS", Html.fromHtml(builderColeta.toString().trim()).toString())
                        Alerta.show(this, resources.getString(R.string.msg_atencao), ERROR_MSG, false)
                        return
                    }

                    // With a justification, the checkout is recorded here after a yes/no
                    // confirmation instead of opening the map screen.
                    if ( mPesquisa.codJustificativa!! > 0) {

                        val titulo = resources.getString(R.string.mapa_check_out)
                        val mensagem = resources.getString(R.string.mapa_checkinout_alerta)
                                .replace("_CHECKINOUT", resources.getString(R.string.mapa_check_out))
                                .replace("_LOJA", mRoteiro.nomLoja.toString())
                        Alerta.show(this, titulo, mensagem, resources.getString(R.string.btn_sim), DialogInterface.OnClickListener { dialogInterface, i ->
                            try {
                                val db1 = SqliteDataBaseHelper.openDB(this)
                                val mCheckin_OutDAOHelper = Check_In_OutDAOHelper(db1)
                                val mCheck = Check_In_Out()
                                // location stays null when GPS was never created or has no fix,
                                // and both coordinates then fall back to "0.0".
                                val location = mGps?.location
                                mCheck.codRoteiro = mPesquisa.codRoteiro
                                mCheck.codPessoa = mPesquisa.codPessoa
                                mCheck.codLoja = mPesquisa.codLoja
                                mCheck.codRota = mPesquisa.codRota
                                mCheck.data =  FormataData.retornaDataFormat(FormataData.SQL_3)
                                mCheck.latitude = location?.latitude?.toString() ?: "0.0"
                                mCheck.longitude = location?.longitude?.toString() ?: "0.0"
                                // tipo 2 is the value that validar_dados and the transmission
                                // branch query to decide whether a checkout exists.
                                mCheck.tipo = 2
                                mCheck.bateria = Util.getBatteryLevel(this).toString()
                                mCheck.foto = ""
                                mCheck.flFotoEnviada = 0
                                mCheck.flEnviado = 0
                                mCheck.erroEnvioOnline = ""
                                mCheck.androidId = Util.getIMEI(this@ActivityColeta)

                                // The record matched by deletar is removed before the new one is
                                // inserted, so a repeated confirmation does not add onto it.
                                mCheckin_OutDAOHelper.deletar(mCheck)
                                mCheckin_OutDAOHelper.insert(mCheck)

                                SqliteDataBaseHelper.closeDB(db1)


                                //disable menu checkout
                                findViewById<ImageView>(R.id.btn_checkout).setImageDrawable(resources.getDrawable(R.drawable.menu_checkout_ok))
                                // Together with the icon swap above, this mirrors the state
                                // validar_dados sets when a tipo 2 record exists.
                                findViewById<ImageView>(R.id.btn_checkout).isClickable = false
                            } catch (e: Exception) {
                                LogTrace.logCatch(this, javaClass, e, true)
                            }
                        }, false)
                        // Returns so that the map screen is not opened for a justified visit.
                        return
                    }


                    val bundle = Bundle()
                    // Reached with no justification and every mandatory item collected;
                    // ActivityMapa receives tipo 2.
                    bundle.putInt("tipo", 2)

                    SendIntent
                            .with()
                            .mClassFrom(this)
                            .mClassTo(ActivityMapa::class.java)
                            .mBundle(bundle)
                            .mType(R.integer.slide_from_right)
                            .go()
                }
                v == findViewById<ImageView>(R.id.btn_transmissao) -> {
                    val anim = AnimationUtils.loadAnimation(v!!.context, R.anim.anim_click_imageview)
                    v.startAnimation(anim)
                    // The result is discarded; the call only makes the branch throw, through !!,
                    // when no route is in session.
                    Roteiro().retornar(this)!!
                    val pesquisa = Pesquisa().retornar(this)!!
                    // This connection is closed on each early return below and again before the
                    // confirmation dialog.
                    val db = SqliteDataBaseHelper.openDB(this)

                    val checkInOutDAO = Check_In_OutDAOHelper(db)
                    val list = (findViewById<RecyclerView>(R.id.recycle).adapter as RecycleMenuColeta).mLista
                    //checa se tem todos itens obrigatorios de coleta de dados
                    val builderColeta = StringBuilder()
                    for (i in 0 until list.size) {
                        if (list[i].obrigatorio!!) {
                            if (!list[i].coleta_ok!!) {
                                builderColeta.append(String.format("%s%s", *arrayOf(list[i].indicador!!, "<br/>")))
                            }
                        }
                    }

                    //valida se obrigatoria a justificativa de coleta
                    if (pesquisa.codJustificativa!! <= 0 && builderColeta.isNotEmpty()) {
                        SqliteDataBaseHelper.closeDB(db)
                        // Same mandatory-item rule and message as the checkout branch.
                        val ERROR_MSG = resources.getString(R.string.coleta_itens_obrigatorios).replace("_ITENS", Html.fromHtml(builderColeta.toString().trim()).toString())
                        Alerta.show(this, resources.getString(R.string.msg_atencao), ERROR_MSG, false)
                        return
                    }

                    //valida roteiro check-out
                    if (checkInOutDAO.select(pesquisa.codRoteiro!!, 2)!!.size <= 0) {
                        // Reached when no tipo 2 record exists for the route, so transmission
                        // requires a completed checkout; a null result would throw through !!.
                        SqliteDataBaseHelper.closeDB(db)
                        Alerta.show(this, resources.getString(R.string.msg_atencao), resources.getString(R.string.msg_checkout_obrigatorio), false)
                        return
                    }

                    // Closed before the dialog because the confirmation callback does not use this
                    // connection.
                    SqliteDataBaseHelper.closeDB(db)



                        // On yes, the progress text is reset, the overlay is shown and the upload
                        // starts; all results come back through the observers in setUpObservers.
                        Alerta.show(this,
                            resources.getString(R.string.msg_pesquisa),
                            resources.getString(R.string.transmissao_msg_envio),
                            resources.getString(R.string.btn_sim),
                            DialogInterface.OnClickListener { _, _ ->
                                refreshEnvio("Dados")
                                showLoading(true)
                                viewModel.enviar()
                            }, false)


                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }

    }

    override fun onStart() {
        try {

            // GPS is created once and survives stop/start cycles; this must run before any
            // checkout can read a location.
            if (mGps == null) {
                mGps = GPSLocation(this)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, false)
        }

        super.onStart()
    }



    // Show/Hide ProgressBar
    fun show(bool: Boolean)
    {
        (findViewById(R.id.mprogress) as ProgressWheel).visibility = if (bool) View.VISIBLE else View.GONE

    }

    /**
     * Runs from controles and again whenever onRetorno_2 reports success; it refreshes both button
     * states and then reloads the menu.
     */
    private fun validar_dados() {
        try {
            val roteiro = Roteiro().retornar(this)!!
            val mPesquisa = Pesquisa().retornar(this)!!
            //ok justificativas
            if (mPesquisa.codJustificativa!! > 0) {
                findViewById<ImageView>(R.id.btn_justificativa).setImageDrawable(resources.getDrawable(R.drawable.menu_justificativa_ok))
            } else {
                findViewById<ImageView>(R.id.btn_justificativa).setImageDrawable(resources.getDrawable(R.drawable.menu_justificativa))
            }


            val db = SqliteDataBaseHelper.openDB(this)
            //checar check in out, disable menu fim de dia
            val checkInOutDAO = Check_In_OutDAOHelper(db)
            // An existing tipo 2 record means the checkout is done, so the button gets its "ok"
            // icon and stops accepting clicks; otherwise it is re-enabled.
            if (checkInOutDAO.select(roteiro.codRoteiro!!, 2)!!.size > 0) {
                findViewById<ImageView>(R.id.btn_checkout).setImageDrawable(resources.getDrawable(R.drawable.menu_checkout_ok))
                findViewById<ImageView>(R.id.btn_checkout).isClickable = false
            } else {
                findViewById<ImageView>(R.id.btn_checkout).setImageDrawable(resources.getDrawable(R.drawable.menu_checkout))
                findViewById<ImageView>(R.id.btn_checkout).isClickable = true
            }

            SqliteDataBaseHelper.closeDB(db)
            // The return value is not used.
            MenuColeta().retornar(this)
            //executar a task
            chama_task(roteiro)
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }

    }


    /**
     * A false result is ignored; true re-runs the whole refresh.
     */
    override fun onRetorno_2(b: Boolean, r: String) {
        if (b) {
            validar_dados()
        }
    }

    /**
     * On success, the route is updated to status 2, its check-in/out records are marked as sent,
     * the session is cleared and uploaded photo files are deleted. mPesquisa is read before the
     * deslogar calls, so its id and codRoteiro stay available afterwards.
     */
    override fun onRetorno_3(b: Boolean, r: String) {
        try {
            if (b) {
                val db = SqliteDataBaseHelper.openDB(this)
                val mPesquisa = Pesquisa().retornar(this)!!


                val roteiroDAOHelper = RoteiroDAOHelper(db)
                roteiroDAOHelper.update(mPesquisa.codRoteiro!!, 2)

                //check-in-out
                val checkInOutDAOHelper = Check_In_OutDAOHelper(db)
                checkInOutDAOHelper.updateEnviado(mPesquisa.codRoteiro!!)

                Roteiro().deslogar(this)
                Pesquisa().deslogar(this,true)


                //deletar fotos enviadas...
                val envioFotoDAOHelper = EnvioFotoDAOHelper(db)
                // Rows come from the pesquisa id and the route; a null or empty result deletes
                // nothing, and paths that are not regular files are skipped.
                val listEnvioFotos = envioFotoDAOHelper.selectApagarFotos(mPesquisa.id!!, mPesquisa.codRoteiro!!)
                if (listEnvioFotos != null && listEnvioFotos.isNotEmpty()) {
                    for (envioFotos in listEnvioFotos) {
                        val file = File(envioFotos.pathFoto)
                        if (file.isFile)
                            file.delete()
                    }
                }


                SqliteDataBaseHelper.closeDB(db)
            } else {
                // On failure, r is shown with its HTML tags converted to text.
                Alerta.show(this, resources.getString(R.string.msg_erro), Html.fromHtml(r).toString(), false)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, false)
        }

    }

    /**
     * Called at the end of every chama_task(roteiro) run, whatever the outcome; it hides the
     * spinner and redraws the whole grid. Both arguments are unused.
     */
    override fun onRetorno(b: Boolean, r: String) {
        show(false)
        mRecycle.notifyDataSetChanged()
    }

    /**
     * i is a position in lista. On true, the activity in that item's class_to opens; on false,
     * only that cell is redrawn.
     */
    override fun onRetorno(b: Boolean, i: Int) {
        try {
            if (b) {
                SendIntent
                        .with()
                        .mClassFrom(this)
                        .mClassTo(lista[i].class_to!!)
                        .mType(R.integer.slide_from_right)
                        .go()
            } else {
                mRecycle.notifyItemChanged(i)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }

    }

    /**
     * t is unused; the menu is simply reloaded for the route in session.
     */
    override fun onRetorno(t: Int) {
        try {
            val roteiro = Roteiro().retornar(this)
            chama_task(roteiro!!)
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }

    }

    /**
     * Launched on Dispatchers.Main with a fresh Job, so every step, menuroteiro included, runs on
     * the UI thread. isOk ends true only if the items load without error and the list is
     * non-empty; an exception leaves it false.
     */
    private fun chama_task(roteiro: Roteiro) {
        CoroutineScope(Job() + Dispatchers.Main).launch {
            var isOk = false
            show(true)
            lista.clear()

            mRecycle.notifyDataSetChanged()

            try {

                val pesquisa = Pesquisa().retornar(this@ActivityColeta)!!

                val db = SqliteDataBaseHelper.openDB(this@ActivityColeta)
                lista.clear()
                mRecycle.notifyDataSetChanged()
                val listaMenu = try {
                    // The inner finally closes the database even if menuroteiro throws; the outer
                    // catch then logs the error.
                    Roteiro().menuroteiro(roteiro, pesquisa, db, this@ActivityColeta)
                } finally {
                    SqliteDataBaseHelper.closeDB(db)
                }
                lista.addAll(listaMenu)

                //AVALIA SE HABILITA MENU
                onDisableMenu()
                isOk = lista.isNotEmpty()
            } catch (e: Exception) {
                LogTrace.logCatch(this@ActivityColeta, this.javaClass, e, false)
            } finally {
                // Always runs, so the spinner is hidden on both success and failure; cancelling
                // afterwards ends the one-off scope.
                onRetorno(isOk, "")
                this.cancel()
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            // The Up button follows the same route as back, then still returns the superclass
            // result.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Only voltar runs here; super.onBackPressed is not called from this override.
        voltar()
    }

    private fun voltar() {
        // Clears the MenuColeta, Roteiro and Pesquisa sessions, in that order.
        MenuColeta().deslogar(this@ActivityColeta)
        Roteiro().deslogar(this@ActivityColeta)
        Pesquisa().deslogar(this@ActivityColeta,true)
    }

    private fun onDisableMenu() {
        MenuColeta().deslogar(this@ActivityColeta)
    }

    private fun ajudar_mobile_mensagem() {
        chama_task()
    }

    private fun chama_task() {
        // The block moves straight onto the UI thread, so the message query also runs there; it is
        // the activity taken from Anko's async context.
        doAsync {
            uiThread {
                it.show(true)
                try {
                    val db = SqliteDataBaseHelper.openDB(this@ActivityColeta)
                    val mobileMensagemLojaDAOHelper = MobileMensagemLojaDAOHelper(db)
                    val pesquisa = Pesquisa().retornar(this@ActivityColeta)
                    val listAjudar = try {
                        // Messages are looked up by the store code in session; a null pesquisa or
                        // codLoja throws, the error is logged, and finally still hides the
                        // spinner.
                        mobileMensagemLojaDAOHelper.select(pesquisa!!.codLoja!!)
                    } finally {
                        SqliteDataBaseHelper.closeDB(db)
                    }
                    it.onRetorno(listAjudar)
                } catch (e: Exception) {
                    LogTrace.logCatch(this@ActivityColeta, this@doAsync.javaClass, e, false)
                } finally {
                    it.show(false)
                }
            }
        }
    }

    /**
     * The MOBILE_MENSAGEM setting acts as a switch: a missing row or the value 0 returns early and
     * leaves the panel as it was, and any other integer shows the messages.
     */
    override fun onRetorno(lista: ArrayList<Mobile_Mensagem>) {
        try {
            val db = SqliteDataBaseHelper.openDB(this)
            val configuracao = ConfiguracaoDAOHelper(db).select("MOBILE_MENSAGEM")
            SqliteDataBaseHelper.closeDB(db)

            var flexibilizaSenhaGerente = 0
            if (configuracao != null) {
                flexibilizaSenhaGerente = configuracao.descricao!!.toInt()
                if (flexibilizaSenhaGerente == 0) {
                    return
                }
            } else {
                return
            }


            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            val sliderDotspanel = findViewById<LinearLayout>(R.id.slide_dot)
            // Old dots are removed first, so repeated loads do not add extra indicators.
            sliderDotspanel.removeAllViews()

            if (lista.isNotEmpty()) {

                // One fragment per message, in list order, becomes one pager page.
                val fragmentos = ArrayList<FragmentoMensagem>()
                for (mobileMensagem in lista) {
                    val mFragmento = FragmentoMensagem(mobileMensagem)
                    fragmentos.add(mFragmento)
                }

                val mAdaptador = PageAdapterMensagem(supportFragmentManager, fragmentos)
                viewPager.adapter = mAdaptador
                //MUDA TELA
                findViewById<RelativeLayout>(R.id.mobile_mensagem_tela_2).  visibility = View.VISIBLE

                findViewById<ImageView>(R.id.ivCloseMensagem).visibility = View.VISIBLE

                // One dot per adapter page, with 8 px margins on the left and right.
                val dotscount = mAdaptador.count
                val dots = ArrayList<ImageView>()

                for (i in 0 until dotscount) {

                    val v = ImageView(this)
                    v.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_active_dot))
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.setMargins(8, 0, 8, 0)
                    sliderDotspanel.addView(v, params)
                    dots.add(v)
                    Log.e("TOTAL", "TO$i")
                }

                // The first dot starts active because the pager opens on page 0; index 0 exists
                // because the list is non-empty in this branch.
                dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.active_dot))

                viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    // Marks every dot inactive and then the selected page's dot active. With 3
                    // pages and page 1 selected, dot 1 is active and dots 0 and 2 are inactive.
                    override fun onPageSelected(position: Int) {

                        for (i in 0 until dotscount) {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(this@ActivityColeta, R.drawable.no_active_dot))
                            dots[position].setImageDrawable(ContextCompat.getDrawable(this@ActivityColeta, R.drawable.active_dot))
                        }

                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                })


            } else {
                // An empty list hides both the message panel and its close icon.
                findViewById<RelativeLayout>(R.id.mobile_mensagem_tela_2).visibility = View.GONE
                findViewById<ImageView>(R.id.ivCloseMensagem).visibility = View.GONE
            }


        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }

    }


}
