/*
 * Shows store effectiveness for a chosen day, one hierarchy level at a time. The list can show
 * coordinators, supervisors, promoters or stores, and a summary sits above it. Every reload goes
 * through Task with five positional integers: level, day, coordinator code, supervisor code and
 * person code. Task reads from SQLite in the background, then refills the shared mEfetividade list
 * that the RecycleEfetividade adapter displays. Changing the radio filter, a callback from the
 * refresh, the back button and the home button all rerun Task. Back and home move nivelTela one
 * step toward the logged-in user's own level.
 */
package br.com.jalvetec.pg_promotores.efetividade

import android.content.Context
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.efetividade.fragmento.FragmentoDialogJustificativa
import br.com.jalvetec.pg_promotores.recycle.RecycleEfetividade
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Efetividade
import br.com.jalvetec.pg_promotores.regras.model.EfetividadeNumeros
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.Produto
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EfetividadeDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client.OnCallbackTask
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskEfetividade

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pnikosis.materialishprogress.ProgressWheel

import kotlin.math.roundToInt

class ActivityListaEfetividade : AppCompatProjeto(),
    FragmentoDialogJustificativa.RetornoResultadoFragmentDialog,
    RadioGroup.OnCheckedChangeListener, OnCallbackTask
{

    // Opened and closed inside onCreate only; Task and onVisibileAddLoja open their own
    // connections.
    private var db: SQLiteDatabase? = null
    private var loading: ProgressWheel? = null
    private var txtNotFound: TextView? = null
    private var txtResultado: TextView? = null
    // Owned by the adapter built in iniciaControles, so it must be changed in place (clear/addAll)
    // and followed by notifyDataSetChanged; replacing the instance would detach it from the list.
    private var mEfetividade: ArrayList<Efetividade>? = null
    private var mRecycle: RecycleEfetividade? = null

    private var fabAddLoja: FloatingActionButton? = null
    // Default level 2 applies until the login or the launching bundle overrides it in
    // iniciaControles; the value picks the query branch in Task.doInBackground.
    var nivelTela: Int? = 2
    // 1 corresponds to the "hoje" radio button and 0 to the "menos_um" one, as set in
    // onCheckedChanged.
    var dataSelecionada: Int? = 1
    var codPessoa: Int? = 0
    var nomPessoa: String? = ""
    var codSupervisor: Int? = 0
    var codCoordenador: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_lista_efetividade)
        try
        {
            // The connection is needed during iniciaControles for the login fallback and the
            // previous-day label; the finally block closes it once setup ends, even on failure.
            db = SqliteDataBaseHelper.openDB(this)
            iniciaControles()
        }

        catch (e: Exception)
        {
            LogTrace.logCatch(this, javaClass, e, true)
        }

        finally
        {
            SqliteDataBaseHelper.closeDB(db)
        }
    }

    // Called when the justification dialog finishes; only redraws rows from the current list
    // without querying again.
    override fun onFinishUserDialog(position: Int)
    {
        mRecycle!!.notifyDataSetChanged()
    }

    private fun iniciaControles()
    {
        try
        {
            findViewById<Toolbar>(R.id.toolbar)!!.title = resources.getString(R.string.app_name)
            findViewById<Toolbar>(R.id.toolbar)!!.subtitle = resources.getString(R.string.efetividade)
            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            //Controles
            loading = findViewById<View>(R.id.loading) as ProgressWheel
            txtNotFound = findViewById<View>(R.id.txtNotFound) as TextView

            fabAddLoja = findViewById(R.id.fabAddLoja)
            fabAddLoja!!.setOnClickListener(this)

            // Uses the in-memory login first and falls back to the stored row when none is
            // returned, so db must already be open here.
            var mLogin: Login? = Login().retornar(this@ActivityListaEfetividade)

            if (mLogin == null)
            {
                mLogin = LoginDAOHelper(db!!).select()
            }

            mLogin!!.iniciar(this, mLogin, false)
            //Captura nivel tela
            nivelTela = mLogin.nivel
            // Both codes start as the logged-in person's code; only codPessoa and nivelTela can be
            // replaced by the launching intent.
            codSupervisor = mLogin.codPessoa
            codCoordenador = mLogin.codPessoa
            //Bundle
            intent.getBundleExtra("bundle")?.let()
            {
                codPessoa = it.getInt("codPessoa")
                nivelTela = it.getInt("nivel")
            }
            //Define Layout Texto
            txtResultado = findViewById<View>(R.id.txtresultado) as TextView
            //Define vizualizao dos dados
            val rv = findViewById<RecyclerView>(R.id.rv)
            rv.setHasFixedSize(true)
            rv.layoutManager = LinearLayoutManager(this)
            //Aloca memoria do array
            mEfetividade = ArrayList()
            //Alimenta adaptador de exibicao
            mRecycle = RecycleEfetividade(this@ActivityListaEfetividade, mEfetividade!!)
            rv.adapter = mRecycle
            //Define qual o filtro padrão
            val radioGroup = findViewById<RadioGroup>(R.id.efetividade_radio)
            // Clearing before attaching the listener keeps this reset from starting a query;
            // setting rbHoje checked after the listener is attached fires onCheckedChanged, which
            // runs the first Task with dataSelecionada = 1.
            radioGroup.clearCheck()
            val rbHoje = findViewById<RadioButton>(R.id.efetividade_hoje)
            radioGroup.setOnCheckedChangeListener(this)
            rbHoje.isChecked = true
            //Oculta e define o texto do botao de efetividade ontem
            findViewById<RadioButton>(R.id.efetividade_menos_um).visibility = View.GONE
            // The previous-day button is hidden, but its label is still filled from the database
            // while db is open, above the date returned by selectDataDiaAnterior(0).
            findViewById<RadioButton>(R.id.efetividade_menos_um).text = HtmlCompat.fromHtml("Efetividad dia<br/>" +
                    EfetividadeDAOHelper(db!!).selectDataDiaAnterior(0), HtmlCompat.FROM_HTML_MODE_COMPACT)
        }

        catch (e: Exception)
        {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    // Hides the not-found message while a load is running; onPostExecute decides again whether to
    // show it.
    private fun showLoading()
    {
        loading!!.visibility = View.VISIBLE
        txtNotFound!!.visibility = View.GONE
    }

    private fun hideLoading()
    {
        loading!!.visibility = View.GONE
    }

    // Inner class so it can touch the activity's views and list directly; each run needs a new
    // instance because an AsyncTask executes only once.
    inner class Task(private val context: Context) : AsyncTask<Int, String, Boolean>()
    {

        private var mEfetividadeNumeros: EfetividadeNumeros? = null
        private var mMensagem = ""
        /**
         * Filled off the UI thread and copied into mEfetividade only in onPostExecute, so the
         * adapter's list is never changed from the background thread.
         */
        private val mResultado = ArrayList<Efetividade>()
        var db: SQLiteDatabase? = null

        init
        {
            // Runs in the constructor on the calling (UI) thread, so the spinner shows before
            // execute() is called.
            this@ActivityListaEfetividade.showLoading ()
        }

        override fun onPreExecute()
        {
            super.onPreExecute()

            if(mEfetividade != null)
                mEfetividade?.clear()

            if(mRecycle != null)
                mRecycle?.notifyDataSetChanged()
        }

        /**
         * Indexes follow carregaTask's argument order: [0] level, [1] day, [2] coordinator, [3]
         * supervisor, [4] person. Level 3 queries only by day, 2 by coordinator, 1 by supervisor,
         * and any other value lists stores by person. Returns true only when rows were found; any
         * exception is logged, its message is kept in mMensagem, and false is returned.
         */
        override fun doInBackground(vararg integers: Int?): Boolean
        {
            try
            {
                db = SqliteDataBaseHelper.openDB(context)
                val helper = EfetividadeDAOHelper(db!!)

                when(integers[0])
                {
                    3 ->
                    {
                        mResultado.addAll(helper.selectCoordenador(integers[1]))
                        mEfetividadeNumeros = EfetividadeNumeros()
                        mEfetividadeNumeros = helper.selectEfetividade(integers[1])
                    }
                    2 ->
                    {
                        mResultado.addAll(helper.selectSupervisor(integers[2], integers[1]))
                        mEfetividadeNumeros = EfetividadeNumeros()
                        mEfetividadeNumeros = helper.selectEfetividadeCoordenador(integers[2], integers[1])
                    }
                    1 ->
                    {
                        mResultado.addAll(helper.selectPromotor(integers[3], integers[1]))
                        mEfetividadeNumeros = EfetividadeNumeros()
                        mEfetividadeNumeros = helper.selectEfetividadeSupervisor(integers[3], integers[1])
                    }

                    else ->
                    {
                        mResultado.addAll(helper.selectLojas(integers[4], integers[1]))
                        mEfetividadeNumeros = helper.selectEfetividade(integers[4], integers[1])
                    }
                }
                if(mResultado.isNotEmpty())
                    return true
            }

            catch (e: Exception)
            {
                mMensagem = LogTrace.logCatch(context, javaClass, e, false)
            }

            finally
            {
                // Runs on both success and failure, so the background connection is always
                // released before returning.
                SqliteDataBaseHelper.closeDB(db)
            }
            return false
        }

        override fun onPostExecute(aBoolean: Boolean?)
        {
            super.onPostExecute(aBoolean)
            this@ActivityListaEfetividade.hideLoading()
            // Clearing again here discards anything added since onPreExecute, so the list always
            // matches this run's mResultado, even when it is empty.
            this@ActivityListaEfetividade.mEfetividade!!.clear()
            this@ActivityListaEfetividade.mEfetividade!!.addAll(mResultado)
            //Define mensagem
            this@ActivityListaEfetividade.txtNotFound!!.visibility = View.VISIBLE
            this@ActivityListaEfetividade.txtResultado!!.text = ""
            this@ActivityListaEfetividade.fabAddLoja?.visibility = View.GONE
            if(aBoolean!!)
            {
                this@ActivityListaEfetividade.txtNotFound!!.visibility = View.GONE
                // Each string resource holds the placeholder _NUMERO, which is replaced by the
                // matching count, or by "Erro" when that count is null. The three lines are joined
                // with <br/> because the text is later rendered with HtmlCompat.
                var mensagem: String = StringBuilder(this@ActivityListaEfetividade.resources.getString(R.string.qtd_lojas)
                    .replace("_NUMERO", if(mEfetividadeNumeros!!.qtdTotal != null) "${mEfetividadeNumeros!!.qtdTotal}" else "Erro"))
                    .append("<br/>").append(this@ActivityListaEfetividade.resources.getString(R.string.qtd_lojas_justificadas)
                        .replace("_NUMERO", if(mEfetividadeNumeros!!.qtdJustificadas != null) "${mEfetividadeNumeros!!.qtdJustificadas}" else "Erro"))
                    .append("<br/>").append(this@ActivityListaEfetividade.resources.getString(R.string.qtd_lojas_realizadas)
                        .replace("_NUMERO", if(mEfetividadeNumeros!!.qtdTransmitidas != null) "${mEfetividadeNumeros!!.qtdTransmitidas}" else "Erro"))
                    .toString()

                // Null counts stay at 0 so the percentage can still be computed.
                var real = 0f
                var just = 0f
                var efetividade_percentual = 0.0
                var efetividade = this@ActivityListaEfetividade.resources.getString(R.string.efetividade_percentual)

                if(mEfetividadeNumeros!!.qtdTransmitidas != null)
                    real = "${mEfetividadeNumeros!!.qtdTransmitidas}".toFloat()

                if(mEfetividadeNumeros!!.qtdJustificadas != null)
                    just = "${mEfetividadeNumeros!!.qtdJustificadas}".toFloat()

                var total = 0f

                if(mEfetividadeNumeros!!.qtdTotal != null)
                    total = "${mEfetividadeNumeros!!.qtdTotal}".toFloat()

                // The guard skips a zero total and leaves 0.0. Transmitted plus justified is
                // divided by the rounded total. Example: real 3, just 1, total 8 gives 4/8 = 0.5,
                // times 100 = 50.0, shown as "50.00".
                if(total > 0)
                    efetividade_percentual = ((real + just) / total.roundToInt()) * 100.0

                "${mEfetividadeNumeros!!.qtdTransmitidas ?: 0}".toFloat()
                "${mEfetividadeNumeros!!.qtdJustificadas ?: 0}".toFloat()
                Math.round("${mEfetividadeNumeros!!.qtdTotal ?: 0}".toFloat())
                // %.2f is formatted with the device's default locale, so the decimal separator can
                // be a comma.
                efetividade = efetividade.replace("_NUMERO", String.format("%.2f", efetividade_percentual))

                mensagem += "<br/>".plus(efetividade)

                this@ActivityListaEfetividade.txtResultado!!.text = HtmlCompat.fromHtml(mensagem, HtmlCompat.FROM_HTML_MODE_COMPACT)

                // Level 1 always hides the add-store button; other levels defer to the
                // configuration check in onVisibileAddLoja.
                if(this@ActivityListaEfetividade.nivelTela != null && this@ActivityListaEfetividade.nivelTela == 1)
                    this@ActivityListaEfetividade.onVisibileAddLoja(false)
                else
                    this@ActivityListaEfetividade.onVisibileAddLoja(true)
            }
            this@ActivityListaEfetividade.mRecycle!!.notifyDataSetChanged()
        }
    }

    // Stores the name first so onClick can forward it, then starts a new Task. The arguments are
    // positional and must keep this order, because doInBackground reads them by index.
    fun carregaTask(nivel: Int?, data_selecionada: Int?, cod_coordenador: Int?, cod_supervisor: Int?, cod_pessoa: Int?, nomPessoa: String?)
    {
        this.nomPessoa = nomPessoa
        Task(this@ActivityListaEfetividade).execute(nivel, data_selecionada, cod_coordenador, cod_supervisor, cod_pessoa)
    }

    override fun onRetorno(mLista: ArrayList<Roteiro>?, i: Int?)
    {
    }

    // Reloads with the current level, day and codes, keeping the screen in its present state.
    override fun onRetorno()
    {
        carregaTask(nivelTela, dataSelecionada, codCoordenador, codSupervisor, codPessoa, nomPessoa)
    }

    // Shows the message in a non-cancelable alert; the boolean result is not used.
    override fun onRetorno(aBoolean: Boolean, msg: String)
    {
        Alerta.show(this,resources.getString(R.string.msg_atencao), msg, false)
    }

    override fun onRetorno(aBoolean: Boolean, msg: String, ultimo: Boolean)
    {
    }

    fun onRetornoProduto(mLista: ArrayList<Produto>)
    {
    }

    // An unknown id leaves dataSelecionada unchanged and still reloads. This passes nivelTela
    // directly, so nomPessoa keeps its previous value.
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int)
    {
        try
        {
            when(checkedId)
            {
                R.id.efetividade_hoje -> dataSelecionada = 1
                R.id.efetividade_menos_um -> dataSelecionada = 0
            }
            Task(this@ActivityListaEfetividade).execute(nivelTela, dataSelecionada, codCoordenador, codSupervisor, codPessoa)
        }

        catch (e: Exception)
        {
            LogTrace.logCatch(this@ActivityListaEfetividade, javaClass, e, true)
        }
    }

    // The base class sees the click first; only the add-store button starts navigation here.
    override fun onClick(v: View?)
    {
        super.onClick(v)

        if(v!!.id == R.id.fabAddLoja)
        {
            val bundle = Bundle()
            // The !! calls need these fields to be non-null; they hold the defaults set on the
            // fields when nothing else has set them.
            bundle.putInt("codPessoa", codPessoa!!)
            bundle.putString("nomPessoa", nomPessoa!!)
            bundle.putInt("nivel", nivelTela!!)

            SendIntent.with().mClassFrom(this@ActivityListaEfetividade)
                    .mClassTo(ActivityAddLojaPromotor::class.java).mType(R.integer.slide_from_right)
                    .mBundle(bundle).go()
        }
    }

    // Opens a short-lived connection only to read the EFETIVIDADE_ADD_LOJA_PROMO setting. The
    // button shows only when its descricao parses to exactly 1; a missing setting or any other
    // number hides it. A non-numeric value throws, and the error is logged.
    private fun onVisibileAddLoja(bool: Boolean)
    {
        try
        {
            if(bool)
            {
                val database = SqliteDataBaseHelper.openDB(this@ActivityListaEfetividade)
                val configuracao = ConfiguracaoDAOHelper(database).select("EFETIVIDADE_ADD_LOJA_PROMO")
                SqliteDataBaseHelper.closeDB(database)

                fabAddLoja?.visibility = if(configuracao != null && configuracao.descricao != null
                        && Integer.parseInt(configuracao.descricao) == 1) View.VISIBLE else View.GONE

            }
            else
                fabAddLoja?.visibility = View.GONE
        }

        catch (e: Exception)
        {
            LogTrace.logCatch(this@ActivityListaEfetividade, javaClass, e, true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_atualizar_efetividade, menu)
        return true
    }

    // Steps one level up, nivelTela + 1, and reloads while the screen's level differs from the
    // user's own level. At the user's level, it goes to the chart screen instead. Example: a level
    // 3 user viewing level 1 goes to 2, then 3, then leaves. The !! makes a missing login throw,
    // and the error is logged.
    override fun onBackPressed()
    {
        try
        {
            // Compared on every press, so nivelTela must end up equal to the login level for the
            // chart screen to be reached.
            val mLogin = Login().retornar(this)!!
            
            if(nivelTela != mLogin.nivel)
            {
                nivelTela = nivelTela!!.plus(1)
                carregaTask(nivelTela, dataSelecionada, codCoordenador, codSupervisor, codPessoa, nomPessoa)
            }
            
            else
                SendIntent.with().mClassFrom(this).mClassTo(ActivityEfetividadeGrafico ::class.java).mType(R.integer.slide_from_left).go()
        }
        
        catch (e : Exception)
        {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        val id = item.itemId

        try
        {
            val mLogin = Login().retornar(this)!!

            // Mirrors onBackPressed so the toolbar arrow and the hardware back button act the
            // same.
            if (id == android.R.id.home)
            {
                if(nivelTela != mLogin.nivel)
                {
                    nivelTela = nivelTela!!.plus(1)
                    carregaTask(nivelTela, dataSelecionada, codCoordenador, codSupervisor, codPessoa, nomPessoa)
                }

                else
                    SendIntent.with().mClassFrom(this).mClassTo(ActivityEfetividadeGrafico ::class.java).mType(R.integer.slide_from_left).go()

                return true
            }

            else if(id == R.id.atualizar)
            {
                val mLogin : Login? = Login().retornar(this@ActivityListaEfetividade)

                // Asks for confirmation first; only "sim" starts TaskEfetividade with the user's
                // login, passing this activity so the OnCallbackTask methods above can receive the
                // result.
                Alerta.show(this@ActivityListaEfetividade, resources.getString(R.string.msg_atencao),
                        resources.getString(R.string.atualizar_efetividade), resources.getString(R.string.btn_sim), DialogInterface.OnClickListener
                { _, _ ->
                    TaskEfetividade(this).execute(mLogin!!.usuario)
                }, resources.getString(R.string.btn_nao), DialogInterface.OnClickListener
                { di, _ ->

                    di.dismiss()

                }, false)

                return true
            }
        }

        catch (e : Exception)
        {
            LogTrace.logCatch(this, javaClass, e, true)
        }

        // Reached for other menu items and after an exception, handing them to the default
        // handling.
        return super.onOptionsItemSelected(item)
    }

}/* fim da clase */
