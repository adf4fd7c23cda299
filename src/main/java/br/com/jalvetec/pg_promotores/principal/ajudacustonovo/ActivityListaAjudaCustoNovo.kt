/*
 * Shows a list of AjudaCustoNovo items for one level and person, with a money total and a pending
 * count, and lets the user send locally stored items or ask the server for a refresh. Loading,
 * refreshing and sending all go through AjudaCustoNovoViewModel, whose LiveData commands are
 * observed in setUpObservers. Those observers redraw the screen and reload the list with the
 * current nivel and codPessoa. The field lista is the same ArrayList the adapter renders, so its
 * contents are replaced in place. clLoadingVisita being visible works as a busy flag: the send
 * button, the refresh menu item and back press all do nothing while it is shown.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command.AjudaCustoCommand
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command.EnvioPesquisaCommand
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command.LoadingCommand
import br.com.jalvetec.pg_promotores.principal.ajudacustonovo.viewmodel.AjudaCustoNovoViewModel
import br.com.jalvetec.pg_promotores.recycle.RecycleAjudaCustoNovo
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.AjudaCustoNovo
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AjudaCustoDAOHelper
import kotlinx.android.synthetic.main.layout_lista_ajuda_custo.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Overrides two onRetorno callbacks from AppCompatProjeto: one reloads the list for a new level
 * and person, the other redraws a single row and recomputes the totals.
 */
class ActivityListaAjudaCustoNovo : AppCompatProjeto() {

    /**
     * Person whose items are loaded; stays 0 for profile 3 until onRetorno supplies one.
     */
    var codPessoa = 0
    /**
     * List level: at 0 the send button and header are hidden, at 1 both are shown; onBackPressed
     * steps from 1 down to 0.
     */
    private var nivel = 0

