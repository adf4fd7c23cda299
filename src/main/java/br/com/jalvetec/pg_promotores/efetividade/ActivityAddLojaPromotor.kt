/*
 * Lets a supervisor look up stores by state, city and flag, pick some of them and send them to be
 * added to a promoter's route. The person code and screen level arrive in the intent's bundle, and
 * the search form's three spinners are filled from local SQLite through EstadoCidadeDAOHelper,
 * each choice reloading the lists below it. The search button starts
 * TaskBuscarLojasRoteiroPromotor, and the onRetorno overload taking a Roteiro list refills the
 * shared lista_roteiro that the recycler shows and filters. The save button validates the form,
 * asks for confirmation, then starts TaskMinhaEquipeEnvioAdicionarLojas, and the boolean onRetorno
 * either shows the error or returns to ActivityListaEfetividade with the same codPessoa and nivel.
 */
package br.com.jalvetec.pg_promotores.efetividade

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterCodeData
import br.com.jalvetec.pg_promotores.adapters.AdapterEstadoCidade
import br.com.jalvetec.pg_promotores.recycle.RecycleRoteiroAddLojaValidaAJC
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.CodeData
import br.com.jalvetec.pg_promotores.regras.model.EstadoCidade
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.TextWatcherFormatProduto
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EfetividadeDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EstadoCidadeDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client.OnCallbackTask
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskBuscarLojasRoteiroPromotor
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskMinhaEquipeEnvioAdicionarLojas

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pnikosis.materialishprogress.ProgressWheel

import java.util.ArrayList

