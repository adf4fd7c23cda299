/*
 * Base activity for the app's screens, registering a broadcast receiver and restyling the status
 * bar, toolbar and add button on every start according to which concrete activity is running.
 * onStart also reads two configuration rows from SQLite and sends the user back to
 * ActivityPrincipal when a gated screen is disabled or when a collection's stored date differs
 * from the current one. Subclasses inherit empty or stub callbacks for CallBack_Projeto and the
 * view listeners, so each can pass itself as a listener and override only what it needs. The
 * receiver set up in onStart lives in mReceiver until the next onStart replaces it or onDestroy
 * unregisters it.
 */
package br.com.jalvetec.pg_promotores.regras.controller

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.ActivityColeta
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityColetaFormulario
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormulario
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormularioHierarquia
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormularioSku
import br.com.jalvetec.pg_promotores.coleta.foto_execucao.ActivityColetaFotoExecucao
import br.com.jalvetec.pg_promotores.coleta.foto_execucao.ActivityListaFotoExecucao
import br.com.jalvetec.pg_promotores.coleta.movel.ActivityColetaMovel
import br.com.jalvetec.pg_promotores.coleta.movel.ActivityListaMovel
import br.com.jalvetec.pg_promotores.coleta.pontoextra.ActivityColetaPontoExtra
import br.com.jalvetec.pg_promotores.coleta.pontoextra.ActivityListaPontoExtra
import br.com.jalvetec.pg_promotores.coleta.produto.ActivityListaProduto
import br.com.jalvetec.pg_promotores.download.ActivityDownload
import br.com.jalvetec.pg_promotores.efetividade.ActivityAddLojaPromotor
import br.com.jalvetec.pg_promotores.efetividade.ActivityEfetividadeGrafico
import br.com.jalvetec.pg_promotores.efetividade.ActivityListaEfetividade
import br.com.jalvetec.pg_promotores.principal.ActivityApresentecao
import br.com.jalvetec.pg_promotores.principal.ActivityConfiguracao
import br.com.jalvetec.pg_promotores.principal.ActivityLogin
import br.com.jalvetec.pg_promotores.principal.ActivityMapa
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.principal.ActivityRoteiro
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.ActivityListaAjudaCustoNovo
import br.com.jalvetec.pg_promotores.principal.biblioteca.ActivityBiblioteca
import br.com.jalvetec.pg_promotores.principal.chamado.ActivityChamado
import br.com.jalvetec.pg_promotores.principal.chamado.ActivityChamadoDetalhe
import br.com.jalvetec.pg_promotores.principal.formulariopromotor.ActivityListaFormularioPromotor
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.ActivityListaRelatorioAjudaCustoNovo
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.Grafico
import br.com.jalvetec.pg_promotores.regras.model.GraficoResumoShare
import br.com.jalvetec.pg_promotores.regras.model.Mobile_Mensagem
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.servicos.broadcast.BroadCastReceived
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.model.DirectionsResult

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements the project callback interface together with click, checked-change and spinner
 * listeners, so any subclass can hand `this` to views and background tasks as the single listener
 * object.
 */
