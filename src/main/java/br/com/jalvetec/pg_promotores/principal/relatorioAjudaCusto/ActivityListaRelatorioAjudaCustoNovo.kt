/*
 * Shows a drill-down report of expense-allowance entries across levels 0 to 3, fed by a Koin view
 * model and rendered in a RecyclerView. onCreate picks the starting level from the logged-in
 * user's profile, registers observers on the view model's commands, and then sets up the toolbar
 * and recycler, which starts the first load. Every load reuses the same navigation state (nivel,
 * codPessoa, codCompetencia, dataRoteiro). The onRetorno callbacks change that state when going
 * deeper, and onBackPressed moves it up one level. While the clLoadingVisita overlay is visible,
 * it acts as a busy flag that blocks both refresh and back navigation.
 */
package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto

import android.content.DialogInterface
import android.os.Bundle
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command.EnvioPesquisaCommand
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command.AjudaCustoCommand
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command.LoadingCommand
import br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.viewmodel.RelatorioAjudaCustoNovoViewModel
import br.com.jalvetec.pg_promotores.recycle.RecycleRelatorioAjudaCustoNovo
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.RelatorioAjudaCustoNovo
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AjudaCustoDAOHelper

import kotlinx.android.synthetic.main.layout_lista_ajuda_custo.*

import org.koin.android.viewmodel.ext.android.viewModel

class ActivityListaRelatorioAjudaCustoNovo : AppCompatProjeto() {

    /**
     * The adapter holds this same list instance, so results must be copied into it with
     * clear/addAll. Assigning a new list would leave the adapter showing the old rows.
     */
    var lista: ArrayList<RelatorioAjudaCustoNovo> = arrayListOf()
    private var codPessoa: Int = 0
    /**
     * Fields initialise in declaration order, so lista already exists when the adapter is built
     * here.
     */
    var mRecycle = RecycleRelatorioAjudaCustoNovo(this, lista)
    /**
     * Level 0 is the promoter list and levels 1 to 3 narrow down to a person, a competence and a
     * route date. Each level changes the header text and what loadLista is asked for.
     */
    private var nivel = 0
    private var codCompetencia = 0
    private var dataRoteiro: String = ""