class ActivityAddLojaPromotor : AppCompatProjeto(), View.OnClickListener, OnCallbackTask,
    SearchView.OnQueryTextListener {
    /**
     * Backing list for the recycler; it must be declared before mRecycle because property
     * initializers run in order and mRecycle is built from this same object.
     */
    private var lista_roteiro: ArrayList<Roteiro> = ArrayList()
    private var mRecycle: RecycleRoteiroAddLojaValidaAJC =
        RecycleRoteiroAddLojaValidaAJC(this, lista_roteiro)
    /**
     * Nullable but only ever assigned Int values (0 here, Bundle.getInt later), so the !! uses
     * further down do not throw.
     */
    private var codPessoa: Int? = 0
    private var nivelTela: Int? = 0
    private var codSupervisor: Int? = 0
    /**
     * Both lists are handed to spinner adapters once in controles and afterwards only cleared and
     * refilled in place, followed by notifyDataSetChanged.
     */
    private val lista_cidade: ArrayList<EstadoCidade> = ArrayList()
    private val lista_bandeira: ArrayList<EstadoCidade> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_lista_buscar_lojas_roteiro_promotor)
        try {
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }
    }

    /**
     * Builds the screen: reads the logged-in user and the intent bundle, sets up the cost-aid
     * section, the recycler, the listeners and the three location spinners.
     */
    private fun controles() {
        var login: Login?
        findViewById<Toolbar>(R.id.toolbar).title = resources.getString(R.string.app_name)
        findViewById<Toolbar>(R.id.toolbar).subtitle =
            resources
                .getString(R.string.add_loja_promotor)
        setSupportActionBar(findViewById(R.id.toolbar))
        login = Login()
        login = login.retornar(this)
        // If no login is stored, codSupervisor keeps its initial 0.
        if (login != null && login.codPessoa != null) {
            codSupervisor = login.codPessoa
        }
        val bundle = intent.getBundleExtra("bundle")
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so an incomplete bundle yields codPessoa
            // 0 and nivel 0.
            codPessoa = bundle.getInt("codPessoa")
            nivelTela = bundle.getInt("nivel")
        }
        // Must run after the bundle is read, because it loads the origin-store list with
        // codPessoa.
        controlesAjudaCusto()
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_roteiros).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_roteiros).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_roteiros).adapter = mRecycle
        findViewById<SearchView>(R.id.sc_procurar_loja).setOnQueryTextListener(this)
        findViewById<FloatingActionButton>(R.id.fab_pesquisar).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_salvar).setOnClickListener(this)
        // The progress wheel starts hidden; show() is what turns it on and clears the not-found
        // text.
        hide()
        // Only the state and city spinners get this listener, so a flag choice does not reach
        // onItemSelected.
        findViewById<Spinner>(R.id.spn_uf).onItemSelectedListener = this
        findViewById<Spinner>(R.id.spn_cidade).onItemSelectedListener = this
        // One connection serves all three spinner loads and is closed at the end of this method.
        val db = SqliteDataBaseHelper.openDB(this)
        val dao = EstadoCidadeDAOHelper(db!!)
        val lista_uf = dao.selectUf()
        (findViewById<View>(R.id.spn_uf) as Spinner).adapter =
            AdapterEstadoCidade(this, lista_uf)
        // The city and flag spinners start with the single entry from selecioneCidade and
        // selecioneBandeira until a state is chosen.
        lista_cidade.add(dao.selecioneCidade())
        (findViewById<View>(R.id.spn_cidade) as Spinner).adapter =
            AdapterEstadoCidade(this, lista_cidade)
        lista_bandeira.add(dao.selecioneBandeira())
        (findViewById<View>(R.id.spn_bandeira) as Spinner).adapter =
            AdapterEstadoCidade(this, lista_bandeira)
        SqliteDataBaseHelper.closeDB(db)
    }

    /**
     * Shows or hides the cost-aid block from the AJUDA_CUSTO_ADICIONAR_LOJA setting and fills the
     * origin-store spinner; the block's visibility is later read by onClick to decide what gets
     * validated and sent.
     */
    private fun controlesAjudaCusto() {
        val database = SqliteDataBaseHelper.openDB(this)
        val configuracaoDAOHelper = ConfiguracaoDAOHelper(database!!)
        val configuracao =
            configuracaoDAOHelper.select("AJUDA_CUSTO_ADICIONAR_LOJA")
        SqliteDataBaseHelper.closeDB(database)
        // The cost-aid section is only shown when the configuration is enabled (1)
        if (configuracao != null) {
            if (configuracao.codConfiguracao != null && configuracao
                    .codConfiguracao == 1
            ) {
                findViewById<View>(R.id.lnAjudaCusto).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.lnAjudaCusto).visibility = View.GONE
            }
        } else {
            findViewById<View>(R.id.lnAjudaCusto).visibility = View.GONE
        }
        // Toggling the switch shows lnHouveAlteracao when on and hides it when off.
        findViewById<Switch>(R.id.s_houve_alteracao)
            .setOnCheckedChangeListener { compoundButton: CompoundButton?, b: Boolean ->
                if (b) findViewById<View>(R.id.lnHouveAlteracao)
                    .visibility =
                    View.VISIBLE else findViewById<View>(R.id.lnHouveAlteracao)
                    .visibility = View.GONE
            }
        findViewById<EditText>(R.id.edt_preco_ajuda_custo)
            .addTextChangedListener(
                TextWatcherFormatProduto(
                    this,
                    findViewById<View>(R.id.edt_preco_ajuda_custo) as EditText
                )
            )
        // A second connection loads the origin stores for codPessoa into spnLojaInicio, whether or
        // not the cost-aid block is visible.
        val dbHelper = SqliteDataBaseHelper.openDB(this)
        val efetividadeDAOHelper = EfetividadeDAOHelper(dbHelper!!)
        val list = efetividadeDAOHelper.selectLojasOrigem(codPessoa)
        SqliteDataBaseHelper.closeDB(dbHelper)
        (findViewById<View>(R.id.spnLojaInicio) as Spinner).adapter =
            AdapterCodeData(this, list)
    }

    /**
     * Returning false leaves submit handling to SearchView; filtering happens as the text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        try {
            // Filters the recycler on every keystroke; a null text makes the !! throw, which the
            // catch below logs.
            mRecycle.filter.filter(newText!!)
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }
        return false
    }

    fun show() {
        findViewById<View>(R.id.txtnotfound).visibility = View.GONE
        findViewById<ProgressWheel>(R.id.mprogress).visibility = View.VISIBLE
    }

    fun hide() {
        findViewById<ProgressWheel>(R.id.mprogress).visibility = View.GONE
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            // The spinners are told apart by identity with the views looked up by id.
            if (parent === findViewById<View>(R.id.spn_uf) as Spinner) {
                // Reload the cities of the selected state and reset the flags
                val db = SqliteDataBaseHelper.openDB(this)
                val sUf: Spinner = findViewById(R.id.spn_uf)
                val estadoCidade = sUf.selectedItem as EstadoCidade
                val dao = EstadoCidadeDAOHelper(db!!)
                // Choosing a state empties both dependent lists, so a flag list from an earlier
                // city never stays visible.
                lista_cidade.clear()
                lista_bandeira.clear()
                if (estadoCidade.codUf == null || estadoCidade.codUf != 0) {
                    lista_cidade.addAll(dao.selectCidade(estadoCidade.codUf!!))
                } else lista_cidade.add(dao.selecioneCidade())
                lista_bandeira.add(dao.selecioneBandeira())
                val spCidade: Spinner = findViewById(R.id.spn_cidade)
                // Both dependent spinners go back to position 0 before their adapters are notified
                // of the new data.
                spCidade.setSelection(0)
                (findViewById<View>(R.id.spn_bandeira) as Spinner).setSelection(0)
                val adapterEstadoCidade = spCidade.adapter as AdapterEstadoCidade
                adapterEstadoCidade.notifyDataSetChanged()
                val adapterBandeira =
                    (findViewById<View>(R.id.spn_bandeira) as Spinner).adapter as AdapterEstadoCidade
                adapterBandeira.notifyDataSetChanged()
                SqliteDataBaseHelper.closeDB(db)
            } else if (parent === findViewById<View>(R.id.spn_cidade) as Spinner) {
                // Reload the flags of the selected state and city
                val db = SqliteDataBaseHelper.openDB(this)
                val spCidade: Spinner = findViewById(R.id.spn_cidade)
                val estadoCidade = spCidade.selectedItem as EstadoCidade
                val spUf: Spinner = findViewById(R.id.spn_uf)
                val uf = spUf.selectedItem as EstadoCidade
                val dao = EstadoCidadeDAOHelper(db!!)
                lista_bandeira.clear()
                // For a city change only the flag list is reloaded, keyed by the selected state
                // and city codes.
                if (estadoCidade.codCidade == null || estadoCidade.codCidade != 0) {
                    lista_bandeira
                        .addAll(dao.selectBandeira(uf.codUf!!, estadoCidade.codCidade!!))
                } else lista_bandeira.add(dao.selecioneBandeira())
                val sBandeira = findViewById<Spinner>(R.id.spn_bandeira)
                sBandeira.setSelection(0)
                val adapterBandeira = sBandeira.adapter as AdapterEstadoCidade
                adapterBandeira.notifyDataSetChanged()
                SqliteDataBaseHelper.closeDB(db)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
    /**
     * Handles the two floating buttons: fab_salvar runs validation and the confirmed send,
     * fab_pesquisar runs the store search.
     */
    override fun onClick(v: View?) {
        if (v === findViewById<View>(R.id.fab_salvar) as FloatingActionButton) {
            try {
                // Nothing has been searched yet, or the search returned no stores.
                if (lista_roteiro.isEmpty()) {
                    Alerta.show(
                        this,
                        resources.getString(R.string.msg_atencao),
                        resources.getString(R.string.adicionar_alerta),
                        false
                    )
                    return
                }
                // Each Util check returns false to stop the save, so the device clock checks come
                // before any form check.
                if (!Util.dataHoraAutomaticas(this)) return
                if (!Util.format24Hours(this)) return
                if (findViewById<View>(R.id.lnAjudaCusto).visibility == View.VISIBLE) {
                    val sHouveAlteracao = findViewById<Switch>(R.id.s_houve_alteracao)
                    // The price is checked only when the switch is on; the origin store is checked
                    // whenever the cost-aid block is visible.
                    if (sHouveAlteracao.isChecked) {
                        if (!Util.validaEditTextPreco(
                                findViewById(R.id.edt_preco_ajuda_custo),
                                this,
                                true
                            )
                        ) return
                    }
                    val spnLojaInicio = findViewById<Spinner>(R.id.spnLojaInicio)
                    if (!Util.validaSpinnerCodeDataLojas(spnLojaInicio, this)) return
                }
                val ajudaCusto = findViewById<View>(R.id.lnAjudaCusto)
                // Sent as 1 when the cost-aid block is shown (setting enabled), otherwise 0.
                val sAjudaCusto = if (ajudaCusto.visibility == View.VISIBLE) 1 else 0
                val spnLojaInicio = findViewById<Spinner>(R.id.spnLojaInicio)
                // The origin store is read even when the block is hidden, since its spinner is
                // always filled.
                val codLojaInicio = (spnLojaInicio.selectedItem as CodeData).codigo!!
                val adicionarAjudaCusto =
                    (!findViewById<EditText>(R.id.edt_preco_ajuda_custo).text
                        .isEmpty())
                // Stays an empty string when the price field is empty; otherwise the field text is
                // sent as it stands.
                var valor = ""
                if (adicionarAjudaCusto) {
                    valor =
                        findViewById<EditText>(R.id.edt_preco_ajuda_custo).text
                            .toString()
                }
                // Becomes 1 only when the block is visible and the switch is on; e.g. block
                // visible with switch off gives 0.
                var ajudaCustoDebitoLoja = 0
                val ajudaCusto1 = findViewById<View>(R.id.lnAjudaCusto)
                val ajudaCusto1Between = ajudaCusto1.visibility == View.VISIBLE
                if (ajudaCusto1Between) {
                    val sHouveAlteracao = findViewById<Switch>(R.id.s_houve_alteracao)
                    if (sHouveAlteracao.isChecked) {
                        ajudaCustoDebitoLoja = 1
                    }
                }
                // Only rows marked selected are sent; if none are, the same alert as for an empty
                // list is shown.
                val listSelected = ArrayList<Roteiro>()
                for (roteiro in lista_roteiro) {
                    if (roteiro.isSelected) {
                        listSelected.add(roteiro)
                    }
                }
                if (listSelected.isEmpty()) {
                    Alerta.show(
                        this,
                        resources.getString(R.string.msg_atencao),
                        resources.getString(R.string.adicionar_alerta),
                        false
                    )
                    return
                }
                // With cost aid only one store can be added at a time
                if (sAjudaCusto == 1 && listSelected.size > 1) {
                    Alerta.show(
                        this,
                        resources.getString(R.string.msg_atencao),
                        resources.getString(R.string.pode_adicionar_1_loja),
                        false
                    )
                    return
                }
                val finalSAjudaCusto = sAjudaCusto
                val finalAjudaCustoDebitoLoja = ajudaCustoDebitoLoja
                // The lambda given with the yes-button label starts the send task with the
                // selected stores and the values computed above; the send's result is handled by
                // the boolean onRetorno.
                Alerta.show(
                    this@ActivityAddLojaPromotor,
                    resources.getString(R.string.adicionar_lojas),
                    resources.getString(
                        R.string.transmissao_msg_envio
                    ), resources.getString(R.string.btn_sim),
                    { dialog: DialogInterface?, which: Int ->
                        TaskMinhaEquipeEnvioAdicionarLojas(
                            this@ActivityAddLojaPromotor,
                            codPessoa,
                            finalSAjudaCusto,
                            codLojaInicio,
                            valor,
                            finalAjudaCustoDebitoLoja
                        )
                            .execute(listSelected)
                    },
                    false
                )
            } catch (e: Exception) {
                LogTrace.logCatch(this.baseContext, this.javaClass, e, false)
            }
        }
        if (v === findViewById<View>(R.id.fab_pesquisar) as FloatingActionButton) {
            // The selected items are read before validation; the Util checks stop the search when
            // a spinner choice is invalid.
            val spUf: Spinner = findViewById(R.id.spn_uf)
            val uf = spUf.selectedItem as EstadoCidade
            val spCidade: Spinner = findViewById(R.id.spn_cidade)
            val cidade = spCidade.selectedItem as EstadoCidade
            val spBandeira: Spinner = findViewById(R.id.spn_bandeira)
            val bandeira = spBandeira.selectedItem as EstadoCidade
            if (!Util.validaSpinnerUfAddLoja(spUf, this)) return
            if (!Util.validaSpinnerCidadeAddLoja(spCidade, this)) return
            if (!Util.validaSpinnerBandeiraAddLoja(spBandeira, this)) return
            // The task receives this activity as its OnCallbackTask along with the state, city and
            // flag codes.
            TaskBuscarLojasRoteiroPromotor(this).execute(
                uf.codUf,
                cidade.codCidade,
                bandeira.codBandeira
            )
        }
    }

    /**
     * The toolbar home button goes back to the list screen carrying the same codPessoa and nivel
     * it was opened with.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val bundle = Bundle()
            bundle.putInt("codPessoa", codPessoa!!)
            bundle.putInt("nivel", nivelTela!!)
            SendIntent.with().mClassFrom(this)
                .mClassTo(ActivityListaEfetividade::class.java)
                .mType(R.integer.slide_from_left)
                .mBundle(bundle).go()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does not call super; going back is replaced by the same explicit navigation as the home
     * button.
     */
    public override fun onBackPressed() {
        val bundle = Bundle()
        bundle.putInt("codPessoa", codPessoa!!)
        bundle.putInt("nivel", nivelTela!!)
        SendIntent.with().mClassFrom(this)
            .mClassTo(ActivityListaEfetividade::class.java)
            .mType(R.integer.slide_from_left).mBundle(
                bundle
            ).go()
    }

    /**
     * Receives a store list: the not-found text is shown first and hidden when the list is
     * non-empty, e.g. 0 stores leaves it visible and 5 hide it.
     */
    override fun onRetorno(mLista: ArrayList<Roteiro>?, tipo: Int?) {
        findViewById<View>(R.id.txtnotfound).visibility = View.VISIBLE
        if (mLista!!.size > 0) findViewById<View>(R.id.txtnotfound).visibility =
            View.GONE
        // The list is refilled in place instead of reassigned, so the object passed to mRecycle's
        // constructor is the one that changes.
        lista_roteiro.clear()
        lista_roteiro.addAll(mLista)
        mRecycle.notifyDataSetChanged()
    }

    /**
     * Result of the send task: on failure an error dialog is shown, on success the screen returns
     * to the list.
     */
    override fun onRetorno(aBoolean: Boolean, msg: String) {
        if (!aBoolean) {
            var erro = "Erro"
            if (msg.isNotEmpty()) {
                // Formatting with "%s" yields msg unchanged; fromHtml then turns any markup in it
                // into plain text for the dialog.
                erro = String.format("%s", msg)
                erro = HtmlCompat.fromHtml(erro, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
            }
            Alerta.show(this, resources.getString(R.string.erro), erro, false)
        } else {
            val bundle = Bundle()
            bundle.putInt("codPessoa", codPessoa!!)
            bundle.putInt("nivel", nivelTela!!)
            SendIntent.with().mClassFrom(this)
                .mClassTo(ActivityListaEfetividade::class.java)
                .mType(R.integer.slide_from_left)
                .mBundle(bundle).go()
        }
    }

    /**
     * The remaining OnCallbackTask callbacks need no handling on this screen.
     */
    override fun onRetorno() {}
    override fun onRetorno(aBoolean: Boolean, msg: String, ultimo: Boolean) {}
}
