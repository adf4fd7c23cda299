/*
 * Lists the logged-in person's service calls (AtendimentoChamado) in a RecyclerView, reading them
 * from the local SQLite database through AtendimentoDAOHelper inside a coroutine on the main
 * dispatcher. Filter values from the bottom sheet arrive through onRetorno(vararg Int), are stored
 * in three fields and trigger a new query. onRetorno_2 (on success) and onRetorno_3 reload the
 * list with those stored filters. The adapter and the activity share one ArrayList, so each load
 * clears it, refills it and then notifies the adapter, with the progress wheel and the
 * empty-result text toggled around the load.
 */
package br.com.jalvetec.pg_promotores.principal.chamado

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.principal.chamado.fragmento.BottomSheetFiltroChamado
import br.com.jalvetec.pg_promotores.principal.chamado.fragmento.FragmentoDialogoChamado
import br.com.jalvetec.pg_promotores.recycle.RecycleChamado
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskAtualizaChamado
import com.pnikosis.materialishprogress.ProgressWheel
import kotlinx.android.synthetic.main.layout_chamado.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ActivityChamado
    : AppCompatProjeto() {

    // Last filter received through onRetorno(vararg). These start at 0, the same values onTask
    // uses by default, and are reused on every reload after a sync.
    private var codDepartamento: Int = 0
    private var codTipoChamado: Int = 0
    private var status: Int = 0

    private var lista: ArrayList<AtendimentoChamado> = ArrayList()
    // The adapter keeps this same list instance, so the code only mutates lista and never
    // reassigns it; a new list would not be seen by the adapter.
    private var mRecycle: RecycleChamado = RecycleChamado(this, lista)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.layout_chamado)
        try {
            controles()
        } catch (error: Exception) {
            LogTrace.logCatch(this, javaClass, error, true)
        }
    }

    private fun controles() {
        toolbar.title = resources.getString(R.string.app_name)
        toolbar.subtitle = resources.getString(R.string.atendimento)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        recycle.setHasFixedSize(true)
        recycle.addOnScrollListener(Util.mScrolled(fab_adicionar, this, true))
        recycle.layoutManager = LinearLayoutManager(this)
        recycle.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recycle.adapter = mRecycle
        fab_adicionar.setOnClickListener(this)

        // The first load uses onTask's default zero filters rather than the fields, which are also
        // still zero at this point.
        onTask()
    }

    fun onTask(
        codDepartamento: Int = 0,
        codTipoChamado: Int = 0,
        status: Int = 0
    ) {
        // Both !! throw NullPointerException when there is no stored login or it has no codPessoa.
        // Called from controles this is caught in onCreate, but a call from onRetorno(vararg) has
        // no catch in this class.
        var codPessoa: Int = Login().retornar(this)!!.codPessoa!!
        chamaTask(codPessoa, codDepartamento, codTipoChamado, status)
    }

    override fun onRetorno_3(sucesso: Boolean, mensagem: String) {
        try {
            // Reloads whatever the value of sucesso, unlike onRetorno_2.
            onTask(codDepartamento, codTipoChamado, status)
        } catch (error: Exception) {
            LogTrace.logCatch(this, javaClass, error, true)
        }
    }

    override fun onClick(view: View?) {
        try {
            if (view == fab_adicionar) {
                // Disabled so a second tap cannot open another dialog. The FAB is handed to the
                // dialog in show(), and nothing in this class enables it again.
                fab_adicionar.setClickable(false)
                val mDialog = FragmentoDialogoChamado()
                mDialog.setCancelable(false)
                mDialog.show(
                    supportFragmentManager, fab_adicionar
                )
            }
        } catch (error: Exception) {
            LogTrace.logCatch(this, javaClass, error, true)
        }
    }

    private fun show(visivel: Boolean) {
        findViewById<ProgressWheel>(R.id.mprogress).visibility = if (visivel) View.VISIBLE else View.GONE
    }

    // The "not found" message is hidden when there are results
    private fun notFound(found: Boolean) {
        findViewById<TextView>(R.id.txtnotfound).visibility = if (found) View.GONE else View.VISIBLE
    }

    private fun chamaTask(
        codPessoa: Int,
        codDepartamento: Int,
        codTipoChamado: Int,
        chamadoStatus: Int
    ) {
        // Each call creates its own Job, so the scope is not tied to the activity lifecycle. The
        // database query runs on the main thread because there is no dispatcher switch.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            show(true)
            // Clearing and notifying before the query keeps the adapter from showing stale rows
            // while loading.
            lista.clear()
            mRecycle.notifyDataSetChanged()
            var success = false
            try {
                // use closes the database even when select throws.
                SqliteDataBaseHelper.openDB(this@ActivityChamado).use { mSqLiteDatabase ->
                    lista.addAll(
                        AtendimentoDAOHelper(mSqLiteDatabase).select(
                            codPessoa, codDepartamento, codTipoChamado, chamadoStatus
                        )
                    )
                }
                // An empty result counts as failure. For example, 0 rows gives success false, so
                // notFound(false) shows txtnotfound.
                success = !lista.isEmpty()
            } catch (error: Exception) {
                LogTrace.logCatch(this@ActivityChamado, javaClass, error, false)
            } finally {
                // Because this runs in finally, onRetorno runs after an error too, so the progress
                // wheel is always hidden. cancel() ends this call's own Job.
                cancel()
                onRetorno(success, "")
            }
        }
    }

    override fun onRetorno(vararg params: Int) {
        // Expects at least three ints in the order department, call type, status. Fewer values
        // throw ArrayIndexOutOfBoundsException.
        this.codDepartamento = params[0]
        this.codTipoChamado = params[1]
        this.status = params[2]
        onTask(codDepartamento, codTipoChamado, status)
    }

    override fun onRetorno(sucesso: Boolean, mensagem: String) {
        // The same flag decides the not-found text. Adapter notification comes last, after the
        // list has been refilled.
        notFound(sucesso)
        show(false)
        mRecycle.notifyDataSetChanged()
    }

    override fun onRetorno(sucesso: Boolean, mensagem: String, atendimento: AtendimentoChamado) {
        // Appends one record without querying the database again. Passing true hides the not-found
        // text even if the list was empty before.
        lista.add(atendimento)
        onRetorno(true, "")
    }

    override fun onRetorno_2(sucesso: Boolean, mensagem: String) {
        try {
            if (sucesso) {
                onTask(codDepartamento, codTipoChamado, status)
            } else {
                Alerta.show(
                    this,
                    resources.getString(R.string.msg_atencao),
                    Html.fromHtml(mensagem).toString(),
                    false
                )
            }
        } catch (error: Exception) {
            LogTrace.logCatch(this, javaClass, error, true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.atualiza_chamado, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow behaves like the back key, going to ActivityPrincipal with the
            // slide_from_left animation.
            android.R.id.home -> SendIntent
                .with()
                .mClassFrom(this)
                .mClassTo(ActivityPrincipal::class.java)
                .mType(R.integer.slide_from_left)
                .go()
            R.id.ic_atualiza_chamado -> {
                Alerta.show(this,
                    resources.getString(R.string.atendimento),
                    resources.getString(R.string.atualizar_os_dados),
                    resources.getString(R.string.btn_sim), DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                        TaskAtualizaChamado(this).execute()
                    }, false)
            }
            R.id.ic_filtro -> {
                val mBottomSheetDialogFragment: BottomSheetFiltroChamado =
                    BottomSheetFiltroChamado()
                mBottomSheetDialogFragment.show(
                    supportFragmentManager,
                    mBottomSheetDialogFragment.tag
                )

            }
        }
        // Returns super's result even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        SendIntent
            .with()
            .mClassFrom(this)
            .mClassTo(ActivityPrincipal::class.java)
            .mType(R.integer.slide_from_left)
            .go()
    }
}