    private val viewmodel by viewModel<RelatorioAjudaCustoNovoViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_lista_ajuda_custo)

        // controlaNiveis must run before controles, because setUpRecycler issues the first
        // loadLista with nivel and codPessoa. Any exception in these steps is logged through
        // LogTrace instead of crashing onCreate.
        try {
            controlaNiveis()
            setUpObservers()
            controles()
        } catch (ex: Exception) {
            LogTrace.logCatch(this, javaClass, ex, true)
        }
    }

    private fun controlaNiveis() {
        // The !! throws when no login is stored, and the try in onCreate catches it.
        val mLogin = Login().retornar(this@ActivityListaRelatorioAjudaCustoNovo)!!
        //Fora do perfil 3, pega logo o codigo da pessoa logada
        if(mLogin.codPerfil == null || mLogin.codPerfil!! != 3){
            nivel = 1
            codPessoa = mLogin.codPessoa!!
        }else{
            nivel = 0
        }
    }

    private fun setUpObservers() {
        // Both API error observers first hide the overlay, so the screen is usable again, and then
        // show a non-cancelable alert.
        viewmodel.errorCommand.observe(this) { command ->
            showLoadingAPI(false)
            Alerta.show(
                this@ActivityListaRelatorioAjudaCustoNovo,
                getString(R.string.erro_api),
                getString(R.string.erro_no_link),
                false
            )
        }

        viewmodel.validateErrorNetworkCommand.observe(this) { command ->
            showLoadingAPI(false)
            Alerta.show(
                this@ActivityListaRelatorioAjudaCustoNovo,
                getString(R.string.internet),
                getString(R.string.erro_internet),
                false
            )
        }

        // A Success result replaces the list contents, sets the header and empty-state views,
        // refreshes the adapter and recomputes the total. An Error result only shows an alert.
        viewmodel.ajudaCustoCommand.observe(this) { command ->
            when (command) {
                is AjudaCustoCommand.Success -> {
                    lista.clear()
                    lista.addAll(command.lista)

                    txtnotfound.visibility = if (lista.size == 0) View.VISIBLE else View.GONE

                    if (lista.size > 0) {
                        txtCompetencia.visibility = View.VISIBLE

                        // The header is built from the first item. For example, at nivel 2 an item
                        // with nomPessoa "Ana" and desCompetencia "Março" gives "Ana / Março".
                        // Level 3 also appends dataRoteiro on a second line.
                        when (nivel) {
                            0 -> txtCompetencia.text = "Promotores"
                            1 -> txtCompetencia.text = "${lista.get(0).nomPessoa}"
                            2 -> txtCompetencia.text =
                                "${lista.get(0).nomPessoa} / ${lista.get(0).desCompetencia}"
                            else -> txtCompetencia.text =
                                "${lista.get(0).nomPessoa} / ${lista.get(0).desCompetencia}\n${lista.get(
                                    0
                                ).dataRoteiro}"
                        }
                    } else {
                        txtCompetencia.visibility = View.GONE
                    }
                    // The whole data set is invalidated because the list may have changed size.
                    mRecycle.notifyDataSetChanged()
                    somaTotal()
                }
                is AjudaCustoCommand.Error -> {
                    Alerta.show(
                        this@ActivityListaRelatorioAjudaCustoNovo,
                        getString(R.string.erro),
                        getString(R.string.erro_consulta),
                        false
                    )
                }
                else -> {}
            }
        }

        // This spinner (mprogress) belongs to ordinary loads and is separate from the
        // clLoadingVisita overlay used by API calls.
        viewmodel.loadCommand.observe(this) { command ->
            when (command) {
                is LoadingCommand.Loading -> {
                    this@ActivityListaRelatorioAjudaCustoNovo.showLoading(command.isLoading)
                }
                else -> {}
            }
        }

        // After an add command the overlay is hidden and the current level is reloaded, so the new
        // entry appears.
        viewmodel.addAjudaCustoCommand.observe(this) { command ->
            this@ActivityListaRelatorioAjudaCustoNovo.showLoadingAPI(false)
            viewmodel.loadLista(
                this@ActivityListaRelatorioAjudaCustoNovo, codPessoa, nivel, codCompetencia, dataRoteiro
            )
        }

        viewmodel.envioPesquisaCommand.observe(this) { command ->
            when (command) {
                is EnvioPesquisaCommand.Sucesso -> {
                    // On a successful send, the local records are marked as sent through
                    // AjudaCustoDAOHelper.updateEnvio before the reload and the success alert.
                    val sqlController = SqliteDataBaseHelper.openDB(this@ActivityListaRelatorioAjudaCustoNovo)
                    val ajudaCustoDAOHelper = AjudaCustoDAOHelper(sqlController)
                    ajudaCustoDAOHelper.updateEnvio()

                    this@ActivityListaRelatorioAjudaCustoNovo.showLoadingAPI(false)

                    viewmodel.loadLista(
                        this@ActivityListaRelatorioAjudaCustoNovo, codPessoa, nivel, codCompetencia, dataRoteiro
                    )

                    Alerta.show(
                        this@ActivityListaRelatorioAjudaCustoNovo,
                        getString(R.string.envio),
                        getString(R.string.envio_ajuda_custo_sucesso),
                        false
                    )
                }
                is EnvioPesquisaCommand.ErroPesquisa -> {
                    this@ActivityListaRelatorioAjudaCustoNovo.showLoadingAPI(false)
                    // The server's error text is parsed as HTML and then flattened with toString,
                    // so the alert shows plain text without markup.
                    val mensagem: Spanned =
                        HtmlCompat.fromHtml(command.mensagemErro, HtmlCompat.FROM_HTML_MODE_LEGACY)

                    Alerta.show(
                        this@ActivityListaRelatorioAjudaCustoNovo,
                        getString(R.string.pesquisa),
                        mensagem.toString(),
                        false
                    )
                }
                else -> {}
            }
        }
    }


    private fun controles() {
        setUpToolbar()
        setUpRecycler()
    }

    private fun setUpToolbar() {
        toolbar.title = resources.getString(R.string.app_name)
        toolbar.subtitle = resources.getString(R.string.relatorio_ajuda_custo)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The send button stays hidden on this screen.
        fabEnviar.visibility = View.GONE
    }

    private fun setUpRecycler() {
        recycle.let { mRecycler ->
            mRecycler.setHasFixedSize(true)
            val mManager = LinearLayoutManager(this)

            mRecycler.layoutManager = mManager
            mRecycler.addItemDecoration(
                DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            )
            mRecycler.adapter = mRecycle

            // This is where the screen's first load is requested.
            viewmodel.loadLista(this, codPessoa, nivel, codCompetencia, dataRoteiro)
        }
    }

    /**
     * txtnotfound appears only when the list is empty and nothing is loading. Finishing a load
     * does not restore txtCompetencia, which the Success observer sets again.
     */
    private fun showLoading(isLoading: Boolean) {
        recycle.visibility = if (isLoading) View.GONE else View.VISIBLE

        if (lista.size == 0)
            txtnotfound.visibility = if (isLoading) View.GONE else View.VISIBLE
        else
            txtnotfound.visibility = View.GONE
        mprogress.visibility = if (isLoading) View.VISIBLE else View.GONE
        txtTotal.visibility = if (isLoading) View.GONE else View.VISIBLE

        if(isLoading){
            txtCompetencia.visibility = View.GONE
            txtTotalPendentes.visibility = View.GONE
        }
    }

    /**
     * Same layout rules as showLoading, but it toggles clLoadingVisita. onOptionsItemSelected and
     * onBackPressed read that view's visibility to tell whether an API call is running.
     */
    private fun showLoadingAPI(isLoading: Boolean) {
        recycle.visibility = if (isLoading) View.GONE else View.VISIBLE

        if (lista.size == 0)
            txtnotfound.visibility = if (isLoading) View.GONE else View.VISIBLE
        else
            txtnotfound.visibility = View.GONE
        clLoadingVisita.visibility = if (isLoading) View.VISIBLE else View.GONE
        txtTotal.visibility = if (isLoading) View.GONE else View.VISIBLE

        if(isLoading){
            txtCompetencia.visibility = View.GONE
            txtTotalPendentes.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.id_atualizar_ajuda_custo -> {
                //Antes de tentar atualizar ele irá verificar se está sincronizando ainda
                if (clLoadingVisita.visibility == View.GONE) {

                    val mLogin = Login().retornar(this@ActivityListaRelatorioAjudaCustoNovo)
                    Alerta.show(
                        this@ActivityListaRelatorioAjudaCustoNovo,
                        resources.getString(R.string.msg_atencao),
                        resources.getString(R.string.relatorio_atualizar_ajuda_custo),
                        resources.getString(R.string.btn_sim),
                        DialogInterface.OnClickListener { _, _ ->
                            this@ActivityListaRelatorioAjudaCustoNovo.showLoadingAPI(true)
                            // Refresh sends the logged user's codPessoa and codRota as strings,
                            // and both must be non-null when "yes" is tapped. The result comes
                            // back through the observers registered in setUpObservers.
                            viewmodel.refresh(
                                mLogin!!.codPessoa!!.toString(),
                                mLogin.codRota!!.toString()
                            )
                        },
                        resources.getString(R.string.btn_nao),
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                        }, false
                    )
                }

            }
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adds valorVisita across all rows, and each value must be non-null. For example, 12.5 + 30.0
     * gives 42.5, shown with two decimals using the default locale's separator.
     */
    private fun somaTotal(){
        var somaTotal = 0.0

        for(valores in lista){
            somaTotal += valores.valorVisita!!
        }

        txtTotal.text = "Valor total: R$ ${String.format("%.2f", somaTotal)}"
        txtTotalPendentes.visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_relatorio_ajuda_custo, menu)
        return true
    }

    /**
     * Only the changed row is redrawn, but the total is recomputed over the whole list.
     */
    override fun onRetorno(posicao: Int) {
        mRecycle.notifyItemChanged(posicao)
        somaTotal()
    }

    /**
     * Stores the navigation state for the level being opened and reloads. Later back presses step
     * nivel down from this state.
     */
    override fun onRetorno(nivel: Int, codPessoa: Int, codCompetencia: Int, dataRoteiro: String) {
        this.codPessoa = codPessoa
        this.nivel = nivel
        this.codCompetencia = codCompetencia
        this.dataRoteiro = dataRoteiro

        viewmodel.loadLista(this, codPessoa, nivel, codCompetencia, dataRoteiro)
    }

    /**
     * While the overlay is visible, back does nothing at all.
     */
    override fun onBackPressed() {
        val mLogin = Login().retornar(this)!!
        var mextenderOnBackPressed = false

        //Caso esteja carregando na tela não irá voltar
        if (clLoadingVisita.visibility == View.GONE) {
            // Levels 2 and 3 go up one level. Level 1 goes up to the promoter list only for
            // profile 3, so other profiles, and level 0, leave the screen instead.
            when (nivel) {
                0 -> {}
                1 -> {
                    if (mLogin.codPerfil == 3) {
                        mextenderOnBackPressed = true
                        nivel -= 1
                    }
                }
                2 -> {
                    mextenderOnBackPressed = true
                    nivel -= 1
                }
                3 -> {
                    mextenderOnBackPressed = true
                    nivel -= 1
                }
            }

            if (mextenderOnBackPressed) {
                // Going up keeps codPessoa, codCompetencia and dataRoteiro unchanged and only
                // lowers nivel. For example, back at nivel 3 reloads nivel 2 with the same values.
                viewmodel.loadLista(this, codPessoa, nivel, codCompetencia, dataRoteiro)
            } else {
                // Leaving goes to ActivityPrincipal with a slide-from-left animation, and
                // super.onBackPressed is not called.
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityPrincipal::class.java)
                    .mType(R.integer.slide_from_left)
                    .go()
            }
        }
    }
}
