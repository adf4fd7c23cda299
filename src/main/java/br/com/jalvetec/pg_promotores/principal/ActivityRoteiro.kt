/*
 * Shows the stored route list in a RecyclerView and lets the user add a store through a dialog. On
 * creation, controles sets up the toolbar and list, reads the ADD_LOJA setting to show or hide the
 * add button, then chama_task loads the Roteiro rows from SQLite into the shared lista that the
 * adapter wraps. onRetorno ends each load by toggling the empty-state text and progress wheel and
 * refreshing the adapter. Before the add dialog opens, the installed version name is checked
 * against the stored one. Back and home both log out Roteiro and Pesquisa and go to
 * ActivityPrincipal.
 */
package br.com.jalvetec.pg_promotores.principal

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.download.ActivityDownload
import br.com.jalvetec.pg_promotores.principal.fragmento.FragmentoDialogoAddLoja
import br.com.jalvetec.pg_promotores.recycle.RecycleRoteiro
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.SupportBase
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RoteiroDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.VersaoAppDAOHelper

import com.pnikosis.materialishprogress.ProgressWheel

import kotlinx.android.synthetic.main.layout_roteiro.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ActivityRoteiro : AppCompatProjeto() {

    var lista: ArrayList<Roteiro> = ArrayList()
    /**
     * The adapter holds this same lista instance, so loads must change it in place with clear and
     * addAll; reassigning lista would leave the adapter showing the old list.
     */
    var mRecycle = RecycleRoteiro(this, lista)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_roteiro)
        try {
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this, this::class.java, e, true)
        }
    }

    private fun controles() {
        toolbar.title = resources.getString(R.string.app_name)
        toolbar.subtitle = resources.getString(R.string.roteiro)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        recycle.setHasFixedSize(true)
        recycle.layoutManager = LinearLayoutManager(this)
        recycle.adapter = mRecycle
        fab_adicionar.setOnClickListener(this)

        val db = SqliteDataBaseHelper.openDB(this)
        val configuracao = ConfiguracaoDAOHelper(db).select("ADD_LOJA")
        SqliteDataBaseHelper.closeDB(db)
        // The button shows only when the ADD_LOJA row exists and its descricao parses to 1: "1"
        // gives VISIBLE, "0" or a missing row gives GONE. A non-numeric descricao throws and is
        // logged by onCreate.
        fab_adicionar.visibility = if (configuracao != null && configuracao.descricao!!.toInt() == 1) View.VISIBLE else View.GONE

        chama_task()
    }

    private fun chama_task() {
        // The body runs on the main dispatcher with no suspension point, so the database read
        // executes on the UI thread in one pass.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            show(true)
            // Emptying and notifying first clears the visible rows while the progress wheel is
            // showing.
            lista.clear()
            mRecycle.notifyDataSetChanged()
            var bool = false
            try {
                val mDB = SqliteDataBaseHelper.openDB(this@ActivityRoteiro)
                try {
                    lista.addAll(RoteiroDAOHelper(mDB).select())
                } finally {
                    SqliteDataBaseHelper.closeDB(mDB)
                }
                // bool is true only when at least one row was loaded; if the query throws it stays
                // false, so the empty-state text appears.
                bool = if(lista.isEmpty()) false else true
            } catch (e: Exception) {
                LogTrace.logCatch(this@ActivityRoteiro, this::class.java, e, false)
            } finally {
                // Inside finally, so the wheel is hidden and the adapter refreshed even when
                // loading fails.
                onRetorno(bool, "")
                // Cancels the Job made for this one-off scope once its work is done.
                this.cancel()
            }
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v) {
                fab_adicionar -> {
                    // A true result means the versions differ, the route was just cleared and the
                    // update alert is showing, so the add dialog is skipped.
                    if (alertaNovaVeraso()) return
                    // Blocks further taps so repeated clicks do not stack a second dialog.
                    v!!.isClickable = false
                    val fragDialog = FragmentoDialogoAddLoja()
                    fragDialog.isCancelable = false
                    fragDialog.show(supportFragmentManager, v)
                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, this::class.java, e, true)
        }
    }

    // When the installed version differs from the stored one, clears the route and asks for the update
    private fun alertaNovaVeraso(): Boolean {
        var mBool = false
        try {
            val db = SqliteDataBaseHelper.openDB(this)
            try {
            // The !! makes a missing version row throw; the catch below logs it and mBool stays
            // false, so the add dialog still opens.
            val mVersaoApp = VersaoAppDAOHelper(db).select()!!
            val versao = SupportBase.getInfoApp(this).versionName
            // Only the stored value is trimmed: stored "1.2 " matches installed "1.2", while
            // installed "1.3" does not.
            if (mVersaoApp.versao.toString().trim() != versao) {
                mBool = true
                RoteiroDAOHelper(db).deletarTudo()
                // The _PROJETO, _VERSAO and _MENSAGEM placeholders are filled in, and the stored
                // HTML description is flattened to plain text first.
                Alerta.showT(this, resources.getString(R.string.download_title).replace("_PROJETO",resources.getString(R.string.app_name)),
                        resources.getString(R.string.download_descricao)
                                .replace("_VERSAO",mVersaoApp.versao!!)
                                .replace("_PROJETO",resources.getString(R.string.app_name))
                                .replace("_MENSAGEM", HtmlCompat.fromHtml(mVersaoApp.descricao!!, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()),
                        resources.getString(R.string.btn_instalar),
                        DialogInterface.OnClickListener{ di, _ ->
                            di.dismiss()
                            onOpenDownload()
                        }, false)
            }
            } finally {
                SqliteDataBaseHelper.closeDB(db)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, this::class.java, e, true)
        }
        return mBool
    }

    private fun onOpenDownload() {
        SendIntent.with().mClassFrom(this).mClassTo(ActivityDownload::class.java).mType(R.integer.slide_from_right).go()
    }

    private fun show(bool: Boolean) {
        val progress = findViewById<ProgressWheel>(R.id.mprogress)
        when (bool) {
            true -> {
                progress.visibility = View.VISIBLE
            }
            false -> {
                progress.visibility = View.GONE
            }
        }
    }

    /**
     * The flag is inverted: true means rows were found, so the not-found text is hidden.
     */
    private fun notFound(bool: Boolean) {
        val info = findViewById<TextView>(R.id.txtnotfound)
        when (bool) {
            true -> {
                info.visibility = View.GONE
            }
            false -> {
                info.visibility = View.VISIBLE
            }
        }
    }

    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        notFound(aBoolean)
        show(false)
        mRecycle.notifyDataSetChanged()
    }

    /**
     * Ignores both arguments and reruns the full load, which clears the list and reads it again.
     */
    override fun onRetorno_2(aBoolean: Boolean, mensagem: String) {
        chama_task()
    }

    @SuppressLint("ResourceType")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Both sessions are logged out before leaving, the same steps as onBackPressed.
            Roteiro().deslogar(this); Pesquisa().deslogar(this, false)
            SendIntent.with().mClassFrom(this).mClassTo(ActivityPrincipal::class.java).mType(R.integer.slide_from_left).go()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so leaving goes only through SendIntent with the slide-from-left
     * transition.
     */
    override fun onBackPressed() {
        Roteiro().deslogar(this); Pesquisa().deslogar(this, false)
        SendIntent.with().mClassFrom(this).mClassTo(ActivityPrincipal::class.java).mType(R.integer.slide_from_left).go()
    }
}