    var lista = ArrayList<AjudaCustoNovo>()
    /**
     * The adapter keeps this exact list instance, so lista must be cleared and refilled rather
     * than reassigned, or the adapter would keep showing the old items.
     */
    var mRecycle = RecycleAjudaCustoNovo(this, lista)
    private val viewmodel: AjudaCustoNovoViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_lista_ajuda_custo)

        try {
            // A missing login makes the !! throw; the catch only logs it, so observers and
            // controls are never set up and the screen stays empty.
            val login = Login().retornar(this)!!
            // Profile 3 keeps nivel 0 and codPessoa 0, so its first load is the level-0 list;
            // every other profile starts at level 1 with its own codPessoa.
            if (login.codPerfil != null && login.codPerfil == 3) {

            } else {
                nivel = 1    //modo lista pessoa
                codPessoa = login.codPessoa!!
            }

            // Observers are attached before controles because setUpRecycler fires the first
            // loadLista.
            setUpObservers()
            controles()
        } catch (exception: Exception) {
            LogTrace.logCatch(this, javaClass, exception, true)
        }
    }

    private fun setUpObservers() {
        // Both API and network failures close the API overlay before alerting, which clears the
        // busy flag.
        viewmodel.errorCommand.observe(this, Observer {
            showLoadingAPI(false)
            Alerta.show(
                this,
                getString(R.string.erro_api),
                getString(R.string.erro_no_link),
                false
            )
        })

        viewmodel.validateErrorNetworkCommand.observe(this, Observer {
            showLoadingAPI(false)
            Alerta.show(
                this,
                getString(R.string.internet),
                getString(R.string.erro_internet),
                false
            )
        })

        viewmodel.ajudaCustoCommand.observe(this, Observer {
            when (it) {
                is AjudaCustoCommand.Success -> {
                    // Filled in place because mRecycle holds this same list.
                    lista.clear()
                    lista.addAll(it.lista)

                    txtnotfound.visibility = if (lista.size == 0) View.VISIBLE else View.GONE

                    if (lista.size > 0) {
                        // Set visible first, then the nivel branch decides: level 0 hides it,
                        // level 1 fills it from the first item as "desCompetencia | nomePessoa".
                        txtCompetencia.visibility = View.VISIBLE

                        when (nivel) {
                            0 -> {
                                fabEnviar.visibility = View.GONE
                                txtCompetencia.visibility = View.GONE
                            }
                            1 -> {
                                fabEnviar.visibility = View.VISIBLE
                                txtCompetencia.visibility = View.VISIBLE
                                txtCompetencia.text =
                                    lista[0].desCompetencia + " | " + lista[0].nomePessoa
                            }
                        }
                    } else {
                        fabEnviar.visibility = View.GONE
                        txtCompetencia.visibility = View.GONE
                    }

                    mRecycle.notifyDataSetChanged()
                    // Totals are recomputed only after the list is replaced, so they match the
                    // rows shown.
                    somaTotal()
                }
                is AjudaCustoCommand.Error -> {
                    // On Error the previous list stays on screen unchanged.
                    Alerta.show(
                        this,
                        getString(R.string.erro),
                        getString(R.string.erro_consulta),
                        false
                    )
                }
            }
        })

        viewmodel.loadCommand.observe(this, Observer {
            when (it) {
                is LoadingCommand.Loading -> {
                    // Plain list loads use the mprogress spinner; server calls use the
                    // clLoadingVisita overlay instead.
                    showLoading(it.isLoading)
                }
            }
        })

        viewmodel.addAjudaCustoCommand.observe(this, Observer {
            showLoadingAPI(false)

            // Resets nivel and codPessoa from the login the same way onCreate does, so a person
            // chosen through onRetorno is dropped before the reload.
            val login = Login().retornar(this)!!

            if (login.codPerfil != null && login.codPerfil == 3) {
                nivel = 0
            } else {
                nivel = 1    //modo lista pessoa
                codPessoa = login.codPessoa!!
            }
            viewmodel.loadLista(this, nivel, codPessoa)
        })

        viewmodel.envioPesquisaCommand.observe(this, Observer {
            when (it) {
                is EnvioPesquisaCommand.Sucesso -> {
                    // updateEnvio runs on the local database before loadLista, so the reload reads
                    // the rows after that update.
                    AjudaCustoDAOHelper(SqliteDataBaseHelper.openDB(this)).updateEnvio()

                    showLoadingAPI(false)

                    viewmodel.loadLista(this, nivel, codPessoa)
                    Alerta.show(
                        this,
                        getString(R.string.envio),
                        getString(R.string.envio_ajuda_custo_sucesso),
                        false
                    )
                }
                is EnvioPesquisaCommand.ErroPesquisa -> {
                    showLoadingAPI(false)

                    // The server message is HTML; it is flattened to plain text before being
                    // shown.
                    Alerta.show(this, getString(R.string.pesquisa), HtmlCompat.fromHtml(it.mensagemErro, HtmlCompat.FROM_HTML_MODE_LEGACY).toString(), false)
                }
                else -> {}
            }
        })
    }

    fun refreshEnvio(mensagem: String) {
        // The template is reloaded first because replace removes the "__ENVIO" placeholder; e.g.
        // mensagem "Ajuda de Custo" goes into the template's placeholder each time.
        tvLoadRoteiro.text = getString(R.string.envia_dados)

        tvLoadRoteiro.text = tvLoadRoteiro.text.toString().replace("__ENVIO", mensagem)
    }

    override fun onRetorno(nivel: Int?, codSemana: Int?) {
        // Both arguments must be non-null or the !! throws; codSemana is stored as the person
        // code.
        this.nivel = nivel!!
        codPessoa = codSemana!!

        viewmodel.loadLista(this, nivel, codPessoa)
    }

    private fun controles() {
        setUpToolbar()
        setUpRecycler()
        setUpClick()
    }

    private fun setUpToolbar() {
        toolbar.title = resources.getString(R.string.app_name)
        toolbar.subtitle = resources.getString(R.string.ajuda_de_custo)
        setSupportActionBar(toolbar)
        // Not null here because setSupportActionBar was just called; the arrow is handled as
        // android.R.id.home.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setUpRecycler() {
        val mRecycler = recycle

        mRecycler.setHasFixedSize(true)

        val mLayoutManager = LinearLayoutManager(this)
        mRecycler.layoutManager = mLayoutManager
        mRecycler.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        mRecycler.adapter = mRecycle

        // First load uses the nivel and codPessoa chosen in onCreate.
        viewmodel.loadLista(this, nivel, codPessoa)
    }

    /**
     * Same as showLoadingAPI except that it toggles mprogress. The not-found text shows only when
     * the list is empty and nothing is loading. The header and pending label are hidden while
     * loading but are only restored later by the Success observer and somaTotal.
     */
    private fun showLoading(isLoading: Boolean) {
        recycle.visibility = if (isLoading) View.GONE else View.VISIBLE

        if (lista.size == 0) {
            txtnotfound.visibility = if (isLoading) View.GONE else View.VISIBLE
        } else {
            txtnotfound.visibility = View.GONE
        }

        mprogress.visibility = if (isLoading) View.VISIBLE else View.GONE
        txtTotal.visibility = if (isLoading) View.GONE else View.VISIBLE

        if (isLoading) {
            txtCompetencia.visibility = View.GONE
            txtTotalPendentes.visibility = View.GONE
        }
    }

    /**
     * Toggles clLoadingVisita, whose visibility the send, refresh and back actions check as their
     * busy flag.
     */
    fun showLoadingAPI(isLoading: Boolean) {
        recycle.visibility = if (isLoading) View.GONE else View.VISIBLE

        if (lista.size == 0) {
            txtnotfound.visibility = if (isLoading) View.GONE else View.VISIBLE
        } else {
            txtnotfound.visibility = View.GONE
        }

        clLoadingVisita.visibility = if (isLoading) View.VISIBLE else View.GONE
        txtTotal.visibility = if (isLoading) View.GONE else View.VISIBLE

        if (isLoading) {
            txtCompetencia.visibility = View.GONE
            txtTotalPendentes.visibility = View.GONE
        }
    }

    private fun setUpClick() {
        fabEnviar.setOnClickListener {
            // Taps are ignored while a server call is in progress.
            if (clLoadingVisita.visibility == View.GONE) {
                val login = Login().retornar(this)!!

                val msg_atencao = resources.getString(R.string.msg_atencao)
                var msg_enviar = resources.getString(R.string.enviar_ajuda_custo)

                if (login.codPerfil != null && login.codPerfil == 3) {
                    // For profile 3 the confirmation names the person taken from the first listed
                    // item.
                    msg_enviar = resources.getString(R.string.enviar_ajuda_custo_pessoa)
                    msg_enviar = msg_enviar.replace("__PESSOA", lista[0].nomePessoa!!)
                }

                val msg_sim = resources.getString(R.string.btn_sim)
                val msg_nao = resources.getString(R.string.btn_nao)
                Alerta.show(this,
                    msg_atencao,
                    msg_enviar,
                    msg_sim,
                    DialogInterface.OnClickListener { dialog, i ->
                        val database = SqliteDataBaseHelper.openDB(this)
                        // This local lista hides the field. For profile 3 its contents are swapped
                        // for selectEnvioSuper(codPessoa) rows, so the selectEnvio result is
                        // discarded.
                        var lista = AjudaCustoDAOHelper(database).selectEnvio()

                        if (login.codPerfil != null && login.codPerfil == 3) {
                            lista.clear()
                            lista.addAll(AjudaCustoDAOHelper(database).selectEnvioSuper(codPessoa))
                        }

                        // With nothing to send only a warning is shown and no request is made.
                        if (lista.size == 0) {
                            Alerta.show(this,
                                getString(R.string.msg_atencao),
                                getString(R.string.semdados_ajuda_custo),
                                false
                            )

                        } else {

                            // The overlay goes up before enviar, so its busy flag blocks a second
                            // send until an envio or error observer takes it down.
                            showLoadingAPI(true)

                            viewmodel.enviar(
                                this,
                                login.codPessoa!!.toString(),
                                login.codRota!!.toString(),
                                lista,
                                if (login.codPerfil != null && login.codPerfil == 3) "1" else "0"
                            )
                        }
                    }, msg_nao,
                    DialogInterface.OnClickListener { dialog, i -> dialog.dismiss() },
                    false
                )

                // Sets the overlay text as soon as the dialog opens, before the user answers.
                refreshEnvio("Ajuda de Custo")
            }
        }
    }

    /**
     * Sums valorTotal, where a null value throws. For profile 3 pending counts use
     * pendentes_super, for others pendentes. At level 1 it counts items whose value is 0; at other
     * levels it adds the values. E.g. values 2, 0, 1 give 1 at level 1 and 3 at level 0.
     */
    private fun somaTotal() {
        val login = Login().retornar(this)!!

        var soma = 0.0
        var pendentes = 0
        for (item in lista) {
            soma += item.valorTotal!!
        }

        if (login.codPerfil != null && login.codPerfil == 3) {
            if (nivel == 1){
                pendentes = lista.count { it.pendentes_super == 0 }
            }else{
                pendentes = lista.sumBy { it.pendentes_super!! }
            }
        }else{
            if (nivel == 1){
                pendentes = lista.count { it.pendentes == 0 }
            }else{
                pendentes = lista.sumBy { it.pendentes!! }
            }
        }

        // String.format uses the default locale, so 12.5 may print as "12,50".
        txtTotal.text = "Valor total: R$ " + String.format("%.2f", soma)

        // The pending label appears only when the count is above zero.
        if (pendentes > 0) {
            txtTotalPendentes.visibility = View.VISIBLE
            txtTotalPendentes.text = "Total de itens pendentes: " + pendentes
        } else {
            txtTotalPendentes.visibility = View.GONE
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_ajuda_custo, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.id_atualizar_ajuda_custo -> {

                // The refresh is offered only when no server call is running; the result comes
                // back through the observers.
                if (clLoadingVisita.visibility == View.GONE) {
                    val mLogin = Login().retornar(this)

                    val msg_atencao = resources.getString(R.string.msg_atencao)
                    val msg_atualizar = resources.getString(R.string.atualizar_ajuda_custo)
                    val msg_sim = resources.getString(R.string.btn_sim)
                    val msg_nao = resources.getString(R.string.btn_nao)
                    Alerta.show(this,
                        msg_atencao,
                        msg_atualizar,
                        msg_sim,
                        DialogInterface.OnClickListener { dialog, i ->
                            showLoadingAPI(true)

                            // The codes come from the login read when the menu item was tapped,
                            // not when the user confirmed.
                            viewmodel.refresh(mLogin!!.codPessoa!!.toString(), mLogin.codRota!!.toString())
                        }, msg_nao,
                        DialogInterface.OnClickListener { dialog, i -> dialog.dismiss() },
                        false
                    )
                }
            }

            android.R.id.home -> onBackPressed()
        }

        // super is still called for every item, including after onBackPressed.
        return super.onOptionsItemSelected(item)
    }

    override fun onRetorno(posicao: Int) {
        // Only the changed row is redrawn, but the totals are recomputed over the whole list.
        mRecycle.notifyItemChanged(posicao)
        somaTotal()
    }

    /**
     * Back does nothing while the overlay is up. At level 1 profile 2 goes to ActivityPrincipal,
     * and other profiles drop to level 0 and reload with the same codPessoa. At level 0 it goes to
     * ActivityPrincipal. super.onBackPressed is never called.
     */
    override fun onBackPressed() {
        val login = Login().retornar(this)

        if (clLoadingVisita.visibility == View.GONE) {
            if (nivel == 1) {
                if (login!!.codPerfil != null && login.codPerfil == 2) {
                    SendIntent.with()
                        .mClassFrom(this)
                        .mClassTo(ActivityPrincipal::class.java)
                        .mType(R.integer.slide_from_left)
                        .go()
                    return
                }

                nivel--
                viewmodel.loadLista(this, nivel, codPessoa)
            } else {
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(ActivityPrincipal::class.java)
                    .mType(R.integer.slide_from_left)
                    .go()
            }
        }
    }
}
