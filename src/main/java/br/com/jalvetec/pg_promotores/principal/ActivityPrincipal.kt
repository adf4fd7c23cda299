/*
 * Main screen of the logged-in app. It starts the background services, wires the drawer, the
 * bottom bar and the refresh button, and fills the drawer header and menu from the local SQLite
 * database. Pressing refresh calls RoteiroViewModel.load. The results come back through the
 * LiveData observers set in setUpobservers, which hide the loading overlay and route to onRetorno
 * or getMensagemDesloga. onRetorno then repeats the message, calendar, menu and version checks.
 * The loading overlay's visibility doubles as a busy flag that blocks the drawer, the calendar and
 * back presses. `menu` and `relogio` are shared between lifecycle callbacks and coroutine results.
 */
package br.com.jalvetec.pg_promotores.principal

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.download.ActivityDownload
import br.com.jalvetec.pg_promotores.efetividade.ActivityEfetividadeGrafico
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.ActivityListaAjudaCustoNovo
import br.com.jalvetec.pg_promotores.principal.biblioteca.ActivityBiblioteca
import br.com.jalvetec.pg_promotores.principal.calendario.FragmentoDialogoCalendario
import br.com.jalvetec.pg_promotores.principal.chamado.ActivityChamado
import br.com.jalvetec.pg_promotores.principal.formulariopromotor.ActivityListaFormularioPromotor
import br.com.jalvetec.pg_promotores.principal.mensagem.FragmentoMensagem
import br.com.jalvetec.pg_promotores.principal.mensagem.PageAdapterMensagem
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.ActivityListaRelatorioAjudaCustoNovo
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.Mobile_Mensagem
import br.com.jalvetec.pg_promotores.regras.servicos.Servicos
import br.com.jalvetec.pg_promotores.regras.servicos.ServicosChamado
import br.com.jalvetec.pg_promotores.regras.servicos.ServicosConfiguracao
import br.com.jalvetec.pg_promotores.regras.servicos.ServicosTimer
import br.com.jalvetec.pg_promotores.regras.servicos.ServicosTracker
import br.com.jalvetec.pg_promotores.rx.roteiro.command.AddTablesCommand
import br.com.jalvetec.pg_promotores.rx.roteiro.viewmodel.RoteiroViewModel
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.BlackListApp_Util
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.SupportBase
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.BibliotecaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.CalendarioSemanaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.FormularioPromotorDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.MobileMensagemDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RoteiroDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.VersaoAppDAOHelper

import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.pnikosis.materialishprogress.ProgressWheel

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.schedulers.IoScheduler

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The View click handling in onClick, and the onRetorno and onRetorno_2 callbacks, override
 * members of AppCompatProjeto. setOnClickListener(this) therefore relies on that base class being
 * a View.OnClickListener, while drawer item clicks come in through the NavigationView listener
 * interface.
 */
