/*
 * Shows the list of promoter forms for the current survey and lets the user send them. On
 * creation, the activity loads survey record 0 from SQLite, or builds and inserts a new one from
 * login data, and registers it with Pesquisa().iniciar. It then starts a Task with the survey id
 * and store code. Task clears the shared lista, reads the rows in the background, appends them in
 * onPostExecute and reports through onRetorno, which shows or hides the not-found text and
 * refreshes the adapter. The send menu item checks the forms before asking for confirmation and
 * starting the upload task.
 */
package br.com.jalvetec.pg_promotores.principal.formulariopromotor

import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.recycle.RecycleFormularioPromotor
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.FormularioPromotorDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.PesquisaDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.tasks.Task_Enviar_Dados_Formulario_Promotor
import com.pnikosis.materialishprogress.ProgressWheel
import kotlinx.android.synthetic.main.layout_lista_generic.*

class ActivityListaFormularioPromotor : AppCompatProjeto() {

    // The adapter is built over this same instance, so Task changes it in place with clear and
    // addAll and only notifies the adapter; assigning a new list here would leave the adapter
    // showing the old one.
    var lista = ArrayList<Formulario>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_lista_generic)
        try {
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }

    }

    private fun controles() {

        toolbar.title = resources.getString(R.string.app_name)
        toolbar.subtitle = resources.getString(R.string.formulario_promotor)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        recycle.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recycle.layoutManager = layoutManager
        recycle.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycle.adapter = RecycleFormularioPromotor(this, lista)

        // The same connection serves the survey lookup, the login fallback, and the delete and
        // insert of a new survey.
        val db: SQLiteDatabase = SqliteDataBaseHelper.openDB(this)

        val daoPesquisa = PesquisaDAOHelper(db)
        // Looks up the survey stored under key 0; when none exists, the else branch builds one
        // with zeroed route and store codes.
        var pesquisa = daoPesquisa.select(0)
        var dao_login = Login().retornar(this)
        if (dao_login == null) dao_login = LoginDAOHelper(db).select()

        if (pesquisa != null) {

            Pesquisa().iniciar(this, pesquisa!!)

        } else {
            pesquisa = Pesquisa()
            pesquisa.codRoteiro = 0
            pesquisa.codPessoa = dao_login!!.codPessoa
            pesquisa.codLoja = 0
            pesquisa.codRota = dao_login.codRota
            pesquisa.codBu = dao_login.codBU
            pesquisa.data = FormataData.retornaDataFormat(FormataData.SQL_3)
            pesquisa.codJustificativa = 0
            pesquisa.desJustificativa = ""
            pesquisa.foto = ""
            pesquisa.flFotoEnviada = 0
            pesquisa.flPesquisaEnviada = 0

            // Key 0 is cleared before inserting, and the id that insert returns is stored on the
            // object so the Task below queries with it.
            daoPesquisa.deletar(0)
            pesquisa.id = daoPesquisa.insert(pesquisa)
            Pesquisa().iniciar(this, pesquisa)
        }
        // Constructing Task already shows the progress wheel and empties the list, before execute
        // starts the background read.
        val executa = Task(this)
        executa.execute(pesquisa.id, pesquisa.codLoja)
    }

    // Called from Task's init, so the not-found text stays hidden while loading.
    fun show() {
        val txtNotFound = findViewById<TextView>(R.id.txtnotfound)
        val progress = findViewById<ProgressWheel>(R.id.mprogress)
        txtNotFound.visibility = View.GONE
        progress.visibility = View.VISIBLE
    }

    // Hides only the wheel; whether the not-found text shows is left to onRetorno.
    fun hide() {
        findViewById<ProgressWheel>(R.id.mprogress).visibility = View.GONE
    }

    // aBoolean is Task's result, true only when at least one row was read, so zero rows or an
    // error leave the not-found text visible.
    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        val txtNotFound = findViewById<TextView>(R.id.txtnotfound)
        txtNotFound.visibility = View.VISIBLE
        if (aBoolean) txtNotFound.visibility = View.GONE
        recycle.adapter!!.notifyDataSetChanged()
    }

    // The title follows aBoolean, the HTML message is reduced to plain text for the alert, and the
    // list is then reloaded for the survey from Pesquisa().retornar; a null survey throws at the
    // !! and is logged.
    override fun onRetorno_3(aBoolean: Boolean, mensagem: String) {
        try {
            val titulo = if (aBoolean) resources.getString(R.string.msg_sucesso) else resources.getString(R.string.msg_erro)
            Alerta.show(this, titulo, HtmlCompat.fromHtml(mensagem, HtmlCompat.FROM_HTML_MODE_COMPACT).toString(), true)
            val pesquisa = Pesquisa().retornar(this)
            val executa = Task(this)
            executa.execute(pesquisa!!.id, pesquisa.codLoja)
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, false)
        }
    }

    // Runs its init on the thread that constructs it, which is the main thread in both callers, so
    // touching views and lista there is allowed.
    class Task(private val context: ActivityListaFormularioPromotor) : AsyncTask<Int, Void, Boolean>() {

        private var calback: CallBack_Projeto
        private val resultado = ArrayList<Formulario>()

        init {
            context.show()
            context.lista.clear()
            context.recycle.adapter!!.notifyDataSetChanged()
            // The callback is the activity itself, so onRetorno above receives the result.
            calback = context as CallBack_Projeto
        }

        override fun doInBackground(vararg params: Int?): Boolean {
            try {
                val db: SQLiteDatabase = SqliteDataBaseHelper.openDB(context)

                // params[0] is the survey id and params[1] the store code. A null in either throws
                // here, which is caught and yields false. Rows are collected here and moved into the
                // activity's list in onPostExecute, and the adapter is refreshed in onRetorno.
                try {
                    resultado.addAll(FormularioPromotorDAOHelper(db).select(params[0]!!, params[1]!!))
                } finally {
                    SqliteDataBaseHelper.closeDB(db)
                }
                // true only when the query returned rows; an empty result falls through to false.
                if (!resultado.isEmpty()) {
                    return true
                }

            } catch (e: Exception) {
                LogTrace.logCatch(context, javaClass, e, false)
            }
            return false
        }

        /**
         * Runs on the main thread, so lista is changed only here and in init; rows are appended
         * even when result is false, but then resultado is empty.
         */
        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            context.hide()
            context.lista.addAll(resultado)
            calback.onRetorno(result, "")
        }

        /**
         * Only the wheel is hidden; lista stays empty because no rows are appended.
         */
        override fun onCancelled() {
            super.onCancelled()
            context.hide()
        }
    }

    // Calls Pesquisa().deslogar with false, then goes to ActivityPrincipal with the
    // slide-from-left transition; the home button does the same.
    override fun onBackPressed() {
        Pesquisa().deslogar(this, false)
        SendIntent.with().mClassFrom(this).mClassTo(ActivityPrincipal::class.java).mType(R.integer.slide_from_left).go()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.enviar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                Pesquisa().deslogar(this, false)
                SendIntent.with().mClassFrom(this).mClassTo(ActivityPrincipal::class.java).mType(R.integer.slide_from_left).go()
            }

            // Sending has three checks: required forms must exist for the store, filling must not
            // be 0 or 1, and the user must confirm.
            R.id.id_enviar_formulario_promotor -> {
                try {

                    val db: SQLiteDatabase = SqliteDataBaseHelper.openDB(this)
                    val formPromotorDAOHelper = FormularioPromotorDAOHelper(db)
                    val pesquisa = Pesquisa().retornar(this)!!


                    // When no required form exists, returning false here skips
                    // super.onOptionsItemSelected.
                    val existe = formPromotorDAOHelper.validaFormObrigatorio(pesquisa.codLoja!!)
                    if (!existe) {
                        Alerta.show(this, resources.getString(R.string.msg_atencao), resources.getString(R.string.formulario_nao_pendente), false)
                        return false
                    }

                    //1=falta preencher | 2=preenchimento ok
                    val preenchimento = formPromotorDAOHelper.validaPreenchimento(pesquisa.id!!, pesquisa.codLoja!!)
                    // 0 and 1 each show their own alert and stop; any other value, such as 2, goes
                    // to the confirmation dialog.
                    if (preenchimento == 0) {
                        Alerta.show(this, resources.getString(R.string.msg_atencao), resources.getString(R.string.formulario_nao_pendente_2), false)
                        return false
                    } else if (preenchimento == 1) {
                        Alerta.show(this, resources.getString(R.string.msg_atencao), resources.getString(R.string.formulario_pendente), false)
                        return false
                    } else {
                        // Only the yes button starts the upload task, with the survey id; no
                        // closes the dialog and nothing is sent.
                        Alerta.show(this, resources.getString(R.string.msg_atencao),
                                resources.getString(R.string.transmissao_msg_envio), resources.getString(R.string.btn_sim),
                                DialogInterface.OnClickListener { dialog, which ->
                                    val task = Task_Enviar_Dados_Formulario_Promotor(this)
                                    task.execute(pesquisa.id)
                                },
                                resources.getString(R.string.btn_nao),
                                DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                }, false)
                    }

                } catch (e: Exception) {
                    // Errors here, such as a null survey or store code at the !! checks, are
                    // logged with the true flag instead of closing the menu handling.
                    LogTrace.logCatch(this, javaClass, e, true)
                }
            }
        }
        // Reached after the home action, after the confirmation dialog is shown, and after a
        // caught error.
        return super.onOptionsItemSelected(item)
    }
}