abstract class AppCompatProjeto : AppCompatActivity(),
    CallBack_Projeto,
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener,
    AdapterView.OnItemSelectedListener {

    /**
     * Does nothing unless a subclass overrides it, so callers may invoke this no-argument callback
     * on any subclass.
     */
    override fun onRetorno() {

    }

    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        TODO("not implemented")
    }

    override fun onRetorno(aBolean: Boolean, data: String?, mensagem: String?) {
        TODO("Not yet implemented")
    }

    override fun onRetorno_2(aBoolean: Boolean, mensagem: String) {
        TODO("not implemented")
    }

    override fun onRetorno_3(aBoolean: Boolean, mensagem: String) {
        TODO("not implemented")
    }

    override fun onRetorno(direction: DirectionsResult?) {
        TODO("not implemented")
    }

    override fun onRetornoFotoGrupo(aBolean: Boolean, data: String?, mensagem: String?) {
        TODO("Not yet implemented")
    }

    override fun onRetorno(aBoolean: Boolean, mensagem: String, atendimento: AtendimentoChamado) {
        TODO("not implemented")
    }

    override fun onRetorno(lista: ArrayList<Mobile_Mensagem>) {
        TODO("not implemented")
    }

    override fun onRetorno(vararg params: Int) {
        TODO("not implemented")
    }

    override fun onRetorno_Roteiro(lista: ArrayList<Roteiro>) {
        TODO("not implemented")
    }

    override fun onRetorno(posicao: Int) {
        TODO("not implemented")
    }

    override fun onRetorno(localtion: Location?) {
        TODO("not implemented")
    }

    override fun onRetorno(z: Boolean, posicao: Int) {
        TODO("not implemented")
    }

    override fun onRetorno(aBolean: Boolean, data: String?, mensagem: String?, nomeArquivo: String?) {
        TODO("Not yet implemented")
    }

    override fun onRetornoDownloadBiblioteca(arquivo: String, position: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Left empty, so a resumo-share result reaching a subclass that does not override this is
     * ignored.
     */
    override fun onRetornoResumoShare(resumoShare: ArrayList<GraficoResumoShare>?) {

    }

    override fun onRetorno(aBoolean: Boolean, grafico: Grafico) {
        TODO("Not yet implemented")
    }

    override fun onRetorno(obj: Any) {
        TODO("Not yet implemented")
    }

    /**
     * Empty default; only subclasses that override it react to checkbox or switch changes.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    }

    /**
     * Empty default; clicks on views that use the activity as listener are ignored unless the
     * subclass overrides this.
     */
    override fun onClick(v: View?) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        TODO("Not yet implemented")
    }

    override fun onRetorno(nivel: Int?, codSemana: Int?) {
        TODO("Not yet implemented")
    }

    override fun onRetorno(nivel: Int, codPessoa: Int, codCompetencia: Int, dataRoteiro: String) {
        TODO("Not yet implemented")
    }

    /**
     * Holds the receiver registered in onStart; it stays registered across stop and restart cycles
     * until onStart replaces it or onDestroy unregisters it.
     */
    var mReceiver: BroadCastReceived? = null

    /**
     * Runs every time the activity becomes visible, so all styling, redirects and date checks here
     * repeat after returning from another screen; super.onStart is called last, after the try
     * block.
     */
    override fun onStart() {
        try {
            // Unregisters the receiver from the previous start before creating a new one, so a
            // restarted activity never holds two registrations listening for the same action.
            mReceiver?.let { unregisterReceiver(it) }

            mReceiver = BroadCastReceived()
            val intentFilter = IntentFilter()
            // Listens for the single action named by mBroadCast at the moment of registration;
            // changing mBroadCast later does not affect a receiver already registered.
            intentFilter.addAction(mBroadCast)
            registerReceiver(mReceiver, intentFilter)

            //BARRA TRANSLATUCENT----------------------------------------------------------
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // Matches the exact runtime class with equality, so a subclass of a listed
                // activity is not treated as translucent; these screens get a transparent status
                // bar with content drawn beneath it.
                val mTranslucents = arrayListOf(
                    ActivityApresentecao::class,
                    ActivityLogin::class,
                    ActivityBiblioteca::class,
                    ActivityChamado::class,
                    ActivityChamadoDetalhe::class,
                    ActivityConfiguracao::class,
                    ActivityRoteiro::class,
                    ActivityListaFormularioPromotor::class,
                    ActivityListaFormulario::class,
                    ActivityListaFormularioSku::class,
                    ActivityListaFormularioHierarquia::class,
                    ActivityListaFotoExecucao::class,
                    ActivityListaPontoExtra::class,
                    ActivityListaMovel::class,
                    ActivityListaProduto::class,
                    ActivityListaProduto::class,
                    ActivityPrincipal::class,
                    ActivityDownload::class,
                    ActivityListaAjudaCustoNovo::class,
                    ActivityListaRelatorioAjudaCustoNovo::class
                ).contains(this::class)

                // Clearing the translucent flag and allowing the window to draw system bar
                // backgrounds is what lets statusBarColor take effect for these screens.
                if (mTranslucents) {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    window.statusBarColor = Color.TRANSPARENT
                }

                    // Applied to every activity whose layout has a toolbar: white title and
                    // subtitle and a home icon; the blocks below run afterwards and overwrite
                    // these settings for their own screens, so their order matters.
                    findViewById<Toolbar>(R.id.toolbar)?.apply {
                        setTitleTextColor(resources.getColor(R.color.branco))
                        setSubtitleTextColor(resources.getColor(R.color.branco))
                        setNavigationIcon(R.drawable.ic_home_4)
                    }

                    //EXCESSụ
                    if (arrayListOf(
                            ActivityMapa::class
                        ).contains(this::class)
                    ) {
                        // ActivityMapa replaces the white text with the project color and uses the
                        // plain home icon instead.
                        findViewById<Toolbar>(R.id.toolbar)?.apply {
                            setTitleTextColor(resources.getColor(R.color.projeto))
                            setSubtitleTextColor(resources.getColor(R.color.projeto))
                            setNavigationIcon(R.drawable.ic_home)
                        }
                    }

                    //NEUTROS
                    if (arrayListOf(
                            ActivityRoteiro::class,
                            ActivityBiblioteca::class,
                            ActivityChamado::class,
                            ActivityChamadoDetalhe::class,
                            ActivityListaFormularioPromotor::class,
                            ActivityConfiguracao::class,
                            ActivityListaAjudaCustoNovo::class,
                            ActivityListaRelatorioAjudaCustoNovo::class
                        ).contains(this::class)
                    ) {
                        // Gives the toolbar a solid project-color background and paints the status
                        // bar the same color; window here resolves to the activity's window, since
                        // Toolbar has none of its own.
                        findViewById<Toolbar>(R.id.toolbar)?.apply {
                            background = ColorDrawable(resources.getColor(R.color.projeto))
                            setTitleTextColor(resources.getColor(R.color.branco))
                            setSubtitleTextColor(resources.getColor(R.color.branco))
                            setNavigationIcon(R.drawable.ic_home_branco)
                            window.statusBarColor = resources.getColor(R.color.projeto)
                        }
                        // The add button is optional: when the layout lacks fab_adicionar the
                        // lookup yields null and the styling is skipped.
                        findViewById<FloatingActionButton>(R.id.fab_adicionar)?.apply {
                            backgroundTintList = resources.getColorStateList(R.color.projeto)
                            setImageResource(R.drawable.ic_adicionar_projeto_branco)
                        }
                    }

                    //ResumoShare
                    if (arrayListOf(
                            ActivityColeta::class,
                            ActivityListaProduto::class,
                            ActivityListaFormulario::class,
                            ActivityListaFormularioSku::class,
                            ActivityListaFormularioHierarquia::class,
                            ActivityColetaFormulario::class,
                            ActivityListaFotoExecucao::class,
                            ActivityColetaFotoExecucao::class,
                            ActivityListaPontoExtra::class,
                            ActivityColetaPontoExtra::class,
                            ActivityListaMovel::class,
                            ActivityColetaMovel::class,
                            ActivityEfetividadeGrafico::class,
                            ActivityListaEfetividade::class,
                            ActivityAddLojaPromotor::class,
                            ActivityListaAjudaCustoNovo::class,
                            ActivityListaRelatorioAjudaCustoNovo::class
                        ).contains(this::class)
                    ) {
                        // Collection and effectiveness screens get the same solid project-color
                        // toolbar and add button as the neutral screens; the two lists share
                        // ActivityListaAjudaCustoNovo and ActivityListaRelatorioAjudaCustoNovo,
                        // which end with identical styling either way.
                        findViewById<Toolbar>(R.id.toolbar)?.apply {
                            background = ColorDrawable(resources.getColor(R.color.projeto))
                            setTitleTextColor(resources.getColor(R.color.branco))
                            setSubtitleTextColor(resources.getColor(R.color.branco))
                            setNavigationIcon(R.drawable.ic_home_branco)
                            window.statusBarColor = resources.getColor(R.color.projeto)
                        }
                        findViewById<FloatingActionButton>(R.id.fab_adicionar)?.apply {
                            backgroundTintList = resources.getColorStateList(R.color.projeto)
                            setImageResource(R.drawable.ic_adicionar_projeto_branco)
                        }
                    }

                    // Sits inside the Lollipop check, so the route and survey reset via deslogar
                    // only happens on API 21 and above, and it repeats on each start of the main
                    // or route screen.
                    if (this is ActivityPrincipal || this is ActivityRoteiro) {
                        //RESETAR ACESSOS/TABELAS
                        Roteiro().deslogar(this.applicationContext)
                        Pesquisa().deslogar(this.applicationContext, false)
                    }

            }

            // The database is closed right after both configuration rows are read, before any
            // redirect below starts another activity.
            val mDataBase = SqliteDataBaseHelper.openDB(this)
            val mConfiguracaoChamado = ConfiguracaoDAOHelper(mDataBase).select("ATENDIMENTO")
            val mConfiguracaoBiblioteca = ConfiguracaoDAOHelper(mDataBase).select("BIBLIOTECA")
            SqliteDataBaseHelper.closeDB(mDataBase)

            if (this is ActivityChamado || this is ActivityChamadoDetalhe) {
                // A descricao of "0" sends the user back to ActivityPrincipal sliding from the
                // left, while "1" leaves them here; a null or non-numeric descricao throws, which
                // skips the rest of the try block and is only logged.
                mConfiguracaoChamado?.let { if (it.descricao!!.toInt() == 0) SendIntent.with().mClassFrom(this).mClassTo(ActivityPrincipal::class.java).mType(R.integer.slide_from_left).go() }
            }

            if (this is ActivityBiblioteca) {
                // Same gate as the call-ticket screens but driven by the BIBLIOTECA configuration
                // row; when the row is missing, the screen stays open.
                mConfiguracaoBiblioteca?.let { if (it.descricao!!.toInt() == 0) SendIntent.with().mClassFrom(this).mClassTo(ActivityPrincipal::class.java).mType(R.integer.slide_from_left).go() }
            }

            if (this is ActivityColeta) {
                // Both records come from stored state; only the survey record is required, while a
                // missing route record only affects the store name shown in the message.
                val mLojaPromotor = Pesquisa().retornar(this)
                val mRoteiro = Roteiro().retornar(this)

                mLojaPromotor?.let {
                    //DATA DE COLETA--------------------------------------------------------------
                    val mDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS").parse(mLojaPromotor.data) as Date
                    val mDataPesquisa = FormataData.retornaDataFormat(FormataData.SQLData)
                    val mDataPesquisaApresentacao = FormataData.retornaDataFormat(FormataData.Completo)
                    // Reformats the parsed date with the same pattern and passes it through
                    // FormataData with SQL_2, producing a string in the same SQLData format as
                    // mDataPesquisa so the two can be compared as text.
                    val mDataCadastro = FormataData.get(FormataData.getCalendar(SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS").format(mDate), FormataData.SQL_2), FormataData.SQLData)
                    val mDataCadastroApresentacao = FormataData.get(FormataData.getCalendar(SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS").format(mDate), FormataData.SQL_2), FormataData.DiaMesAno)

                    // Compares dates as formatted strings; for example, a stored data of
                    // 2000-01-01 checked against a FormataData.SQLData value for 2000-01-02
                    // differs and triggers the warning.
                    if (mDataPesquisa != mDataCadastro) {
                        // Fills the message template by replacing _DATA_S with the check date,
                        // _DATA_P with the stored date and _LOJA with the store name; a null route
                        // yields the text "null" through String.format.
                        val mMensagem = this@AppCompatProjeto.resources.getString(
                            R.string.coleta_data_pesquisa_diferente
                        )
                            .replace("_DATA_S", mDataPesquisaApresentacao, false)
                            .replace("_DATA_P", mDataCadastroApresentacao, false)
                            .replace("_LOJA", String.format("%s", mRoteiro?.nomLoja), false)

                        // The OK button is the only exit offered, and it always navigates to
                        // ActivityPrincipal, so the user cannot continue collecting under a
                        // mismatched date.
                        Alerta.showT(
                            this,
                            this@AppCompatProjeto.resources.getString(
                                R.string.msg_atencao
                            ),
                            mMensagem,
                            this@AppCompatProjeto.resources.getString(
                                R.string.btn_ok
                            ),
                            DialogInterface.OnClickListener { dialog, which ->
                                SendIntent.with().mClassFrom(this).mClassTo(ActivityPrincipal::class.java).mType(R.integer.slide_from_left).go()
                                          },
                            false
                        )
                    }
                }
            }

        } catch (ex: Exception) {
            // Any failure above, such as a missing configuration value or an unparsable date, ends
            // the remaining steps of the block, is logged, and still lets super.onStart run.
            LogTrace.logCatch(this, this.javaClass, ex, false)
        }

        super.onStart()
    }

    /**
     * Scans the running services reported by ActivityManager and matches the given class by its
     * fully qualified name; newer Android versions report only this app's own services, so it
     * answers only for the app's own services there.
     */
    fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Unregisters after super.onDestroy; if the receiver was never registered or is already gone,
     * the resulting exception is caught and logged, and mReceiver keeps its reference.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            //Cancelando Reseiver
            mReceiver?.let { unregisterReceiver(it) }

        } catch (ex: Exception) {
            LogTrace.logCatch(this, this.javaClass, ex, false)
        }
    }

    companion object {
        /**
         * Shared by every subclass through the companion object, so one value names the action all
         * registered receivers listen for.
         */
        var mBroadCast: String = "NOTIFICACAO"
    }

}