class ActivityPrincipal : AppCompatProjeto(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Koin resolves this lazily, so the view model is created on first access, which happens in
     * setUpobservers during onCreate.
     */
    private val viewModel: RoteiroViewModel by viewModel()
    /**
     * Stays null until onCreateOptionsMenu runs. onRetorno_2 can be reached from a coroutine
     * before or after that point, so every use checks for null.
     */
    var menu: Menu? = null
    /**
     * Holds the once-per-second clock subscription so onDestroy can dispose it. Otherwise ticks
     * would keep writing to the views of a destroyed activity.
     */
    private var relogio: Disposable? = null
    /**
     * Order matters here: setContentView must come before controles, because controles and
     * everything it calls look views up by id. The observers are attached only after the first
     * round of database checks has been started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        try {
            // The background work of the logged-in app; a service already running is not created again.
            listOf(ServicosTracker::class.java, ServicosConfiguracao::class.java, ServicosChamado::class.java, Servicos::class.java, ServicosTimer::class.java)
                .forEach { startService(Intent(this, it)) }
            // Any exception while wiring views or reading the database is logged through LogTrace
            // instead of crashing onCreate, so the screen may come up partly filled.
            controles()
            setUpobservers()
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * The clock subscription is disposed before super.onDestroy so no further tick reaches
     * findViewById on a finished activity.
     */
    override fun onDestroy() {
        relogio?.dispose()
        super.onDestroy()
    }

    /**
     * Each of the three observers first calls showloading(false). That hides the overlay and
     * re-enables the refresh button whatever the outcome, then shows the matching alert or
     * follow-up.
     */
    private fun setUpobservers() {

        // A generic API failure shows the erro_api / erro_no_link strings. No retry is attempted;
        // the user can press refresh again.
        viewModel.errorCommand.observe(this, Observer{
            showloading(false)
            val msgAtencao = getString(R.string.erro_api)
            val msgErro = getString(R.string.erro_no_link)
            Alerta.show(this, msgAtencao, msgErro, false)
        })

        // Network failures get their own pair of strings so the user is told to check the
        // connection rather than the service.
        viewModel.validateErrorNetworkCommand.observe(this, Observer{
            showloading(false)
            val msgAtencao = getString(R.string.internet)
            val msgInternet = getString(R.string.erro_internet)
            Alerta.show(this, msgAtencao, msgInternet, false)
        })


        // AddTablesCommand is matched by type. Sucesso and ErrorInserir both end in onRetorno,
        // which redraws the menus. Deslogar instead clears the stored login.
        viewModel.addTablesCommand.observe(this, Observer {
            when(it){
                is AddTablesCommand.Sucesso ->{
                    showloading(false)
                    onRetorno(true, "Dados Carregados com Sucesso!")
                }

                is AddTablesCommand.ErrorInserir ->{
                    showloading(false)
                    // When the server sends no message, a fixed Portuguese fallback is used.
                    // Either way the text goes through onRetorno's HTML-to-text conversion.
                    onRetorno(false,it.mensagemJson.mensagem ?: "Não foi possível inserir os dados")
                }

                is AddTablesCommand.Deslogar ->{
                    showloading(false)
                    // Expired-session path: getMensagemDesloga deletes the login rows and asks the
                    // user to log in again.
                    getMensagemDesloga(it.mensagemJson.mensagem ?: "Usuário expirado, é preciso logar novamente no app.")
                }
            }
        })
    }

    /**
     * Besides showing or hiding the overlay, this toggles whether the refresh button accepts
     * clicks. That keeps a second load from starting while one is running. The bottom bar, the
     * calendar option and back presses read the same overlay visibility.
     */
    private fun showloading(isLoading : Boolean) {
        findViewById<ConstraintLayout>(R.id.clLoadingRoteiro).visibility = if (isLoading) View.VISIBLE else View.GONE
        findViewById<FloatingActionButton>(R.id.fab_atualizar).isClickable = !isLoading
    }

    /**
     * Wires every control once, fills the drawer from the database, starts the calendar and
     * message checks, and starts the clock. It is only called from onCreate.
     */
    private fun controles() {
        findViewById<DrawerLayout>(R.id.drawer_layout).apply {
            // The toggle connects the drawer to the toolbar's navigation icon. syncState makes the
            // icon match the drawer's current open or closed state.
            val toggle = ActionBarDrawerToggle(
                this@ActivityPrincipal, this, this@ActivityPrincipal.findViewById<Toolbar>(R.id.toolbar),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            )
            addDrawerListener(toggle)
            toggle.syncState()
        }
        // Drawer item taps go to onNavigationItemSelected below.
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        // The refresh button shares the activity-wide onClick with the profile photo; onClick
        // tells them apart by view identity.
        findViewById<FloatingActionButton>(R.id.fab_atualizar).setOnClickListener(this)

        // Obtendo uma referência para a bottom app bar
        setSupportActionBar(findViewById<BottomAppBar>(R.id.bottom_bar))
        // The bottom bar's navigation icon toggles the drawer. It does nothing while the loading
        // overlay is visible, so navigation cannot start during a load.
        findViewById<BottomAppBar>(R.id.bottom_bar).setNavigationOnClickListener {
            // CONDIÇÃO PARA O VERIFICAR SE O CARREGANDO ESTÁ VISIVEL
            if (findViewById<ConstraintLayout>(R.id.clLoadingRoteiro).visibility != View.VISIBLE){
                // OBTEM A REFERENCIA PARA O DRAWER LAYOUT
                val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
                // The drawer is anchored at GravityCompat.START, which is the left side in
                // left-to-right layouts.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    // CASO ESTÁ ABERTO, SERÁ FECHADO.
                    drawer.closeDrawer(GravityCompat.START)
                } else {
                    // CASO ESTEJA FECHADO, SERÁ ABERTO.
                    drawer.openDrawer(GravityCompat.START)
                }
            }
        }
        // Each of these reads the database on the main thread. The message and calendar checks
        // launch coroutines whose results arrive later through onRetorno(list) and onRetorno_2.
        ajustar_menus()
        ajustar_mobile_mensagem()
        ajustar_mobile_calendario()
        carregaFotoPerfil()
        // interval(1, 1, SECONDS) emits its first value after one second and then one every
        // second. Values are observed on the Android main thread because the TextView may only be
        // touched there.
        relogio = Observable.interval(1, 1, TimeUnit.SECONDS).subscribeOn(IoScheduler())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {

                override fun accept(aLong: Long) {
                    // Catching here keeps the stream alive. An exception escaping accept would end
                    // the subscription and stop the clock.
                    try {
                        // OBTEM A REFERENCIA PARA A HORA ATUAL E JOGA O RESULTADO PARA A APRESENTAÇÃO.
                        findViewById<TextView>(R.id.txt_data_hora).text = FormataData.retornaDataFormat(FormataData.Completo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     *
     * Essa função ajusta os itens do menu.
     */
    private fun ajustar_menus() {

        // The header view at index 0 holds the user name, the app version and the profile picture.
        val nav_view_drawer = findViewById<NavigationView>(R.id.nav_view)
        // Login().retornar supplies the current user. When it returns null, the first row of the
        // login table is used instead.
        val login = Login()
        // OBTEM AS INFORMAÇÕES DE LOGIN.
        var resultado: Login? = login.retornar(this)
        // OBTEM AS REFERENCIAS DOS CONTROLES DO MENU.
        val header = nav_view_drawer.getHeaderView(0)
        val nome = header.findViewById<View>(R.id.nome_usuario) as TextView
        val versao = header.findViewById<View>(R.id.versao_projeto) as TextView
        // The header picture shares the activity's onClick, which opens the saved profile photo in
        // a gallery view.
        val img_usuario = header.findViewById<View>(R.id.img_usuario) as CircleImageView
        img_usuario.setOnClickListener(this)
        // One database handle serves every query in this method. It is closed before the badge
        // texts are set, so no view work happens while it is open.
        val database = SqliteDataBaseHelper.openDB(this)

        if (resultado == null) resultado = LoginDAOHelper(database).select()
        val p = resultado
        // If neither source yields a login, the !! throws. The exception reaches the caller's
        // catch in onCreate or onRetorno, and the rest of the menu setup is skipped.
        nome.text = p!!.nomPessoa
        // Replaces the _VERSAO placeholder in the header text with the installed versionName. On
        // later calls the placeholder is already gone, so the replace leaves the text unchanged.
        versao.text = versao.text.toString().replace("_VERSAO", String.format("%s", SupportBase.getInfoApp(this).versionName))
        // Each configuration key enables one drawer item; the matching happens in the visibility
        // lines below.
        val vForm = ConfiguracaoDAOHelper(database).select("FORM_FORALOJA")
        val vChamado = ConfiguracaoDAOHelper(database).select("ATENDIMENTO")
        val vBiblioteca = ConfiguracaoDAOHelper(database).select("BIBLIOTECA")
        val vEfetividade = ConfiguracaoDAOHelper(database).select("EFETIVIDADE")
        val vPerfil = ConfiguracaoDAOHelper(database).select("MOB_CONFIGURACAO")
        val vAjc = ConfiguracaoDAOHelper(database).select("AJUDA_CUSTO") //AJUDA_CUSTO
        val vRajc = ConfiguracaoDAOHelper(database).select("RELATORIO_AJUDA_CUSTO") //RELATORIO_AJUDA_CUSTO

        // The mapping from position to feature is fixed. It uses the submenu of the first drawer
        // item, with positions 0 to 7 for roteiro, formulário, chamado, biblioteca, efetividade,
        // ajuda de custo, relatório and perfil. Reordering the menu resource changes which item
        // each line hides, and the first five items must have a TextView action view to act as a
        // badge.
        val menu = nav_view_drawer.menu.getItem(0).subMenu
        val tView_roteiro = menu!!.getItem(0).actionView as TextView
        val tView_formulario = menu.getItem(1).actionView as TextView
        val tView_chamado = menu.getItem(2).actionView as TextView
        val tView_biblioteca = menu.getItem(3).actionView as TextView
        val tView_efetividade = menu.getItem(4).actionView as TextView


        val mItemRoteiro = menu.getItem(0)
        val mItemFormulario = menu.getItem(1)
        val mItemChamado = menu.getItem(2)
        val mItemBiblioteca = menu.getItem(3)
        val mItemEfetividade = menu.getItem(4)
        val mItemAjc = menu.getItem(5)
        val mItemRajc = menu.getItem(6)
        val mItemPerfil = menu.getItem(7)

        // An item shows only when its configuration row exists and its descricao parses to exactly
        // 1. For example, "1" shows it, while "0", "2" or a missing row hides it. A non-numeric
        // descricao throws NumberFormatException.
        mItemFormulario.isVisible = vForm != null && vForm.descricao!!.toInt() == 1
        mItemChamado.isVisible = vChamado != null && vChamado.descricao!!.toInt() == 1
        mItemBiblioteca.isVisible = vBiblioteca != null && vBiblioteca.descricao!!.toInt() == 1
        mItemEfetividade.isVisible = vEfetividade != null && vEfetividade.descricao!!.toInt() == 1
        mItemPerfil.isVisible = vPerfil != null && vPerfil.descricao!!.toInt() == 1
        mItemAjc.isVisible = vAjc != null && vAjc.descricao!!.toInt() == 1
        mItemRajc.isVisible = vRajc != null && vRajc.descricao!!.toInt() == 1
        // These counts feed the badges. A badge is written only when its count is above zero; a
        // zero leaves the badge text as it was.
        var qtd = RoteiroDAOHelper(database).select().size
        val qtd_atendimento =
            AtendimentoDAOHelper(database).selectQuantidadeNaoLido(p.codPessoa!!)
        val qtd_finicial = BibliotecaDAOHelper(database).select()
        val qtd_f_a = FormularioPromotorDAOHelper(database).qtd(0)
        SqliteDataBaseHelper.closeDB(database)
        // String.format("%s", n) turns the number into badge text, for example 3 becomes "3".
        if (qtd > 0) tView_roteiro.text = String.format("%s", qtd)
        if (qtd_atendimento > 0) tView_chamado.text = String.format("%s", qtd_atendimento)
        if (qtd_finicial > 0) tView_biblioteca.text = String.format("%s", qtd_finicial)
        if (qtd_f_a > 0) tView_formulario.text = String.format("%s", qtd_f_a)
        // The menu refresh ends by re-running the message check, so the message pager is refreshed
        // whenever the menus are.
        chama_task()
    }

    private fun ajustar_mobile_mensagem() {
        // Reloads the message pager through chama_task.
        chama_task()
    }

    private fun ajustar_mobile_calendario() {
        // Re-checks whether the calendar toolbar item should be shown.
        chama_task_calendario()
    }

    /**
     * Verifica exibicao do mobile calendario
     */
    private fun chama_task_calendario() {
        // A fresh scope with its own Job on the main dispatcher. There is no withContext, so the
        // database query itself runs on the main thread. result stays false if opening or querying
        // throws, so the calendar item is then hidden.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            var result = false
            try {
                val database = SqliteDataBaseHelper.openDB(this@ActivityPrincipal)
                // The inner try/finally closes the database even when select throws. The exception
                // still reaches the outer catch.
                result = try {
                    CalendarioSemanaDAOHelper(database).select()
                } finally {
                    SqliteDataBaseHelper.closeDB(database)
                }
            } catch (e: Exception) {
                LogTrace.logCatch(this@ActivityPrincipal, this.javaClass, e, false)
            } finally {
                // cancel() ends this one-shot scope. onRetorno_2 is an ordinary call, so it still
                // runs after cancellation and always gets a result.
                this.cancel()
                onRetorno_2(result, "")
            }
        }
    }

    /**
     * Verifica exibicao do mobile mensagem
     */
    private fun chama_task() {
        // Same pattern as the calendar check. The message list reaches onRetorno(list) only when
        // the query succeeds, and the progress wheel is hidden in every case.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            try {
                val database = SqliteDataBaseHelper.openDB(this@ActivityPrincipal)
                val result = try {
                    MobileMensagemDAOHelper(database).select()
                } finally {
                    SqliteDataBaseHelper.closeDB(database)
                }
                onRetorno(result)
            } catch (e: Exception) {
                LogTrace.logCatch(this@ActivityPrincipal, this.javaClass, e, false)
            } finally {
                this.cancel()
                hide()
            }
        }
    }

    /**
     * Handles both the refresh button and the header profile picture, comparing v with the views
     * currently found by id.
     */
    override fun onClick(v: View?) {
        try {
            if (v == findViewById<FloatingActionButton>(R.id.fab_atualizar)) {
                // Two gates must pass before loading: a check against a blacklist of apps, and a
                // check that the device uses automatic date and time. If either fails, the method
                // returns before the overlay is shown.
                if (!BlackListApp_Util.validaBlackLIst(v!!.context)) return
                if (!Util.dataHoraAutomaticas(v.context)) return
                showloading(true)
                // INICIA TASK
                val login = Login()
                val mobile = login.retornar(v.context)
                mobile?.let{
                    // Sends the logged-in person, profile and sub-BU codes plus the device date in
                    // SQL format. The outcome arrives through the addTablesCommand, errorCommand
                    // or validateErrorNetworkCommand observers.
                    viewModel.load(
                        codPessoa = it.codPessoa!!,
                        codPerfil = it.codPerfil.toString(),
                        data_celular = FormataData.retornaDataFormat(FormataData.SQLData),
                        codSubBu = it.codSubBU.toString()
                    )
                }

            } else if (v == findViewById<CircleImageView>(R.id.img_usuario)) {
                // No login means there is no photo to show, so the click is ignored.
                val login = Login().retornar(this)
                if (login == null) return
                // VERIFICA SE O USUARIO TEM UMA FOTO DE PERFIL SALVA.
                if (!login.fotoPerfil.isNullOrEmpty()) {
                    val nav_view_drawer = findViewById<NavigationView>(R.id.nav_view)
                    // OBTEM AS REFERENCIAS DOS CONTROLES DO MENU.
                    val header = nav_view_drawer.getHeaderView(0)
                    // Reuses the bitmap already shown in the header instead of decoding fotoPerfil
                    // again. If the drawable is not a BitmapDrawable, the cast throws and the
                    // catch below logs it.
                    val bitmap_en =
                        ((header.findViewById<View>(R.id.img_usuario) as CircleImageView).drawable as BitmapDrawable).bitmap
                    if (bitmap_en != null) Util.showImageGallery(this, bitmap_en, v)
                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Picks the success or attention title from the flag. The HTML message is reduced to plain
     * text, for example "<b>Dados</b> ok" becomes "Dados ok". The message, calendar and menu state
     * are then refreshed, and the version check runs last.
     */
    override fun onRetorno(sucesso: Boolean, mensagem: String) {
        try {
            if (sucesso) {
                Alerta.show(
                    this,
                    resources.getString(R.string.msg_sucesso),
                    HtmlCompat.fromHtml(mensagem, HtmlCompat.FROM_HTML_MODE_COMPACT)
                        .toString(), true
                )
            } else {
                Alerta.show(
                    this, resources.getString(R.string.msg_atencao),
                    HtmlCompat.fromHtml(mensagem, HtmlCompat.FROM_HTML_MODE_COMPACT)
                        .toString(), true
                )
            }
            ajustar_mobile_mensagem()
            ajustar_mobile_calendario()
            ajustar_menus()
            validateVersao()
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Deletes every stored login row before showing the dialog, so the session is already gone
     * even before the user confirms. The dialog's button then calls Login.deslogar.
     */
    fun getMensagemDesloga(mensagem: String) {
        try {
            // use closes the database when the block ends, including when deletarTudo throws.
            SqliteDataBaseHelper.openDB(this).use { database ->
                LoginDAOHelper(database).deletarTudo()
            }
            Alerta.showT(this,
                resources.getString(R.string.msg_atencao),
                HtmlCompat.fromHtml(mensagem, HtmlCompat.FROM_HTML_MODE_COMPACT).toString(),
                getString(R.string.btn_ok), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    val login = Login()
                    login.deslogar(this@ActivityPrincipal, true)
                }
            }, false)
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Compares the version stored in the database with the installed versionName. On a mismatch it
     * deletes all roteiro rows and shows a dialog whose install button opens the download screen.
     * It returns true only in that case; a missing version row makes the !! throw, which is logged
     * and leaves false.
     */
    private fun alertaNovaVeraso(): Boolean {
        var tem = false
        try {
            val database = SqliteDataBaseHelper.openDB(this)
            try {
            val resultado = VersaoAppDAOHelper(database).select()
            val versao_en = SupportBase.getInfoApp(this).versionName
            val versao_cl = resultado!!.versao.toString()
            //Verifica se a versao instalada é a mesma cadastrada.
            if (versao_cl.trim { it <= ' ' } != versao_en) {
                tem = true
                val tDb = RoteiroDAOHelper(database)
                tDb.deletarTudo()
                // The title and description templates have their _PROJETO, _VERSAO and _MENSAGEM
                // placeholders filled from the app name, the stored version and its HTML
                // description converted to text.
                Alerta.showT(
                    this,
                    resources.getString(R.string.download_title)
                        .replace("_PROJETO", resources.getString(R.string.app_name)),
                    resources.getString(R.string.download_descricao)
                        .replace("_VERSAO", resultado.versao!!)
                        .replace("_PROJETO", resources.getString(R.string.app_name))
                        .replace(
                            "_MENSAGEM",
                            HtmlCompat.fromHtml(
                                resultado.descricao!!, HtmlCompat.FROM_HTML_MODE_COMPACT
                            ).toString()
                        ),
                    resources.getString(R.string.btn_instalar), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        onOpenDownload()
                    }
                },
                    false
                )
            }
            } finally {
                // Closes the database whether or not the comparison or the dialog setup threw.
                SqliteDataBaseHelper.closeDB(database)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
        return tem
    }

    /**
     * Opens ActivityDownload through the SendIntent builder with the slide-from-right transition
     * resource.
     */
    private fun onOpenDownload() {
        SendIntent.with()
            .mClassFrom(this)
            .mClassTo(ActivityDownload::class.java)
            .mType(R.integer.slide_from_right)
            .go()
    }

    /**
     * The calendar item opens a non-cancelable calendar dialog, but only while no load is in
     * progress. nav_menu is consumed with no action, and all other ids go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.id_calendario -> {
                if (findViewById<ConstraintLayout>(R.id.clLoadingRoteiro).visibility != View.VISIBLE){
                    val fragmentoDialogo = FragmentoDialogoCalendario()
                    fragmentoDialogo.isCancelable = false
                    fragmentoDialogo.show(supportFragmentManager, null)
                }
                true
            } R.id.nav_menu -> {
                true
            } else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Keeps the menu reference for onRetorno_2. The calendar item starts hidden and stays hidden
     * until the calendar check reports true.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menu = menu
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.calendario, menu)
        this.menu!!.findItem(R.id.id_calendario).isVisible = false
        return true
    }

    /**
     * Each destination starts its activity with the same slide-from-right transition, and the
     * drawer is closed afterwards. Returning true marks the tapped item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val type = R.integer.slide_from_right

        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_roteiro -> {
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityRoteiro::class.java)
                    .mType(type)
                    .go()
            }
            R.id.nav_chamado -> {
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityChamado::class.java)
                    .mType(type)
                    .go()
            }
            R.id.nav_configuracao -> {
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityConfiguracao::class.java)
                    .mType(type)
                    .go()
            }
            R.id.nav_ajc -> {
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityListaAjudaCustoNovo::class.java)
                    .mType(type)
                    .go()
            }
            R.id.nav_rajc -> {
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityListaRelatorioAjudaCustoNovo::class.java)
                    .mType(type)
                    .go()
            }
            R.id.nav_efetividade -> {
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityEfetividadeGrafico::class.java)
                    .mType(type)
                    .go()
            }
            R.id.nav_formulario -> {
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityListaFormularioPromotor::class.java)
                    .mType(type)
                    .go()
            }
            R.id.nav_biblioteca -> {
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityBiblioteca::class.java)
                    .mType(type)
                    .go()
            }
            // Leaving the app asks for confirmation first; only the "sim" button calls
            // Login.deslogar.
            R.id.nav_sair -> {
                //MOSTRA AO USUÁRIO O DIALOGO DE SAIR DO SISTEMA
                Alerta.show(
                    this,
                    resources.getString(R.string.msg_atencao),
                    resources.getString(R.string.msg_sair_sistema).replace(
                        "_SISTEMA",
                        resources.getString(R.string.app_name)
                    ),
                    resources.getString(R.string.btn_sim),
                    DialogInterface.OnClickListener { dialog, which ->
                        val login = Login()
                        // deslogar receives the activity and true.
                        login.deslogar(this, true) },
                    false
                )
            }
        }
        //FECHA O MENU
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        // Returning true is also what the NavigationView uses to show the tapped item as selected.
        return true
    }

    /**
     * On success the calendar item is shown after a 300 ms delay posted to this thread's looper.
     * If menu is still null when the block runs, nothing changes. On failure the item is hidden
     * right away. The message argument is not used.
     */
    override fun onRetorno_2(sucesso: Boolean, mensage: String) {
        try {
            if (sucesso) {
                Handler().postDelayed({
                    if (menu != null) {
                        val chamadoItem = menu!!.findItem(R.id.id_calendario)
                        //VERIFICAR SE NAO FOI ENCONTRADO
                        chamadoItem?.isVisible = true
                    }
                }, 300)

            } else {
                //VERIFICA SE A REFERENCIA DE MEMORIA É DIFERENTE DE NULL
                if (menu != null) {
                    //PROCURA O ITEM NO MENU
                    val chamadoItem = menu!!.findItem(R.id.id_calendario)
                    //VERIFICAR SE NAO FOI ENCONTRADO
                    chamadoItem?.isVisible = false
                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Shows the small progress wheel used by the message check. It is separate from the full
     * loading overlay controlled by showloading.
     */
    fun show() {
        val progresso = findViewById<ProgressWheel>(R.id.mprogress)
        progresso.visibility = View.VISIBLE
    }

    /**
     * Called from chama_task's finally, so the wheel is hidden whether or not the message query
     * succeeded.
     */
    fun hide() {
        val progresso = findViewById<ProgressWheel>(R.id.mprogress)
        progresso.visibility = View.GONE
    }

    /**
     * Rebuilds the message carousel only when the MOBILE_MENSAGEM setting exists and is not 0.
     * Otherwise it returns before touching the pager and also skips the profile photo reload at
     * the end. There is one FragmentoMensagem page and one dot per message.
     */
    override fun onRetorno(lista: ArrayList<Mobile_Mensagem>) {
        try {
            val database = SqliteDataBaseHelper.openDB(this)
            val configuracao = ConfiguracaoDAOHelper(database).select("MOBILE_MENSAGEM")
            SqliteDataBaseHelper.closeDB(database)
            // A missing row or a descricao of "0" disables the carousel; a non-numeric value
            // throws and is logged.
            if (configuracao == null || configuracao.descricao!!.toInt() == 0) return

            val viewpager = findViewById<View>(R.id.viewPager) as ViewPager
            val dotLayout = findViewById<View>(R.id.slide_dot) as LinearLayout
            // Old dots are removed first so that repeated calls from onRetorno do not pile up
            // indicators.
            dotLayout.removeAllViews()

            // CASO A LISTA TENHA VALORES..

            if (lista.isNotEmpty()) {
                val fragmentos = ArrayList<FragmentoMensagem>()
                for (mobile_mensagem in lista) { fragmentos.add(FragmentoMensagem(mobile_mensagem)) }
                val pagerAdapter = PageAdapterMensagem(supportFragmentManager, fragmentos)
                viewpager.adapter = pagerAdapter


                this.findViewById<View>(R.id.mobile_mensagem_tela_2).visibility = View.VISIBLE
                // PEGA O TOTAL
                val total = pagerAdapter.count
                val dots = ArrayList<ImageView>()

                // One inactive dot per page, with 8 px left and right margins. For example, three
                // messages produce three dots.
                for (i in 0 until total) {
                    val dot = ImageView(this)
                    dot.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_active_dot))
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.setMargins(8, 0, 8, 0)
                    dotLayout.addView(dot, params)
                    dots.add(dot)
                    Log.e("TOTAL", "TO$i")
                }
                // The first page is shown initially, so its dot starts active. Indexing 0 relies
                // on the adapter reporting at least one page, which the non-empty list check is
                // meant to give.
                dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.active_dot))
                // Listeners from earlier calls are cleared so only this call's dots list reacts to
                // page changes.
                viewpager.clearOnPageChangeListeners()
                viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // Every dot is reset to inactive and the selected one is marked active. For
                    // example, selecting page 2 of 3 leaves only dots[2] active.
                    override fun onPageSelected(position: Int) {
                        for (i in 0 until total) {
                            dots[i].setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@ActivityPrincipal,
                                    R.drawable.no_active_dot
                                )
                            )
                            dots[position].setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@ActivityPrincipal,
                                    R.drawable.active_dot
                                )
                            )
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {}
                })

            } else {
                // With no messages, the whole carousel area is hidden.
                this.findViewById<View>(R.id.mobile_mensagem_tela_2).visibility = View.GONE
            }
            carregaFotoPerfil()
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }


    /**
     * Back never calls super, so it never just closes the screen. It asks to log out instead, and
     * while the loading overlay is visible it does nothing.
     */
    override fun onBackPressed() {
        if (findViewById<ConstraintLayout>(R.id.clLoadingRoteiro).visibility != View.VISIBLE){
            Alerta.show(
            this, resources.getString(R.string.msg_atencao),
            resources.getString(R.string.msg_sair_sistema).replace("_SISTEMA", resources.getString(R.string.app_name)),
            resources.getString(R.string.btn_sim),
            DialogInterface.OnClickListener { dialog, which ->
                val login = Login()
                login.deslogar(this, true)
                }, false
            )
        }
    }

    /**
     * Loads the saved profile photo into the drawer header through Util.mostraImagemUsuario, keyed
     * by the person's code. Without a login or a photo, the header keeps its current image.
     */
    private fun carregaFotoPerfil() {
        try {
            val login = Login().retornar(this)
            if (login == null) return
            // VERIFICA SE O USUARIO TEM UMA FOTO DE PERFIL SALVA.
            if (!login.fotoPerfil.isNullOrEmpty()) {
                val photo = login.fotoPerfil
                Log.e("FOTO_PERFIL", photo!!)
                val nav_view_drawer = findViewById<NavigationView>(R.id.nav_view)
                // OBTEM AS REFERENCIAS DOS CONTROLES DO MENU.
                val header = nav_view_drawer.getHeaderView(0)
                (header.findViewById<View>(R.id.img_usuario) as CircleImageView).also {
                    Util.mostraImagemUsuario(this, it, login.fotoPerfil!!, login.codPessoa!!)
                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * The boolean from alertaNovaVeraso is not used here; only its side effects of clearing
     * roteiro data and showing the dialog matter.
     */
    private fun validateVersao() {
        alertaNovaVeraso()
    }
}
