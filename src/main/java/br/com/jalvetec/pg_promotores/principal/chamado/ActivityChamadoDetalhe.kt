/*
 * Shows the message thread of one support ticket and lets the user reply with text and an optional
 * attachment. The ticket arrives in the launching intent; onTask reloads its messages from SQLite
 * into lista, which is the same list the adapter mRecycle draws, and then calls onRetorno. Replies
 * are built in gravar and sent through TaskEnviaAtendimento, whose result comes back in the
 * three-argument onRetorno. The path of the chosen attachment is held in mAnexo between the
 * gallery result, the attachment dialog and the send. The attachment icon's drawable also tells
 * whether a preview is showing.
 */
package br.com.jalvetec.pg_promotores.principal.chamado

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.recycle.RecycleChamadoDetalhe
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamadoDetalhe
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.BlackListApp_Util
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskEnviaAtendimento
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskEnviaAtendimentoLido
import com.pnikosis.materialishprogress.ProgressWheel
import java.io.File
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ActivityChamadoDetalhe : AppCompatProjeto() {

    /**
     * Path of the file to send with the next message. An empty string means there is no
     * attachment, which onClick uses to decide between opening the gallery and offering the delete
     * or view dialog.
     */
    private var mAnexo = ""
    private var atendimento: AtendimentoChamado? = null
    /**
     * This exact instance is handed to the adapter below, so it must be filled and cleared in
     * place, never reassigned; each change is followed by notifyDataSetChanged.
     */
    var lista = ArrayList<AtendimentoChamadoDetalhe>()
    var mRecycle = RecycleChamadoDetalhe(this, lista)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_chamado_detalhe)
        // Any failure during setup, such as a missing "bundle" extra, is logged and shown through
        // LogTrace rather than crashing the activity.
        try {
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }
    }

    /**
     * Sets up the toolbar and the list, wires both icons to onClick, reads the ticket, and starts
     * the first load of its messages.
     */
    private fun controles() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.title = resources.getString(R.string.app_name)
        toolbar.subtitle = resources.getString(R.string.atendimento_detalhe)
        setSupportActionBar(toolbar)

        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val recycle = findViewById<View>(R.id.recycle) as RecyclerView
        recycle.setHasFixedSize(true)
        recycle.layoutManager = LinearLayoutManager(this)

        recycle.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recycle.adapter = mRecycle

        findViewById<View>(R.id.img_attach).setOnClickListener(this)
        findViewById<View>(R.id.img_send).setOnClickListener(this)

        // Both the bundle and the "atendimento" entry are forced non-null, so a launch without
        // them throws here and ends up in onCreate's catch.
        val bundle = intent.getBundleExtra("bundle")
        atendimento = bundle!!.getSerializable("atendimento") as AtendimentoChamado

        if (atendimento != null) {
            this.supportActionBar!!.title = atendimento!!.desDepartamento
            this.supportActionBar!!.subtitle = atendimento!!.desTipoDepartamento

            // A ticket with status 2 gets no message input row, so no reply can be typed. A null
            // or any other status keeps the row visible.
            if (atendimento!!.flStatus != null && atendimento!!.flStatus == 2) {
                findViewById<View>(R.id.ln_mensagem).visibility = View.GONE
            } else {
                findViewById<View>(R.id.ln_mensagem).visibility = View.VISIBLE
            }
        }

        onTask(atendimento!!.codAtendimento!!)
    }

    /**
     * Reloads the whole thread from the database, so the screen reflects whatever the finished
     * task stored.
     */
    override fun onRetorno_3(sucesso: Boolean, mensagem: String) {
        try {
            onTask((atendimento!!.codAtendimento!!))
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }

    }

    private fun show(mostrar: Boolean) {
        findViewById<ProgressWheel>(R.id.mprogress).visibility = if (mostrar) View.VISIBLE else View.GONE
    }

    /**
     * Takes the success flag: true hides the "not found" text, false shows it.
     */
    private fun notFound(mostrar: Boolean) {
        findViewById<TextView>(R.id.txtnotfound).visibility = if (mostrar) View.GONE else View.VISIBLE
    }


    /**
     * Runs after each reload. It hides the spinner, scrolls to the end on success, and checks
     * whether a read receipt must be sent.
     */
    override fun onRetorno(sucesso: Boolean, mensagem: String) {

        notFound(sucesso)
        show(false)
        if (sucesso) {
            findViewById<RecyclerView>(R.id.recycle).smoothScrollToPosition(lista.size)
        }

        var gravar = false
        val login = Login().retornar(this)

        // A receipt is needed only when some message is unread (flLido 0) and was written by
        // someone other than the logged-in person. The user's own messages never trigger it.
        for (item in lista) {
            if (item.flLido != null && item.flLido == 0) {
                if (item.codPessoa!! != login!!.codPessoa) {
                    gravar = true
                }
            }
        }

        if (gravar) {
            // One call covers the whole ticket, however many unread messages were found.
            TaskEnviaAtendimentoLido(this).execute(atendimento!!.codAtendimento)
        }

        mRecycle.notifyDataSetChanged()

    }

    /**
     * Handles the send result. On success the returned messages are appended to the visible list
     * without reloading the rest.
     */
    override fun onRetorno(sucesso: Boolean, mensagem: String, atendimento: AtendimentoChamado) {
        try {
            if (sucesso) {

                lista.addAll(atendimento.mLista!!)

                findViewById<EditText>(R.id.edt_mensagem).text?.clear()
                // The attachment went with this message: the next one starts without it, and the
                // default icon tells onClick that no attachment preview is shown.
                mAnexo = ""
                findViewById<ImageView>(R.id.img_attach).setImageDrawable(resources.getDrawable(R.mipmap.ic_attach))
                mRecycle.notifyDataSetChanged()
            } else {

                // The server message may contain HTML, so it is reduced to plain text before the
                // alert shows it.
                val msg = Html.fromHtml(mensagem).toString()
                Alerta.show(this,resources.getString(R.string.msg_erro), msg, false)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }

    }

    /**
     * Records locally that the logged-in person has read this ticket, through updateLido on a
     * short-lived database connection.
     */
    override fun onRetorno_2(sucesso: Boolean, mensagem: String) {
        try {
            val db = SqliteDataBaseHelper.openDB(this)

            val login = Login().retornar(this)
            AtendimentoDAOHelper(db!!).updateLido(login!!.codPessoa, atendimento!!.codAtendimento)

            SqliteDataBaseHelper.closeDB(db)
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }

    }

    override fun onClick(view: View?) {
        try {
            // The clicked view is matched by identity against the two icons wired in controles.
            if (view === findViewById<View>(R.id.img_attach)) {

                if (!BlackListApp_Util.validaBlackLIst(view!!.context)) {
                    return
                }

                // When an attachment is already chosen, tapping the icon offers to remove it, and
                // for images also to view it. When none is chosen, the tap opens the gallery
                // instead.
                if (!mAnexo.isEmpty()) {
                    val file = File(mAnexo)
                    if (file.isFile) {

                        // The constantState comparison detects whether the icon still shows the
                        // default attach drawable. If it does, no preview is displayed and nothing
                        // happens.
                        if (findViewById<ImageView>(R.id.img_attach).drawable.constantState!! != view.context.resources.getDrawable(R.mipmap.ic_attach).constantState) {

                            val caminho = Util.retonarNomeFoto(File(mAnexo).name)
                            // Uses the operator below. A name such as "foto.jpg" matches ".jpg"
                            // and passes, while a name with no listed extension shows no dialog.
                            if (contains(caminho)) {
                                val extensions = arrayListOf(".doc", ".docx", ".xls", ".xlsx",".pdf")
                                // Documents cannot be previewed as a bitmap, so they only get the
                                // delete dialog.
                                if (extensions.any { file.name.endsWith(it) }) {
                                    Alerta.show(this,resources.getString(R.string.msg_excluir), resources.getString(R.string.msg_deseja_excluir), resources.getString(R.string.btn_excluir), DialogInterface.OnClickListener { dialogInterface, which ->
                                        mAnexo = ""
                                        findViewById<ImageView>(R.id.img_attach).setImageDrawable(resources.getDrawable(R.mipmap.ic_attach))
                                    }, false)
                                } else {
                                    Alerta.show(this,resources.getString(R.string.msg_excluir_visualizar), resources.getString(R.string.msg_o_que_deseja),
                                            resources.getString(R.string.btn_excluir), DialogInterface.OnClickListener { dialogInterface, which -> //Excluir
                                        mAnexo = ""
                                        findViewById<ImageView>(R.id.img_attach).setImageDrawable(resources.getDrawable(R.mipmap.ic_attach))
                                    }, resources.getString(R.string.btn_cancelar), DialogInterface.OnClickListener { dialog, which -> //Cancelar
                                        dialog?.dismiss()
                                    }, resources.getString(R.string.btn_visualizar), DialogInterface.OnClickListener { dialogInterface, which ->
                                        try {
                                            // The preview is shown from the bitmap already in the
                                            // icon rather than by reading the file again.
                                            val img = findViewById<ImageView>(R.id.img_attach).drawable as BitmapDrawable
                                            val bmp = img.bitmap
                                            if (bmp != null) {
                                                Util.showImageGallery(this, bmp, view)
                                            }
                                        } catch (e: Exception) {
                                            LogTrace.logCatch(this, this.javaClass, e, true)
                                        }
                                    }, false)
                                }
                            }


                        }
                    } else {
                        // Thrown when mAnexo no longer points to a regular file. The outer catch
                        // logs it and shows the message.
                        throw RuntimeException(view.context.resources.getString(R.string.atendimento_nao_e_arquivo))
                    }
                } else {
                    // Request code 1 is the one onActivityResult checks.
                    Util.abrirGaleria(this, 1)
                }
            } else if (view === findViewById<View>(R.id.img_send)) {
                gravar()
            }

        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {

                    // The gallery result must carry the temporary file path under "arquivo". A
                    // missing value throws and resets mAnexo in the catch.
                    val bundle = data!!.extras

                    val caminhoTempFoto = bundle!!.getString("arquivo")!!
                    val arquivo = File(caminhoTempFoto)

                    if (arquivo.isFile) {

                        // The final attachment path is produced from the temporary file before
                        // that file is deleted. The preview is then loaded from this new path.
                        mAnexo = Util.retornaCaminhoFotoURINew(Uri.fromFile(File(caminhoTempFoto)), 0, "Foto_Chamado", this)!!

                        arquivo.delete()

                        Util.mostraImagem(findViewById<View>(R.id.img_attach) as ImageView, mAnexo)
                    }

                } catch (e: Exception) {
                    LogTrace.logCatch(this, this.javaClass, e, true)
                    mAnexo = ""
                }

            }
        }
    }

    /**
     * Substring test, not a suffix test: true when any listed extension appears anywhere in valor.
     */
    operator fun contains(valor: String): Boolean {
        val extensions = arrayOf(".docx", ".doc", ".xlsx", ".xls", ".jpeg", ".jpg", ".png", ".pdf")
        return extensions.filter { valor.contains(it) }.isNotEmpty()
    }

    /**
     * Runs on the main dispatcher: it shows the spinner, empties the list, reads the ticket's
     * messages and reports success only if at least one was found.
     */
    private fun onTask(codAtendimento: Long) {
        val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)
        coroutineScope.launch {
            this@ActivityChamadoDetalhe.show(true)
            this@ActivityChamadoDetalhe.lista.clear()
            mRecycle.notifyDataSetChanged()
            var sucesso = false
            try {
                val db = SqliteDataBaseHelper.openDB(this@ActivityChamadoDetalhe)
                try {
                    this@ActivityChamadoDetalhe.lista.addAll(AtendimentoDAOHelper(db!!).select(codAtendimento))
                } finally {
                    SqliteDataBaseHelper.closeDB(db)
                }
                sucesso = this@ActivityChamadoDetalhe.lista.isNotEmpty()
            } catch (e: Exception) {
                LogTrace.logCatch(this@ActivityChamadoDetalhe, this.javaClass, e, false)
            } finally {
                // Marks the scope's job cancelled. Since nothing suspends afterwards, onRetorno
                // below still runs, on success and on failure alike.
                cancel()
                this@ActivityChamadoDetalhe.onRetorno(sucesso, "")
            }
        }
    }

    /**
     * Builds a one-message ticket payload from the input box and the current attachment, and asks
     * for confirmation before sending it.
     */
    private fun gravar(){

        val edtDescricao = findViewById<EditText>(R.id.edt_mensagem)
        // Stops here when the text fails Util's length check with argument 10.
        if (!Util.validaEditTextTamanho(edtDescricao, this, 10)) {
            return
        }

        val login = Login().retornar(this)
        val dataHora = FormataData.retornaDataFormat(FormataData.SQL_3)
        val dataFoto = FormataData.retornaDataFormat(FormataData.Numerico)
        val nomeFoto = Util.retonarNomeFoto(mAnexo)
        val urlFoto = EndPoint.url_carrega_fotos_chamados
        // kk gives hours 1 to 24. Parsing and re-formatting normalizes the timestamp before it is
        // reformatted with SQL_8 and turned into the message id.
        val sdf = SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS")
        val formattedDate = sdf.format(sdf.parse(dataHora)!!)
        val codAtendimentoDetalhe = FormataData.get(FormataData.getCalendar(formattedDate, FormataData.SQL_3), FormataData.SQL_8).toLong()
        val item = AtendimentoChamadoDetalhe()
        item.codAtendimentoDetalhe = codAtendimentoDetalhe
        item.codAtendimento = atendimento!!.codAtendimento
        item.data = dataHora
        // Plain text replace, not a regex: it removes each literal "/\/" sequence.
        item.descricao = edtDescricao.text.toString().replace("/\\/", "")
        item.anexo = this.mAnexo
        val tipoAnexo = this.mAnexo.split(".")
        // The extension is the text after the last dot. For example, "/x/foto.jpg" gives "jpg",
        // and no attachment gives an empty type.
        item.tipoAnexo = if (this.mAnexo.isNotEmpty()) tipoAnexo[tipoAnexo.size - 1] else ""
        item.dataAnexo = if (this.mAnexo.isNotEmpty()) Util.retornaDataFoto(mAnexo) else ""
        item.codPessoa = login!!.codPessoa
        item.nomPessoa = login.nomPessoa
        val s = " $urlFoto/${login.codPessoa}/$dataFoto/$nomeFoto "
        item.url = s.trim()
        item.flLido = 0

        // The ticket's message list is replaced by just this new message, so only it is
        // transmitted.
        val lista = arrayListOf(item)
        atendimento!!.mLista = lista

        Alerta.show(this@ActivityChamadoDetalhe,
                resources.getString(R.string.atendimento_abrir),
                resources.getString(R.string.transmissao_msg_envio),
                resources.getString(R.string.btn_sim), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                try {
                    TaskEnviaAtendimento(this@ActivityChamadoDetalhe, null, 1).execute(this@ActivityChamadoDetalhe.atendimento)
                } catch (e: Exception) {
                    LogTrace.logCatch(this@ActivityChamadoDetalhe, javaClass, e, true)
                }

            }
        }, false)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Up navigation goes back to ActivityChamado with a slide-from-left transition.
        if (item.itemId == android.R.id.home) {
            SendIntent.with().mClassFrom(this)
                    .mClassTo(ActivityChamado::class.java)
                    .mType(R.integer.slide_from_left).go()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so leaving always goes through the same explicit transition as the Up
     * button.
     */
    override fun onBackPressed() {
        SendIntent.with().mClassFrom(this)
                .mClassTo(ActivityChamado::class.java)
                .mType(R.integer.slide_from_left).go()
    }


}
