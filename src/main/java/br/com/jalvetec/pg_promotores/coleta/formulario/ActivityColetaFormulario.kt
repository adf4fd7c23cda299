/*
 * Drives a form-filling screen that shows one question at a time. A view model builds each
 * question's view and pushes it through an observable, and this activity shows it. When "next" is
 * pressed, the activity validates the answer, saves it through the DAO helper, and then asks the
 * DAO for the following or previous question. Validation, saving and navigation share the current
 * Formulario, the view in the container, and the flUltima and proxima values of the last answered
 * question. Photos come back through onActivityResult and are written into the first question's
 * answer or the form's photo list before saving. Every exit returns to the class received in the
 * launching bundle.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.command.FormularioCommand
import br.com.jalvetec.pg_promotores.coleta.formulario.command.FormularioLoadingCommand
import br.com.jalvetec.pg_promotores.coleta.formulario.util.MontarPerguntas
import br.com.jalvetec.pg_promotores.coleta.formulario.viewmodel.FormularioViewModel
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.FormularioHierarquia
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.BlackListApp_Util
import br.com.jalvetec.pg_promotores.util.CheckReadPermission
import br.com.jalvetec.pg_promotores.util.DocumentoValido
import br.com.jalvetec.pg_promotores.util.EnumTipo
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFormularioDAOHelper
import kotlinx.android.synthetic.main.layout_coleta_formulario.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Both floating buttons and the question's image use this one onClick, which tells them apart by
 * view identity.
 */
class ActivityColetaFormulario : AppCompatProjeto(), View.OnClickListener {

    /**
     * Current form, replaced whenever a next or previous question is loaded. Its perguntas list is
     * read at index 0 as the question whose type and subtype drive every decision.
     */
    private lateinit var formulario: Formulario
    /**
     * Captured once in controles and copied onto each new Formulario that
     * finalizaOuEncaminhaProximaPergunta receives from the DAO.
     */
    private var formulariohierarquia: FormularioHierarquia? = null

    /**
     * Path of the last photo stored from the camera or gallery.
     */
    private var mFoto = ""

    /**
     * ImageView found inside the current question view by seImagem. Clicking it opens the camera
     * or gallery, and captured photos are displayed in it.
     */
    private var mImageCameraGaleria: ImageView? = null
    /**
     * Activity that every exit path navigates to, read from the "classfrom" entry of the launching
     * intent's "bundle" extra.
     */
    private var mClasseFrom: Class<*>? = null
    /**
     * Message shown when valida returns false. valida overwrites it at each stage, so it describes
     * the check that failed.
     */
    private var mMensagem = ""
    /**
     * Copied in gravar from the last answered question. A value of 1 makes
     * finalizaOuEncaminhaProximaPergunta finish the form instead of loading another question.
     */
    private var mUltima: Int? = null
    /**
     * Also copied in gravar and passed to the DAO to choose the next question.
     */
    private var mProximo: Int? = null
    /**
     * Previous photo path, put back into mFoto when a capture is cancelled.
     */
    private var mFotoTemp = ""
    /**
     * Question view currently inside c_formulario, kept so it can be removed before the next one
     * is added.
     */
    private var pView: View? = null

    private val viewmodel: FormularioViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_coleta_formulario)

        // setObservables runs first because controles starts loadPerguntas, whose commands need
        // observers already attached. setUpToolbar runs last because it reads formulario, which
        // controles initialises.
        try {
            setObservables()
            controles()
            setUpToolbar()
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    private fun setUpToolbar() {
        toolbar.title = resources.getString(R.string.coleta_formulario)
        toolbar.subtitle = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = formulario.desFormulario
    }

    private fun controles() {
        fab_voltar.setOnClickListener(this)
        fab_proximo.setOnClickListener(this)

        // The !! turns a missing form into an exception, which the catch in onCreate logs.
        formulario = Formulario().retornar(this)!!
        formulariohierarquia = formulario.formularioHierarquia

        val bundle = intent.getBundleExtra("bundle")
        if (bundle != null) mClasseFrom = bundle.getSerializable("classfrom") as Class<*>

        // Starts building the first question view; the result arrives through formularioCommand.
        viewmodel.loadPerguntas(formulario, this)
    }

    private fun setObservables() {
        viewmodel.formularioCommand.observe(this, Observer { command ->
            if (command is FormularioCommand.onView) {
                // Swaps the displayed question so only one is in the container at a time.
                c_formulario.removeViewInLayout(pView)
                pView = command.view
                // Runs before the view is added so the new question's ImageView gets this activity
                // as its click listener.
                seImagem()
                c_formulario.addView(pView)
            }

            // A load failure hides the spinner and leaves through the configuration error dialog.
            if (command is FormularioCommand.onError) {
                showloading(false)
                AlertaDesconfiguracao()
            }
        })

        viewmodel.formularioLoadingCommand.observe(this, Observer { command ->
            if (command is FormularioLoadingCommand.onLoading) {
                showloading(command.isLoading)
            }
        })
    }

    override fun onClick(view: View?) {
        try {
            when {
                // Próximo
                view === fab_proximo -> {

                    // valida both checks the answer and copies the typed text into it, so gravar
                    // only runs on accepted input. Otherwise mMensagem explains what failed.
                    if (valida()) gravar() else run {
                        Alerta.show(this, resources.getString(R.string.msg_atencao), mMensagem, true)
                    }
                }
                // Voltar
                view === fab_voltar -> saiOuVoltaUmaPergunta()
                // Foto
                view === mImageCameraGaleria -> {

                    // The image opens the camera or gallery only after the blacklist check and the
                    // read permission pass. On API 23 and up a missing permission triggers the
                    // request and this tap is dropped, so the user must tap again.
                    if (!BlackListApp_Util.validaBlackLIst(this)) return

                    if (!CheckReadPermission.validaPermissao(this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            CheckReadPermission.show(this)
                        return
                    }

                    if (formulario.perguntas!!.isNotEmpty()) {
                        // The upper-cased subtype must match an EnumTipoPhoto constant, or valueOf
                        // throws into the catch below. FOTOCAMERA uses request code 1 and
                        // FOTOGALLERY code 2, which onActivityResult matches.
                        when (EnumTipo.EnumTipoPhoto.valueOf(formulario.perguntas!![0].tipoSubPergunta!!.toUpperCase())) {
                            EnumTipo.EnumTipoPhoto.FOTOCAMERA -> Util.abrirCameraNova(this, 1)
                            EnumTipo.EnumTipoPhoto.FOTOGALLERY -> Util.abrirGaleria(this, 2)
                            else -> {
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Saves the current answer and then advances. The connection opened here is closed in finally
     * unless a confirmation dialog is shown. In that case fecharDatabase is false and the dialog's
     * dismiss listener closes it.
     */
    private fun gravar() {
        val database = SqliteDataBaseHelper.openDB(this)
        var fecharDatabase = true
        try {
            val da = ColetaFormularioDAOHelper(database)
            val pesquisa = Pesquisa().retornar(this)!!
            var idcabecalho: Long? = null

            // A header row is inserted only when the first question has no header or one with id
            // 0. The new header is then attached to every question so their answers share it.
            if (formulario.perguntas!![0].cabecalho == null || formulario.perguntas!![0].cabecalho!!.id == 0) {
                idcabecalho = da.insert(formulario, pesquisa.id!!)
            }

            if (idcabecalho != null) {
                val cabecalho = da.select(idcabecalho)
                for (i in formulario.perguntas!!.indices) formulario.perguntas!![i].cabecalho = cabecalho
            }

            // Skips unanswered questions, meaning no list photos, empty text and not checked.
            // mUltima and mProximo therefore come from the last answered question: for a select
            // with option A unchecked and B checked, they come from B.
            for (formulario_perguntas in formulario.perguntas!!) {

                if ((formulario.listFotos == null || formulario.listFotos.isEmpty()) &&
                    formulario_perguntas.respostas!!.desResposta.isNullOrEmpty() &&
                    (formulario_perguntas.respostas!!.flChecked == null ||
                            formulario_perguntas.respostas!!.flChecked != 1)
                ) continue

                mUltima = formulario_perguntas.flUltima
                mProximo = formulario_perguntas.proxima
            }

            when (EnumTipo.valueOf(formulario.perguntas!![0].tipoPergunta.toString().toUpperCase())) {
                EnumTipo.SELECT
                -> {

                    // When consultaSelect returns false, each checked option is inserted and the
                    // flow advances. The return still passes through finally, which closes the
                    // connection.
                    if (!da.consultaSelect(formulario, pesquisa.id)) {
                        formulario.perguntas!!.forEach { f ->
                            if (f.respostas!!.flChecked != null && f.respostas!!.flChecked == 1) da.insert(f)
                        }
                        finalizaOuEncaminhaProximaPergunta()
                        return
                    }

                    // When validaSelect reports true, a confirmation with tipo 0 is shown, and the
                    // connection stays open until that dialog is dismissed.
                    if (da.validaSelect(formulario, pesquisa.id)) {
                        fecharDatabase = false
                        onAlertaMudancaPergunta(
                            pesquisa,
                            da,
                            resources.getString(R.string.coleta_formulario_edicao_pergunta),
                            0
                        ).setOnDismissListener { SqliteDataBaseHelper.closeDB(database) }
                    } else finalizaOuEncaminhaProximaPergunta()
                }

                EnumTipo.TEXT
                -> {

                    when (formulario.perguntas!![0].tipoSubPergunta!!.toUpperCase(Locale.ROOT)) {
                        "PRECO" -> {

                            // Strips the mask from the price text. For example, "R$1.234,56" loses
                            // "$", "R" and "." to become "1234,56", then "," becomes "." to give
                            // 1234.56.
                            val preco: Double = formulario.perguntas!![0].respostas!!.desResposta!!
                                .replace("$", "")
                                .replace("R", "")
                                .replace("$", "")
                                .replace(".", "")
                                .replace(",", ".").toDouble()

                            // An empty bound becomes 0.0, which turns off the band check below.
                            val banda_min: Double = when {
                                formulario.perguntas!![0].vlrMinimo.isNullOrEmpty() -> 0.0
                                else -> formulario.perguntas!![0].vlrMinimo!!.replace(",", ".").toDouble()
                            }

                            val banda_max: Double = when {
                                formulario.perguntas!![0].vlrMaximo.isNullOrEmpty() -> 0.0
                                else -> formulario.perguntas!![0].vlrMaximo!!.replace(",", ".").toDouble()
                            }

                            // The band check applies only when both bounds are non-zero. With min
                            // 10 and max 20, a price of 25 shows the warning (whose yes button
                            // still saves), while 15 saves at once.
                            if (banda_min != 0.0 &&
                                banda_max != 0.0 &&
                                (preco < banda_min || preco > banda_max)
                            ) {
                                StringBuffer().append(
                                    resources.getString(R.string.valida_preco)
                                        .replace("_PRECO", formulario.perguntas!![0].respostas!!.desResposta.toString())
                                        .replace("_BANDA_MINIMA", formulario.perguntas!![0].vlrMinimo.toString())
                                        .replace("_BANDA_MAXIMA", formulario.perguntas!![0].vlrMaximo.toString())
                                ).also {
                                    Alerta.show(
                                        this@ActivityColetaFormulario,
                                        resources.getString(R.string.msg_atencao),
                                        it.toString(),
                                        resources.getString(R.string.btn_sim),
                                        DialogInterface.OnClickListener { _, _ -> inserirDadosTexto() },
                                        false
                                    )
                                }
                            } else inserirDadosTexto()

                        }
                        "PHONE" -> {
                            // The phone answer must be exactly 14 characters as stored; otherwise
                            // nothing is saved and the connection is closed in finally.
                            if (formulario.perguntas!![0].respostas!!.desResposta!!.length != 14) {
                                Alerta.show(
                                    this@ActivityColetaFormulario,
                                    getString(R.string.msg_atencao), "Insira um número válido.", false
                                )
                                return
                            }

                            inserirDadosTexto()
                        }
                        else -> inserirDadosTexto()
                    }
                }
                EnumTipo.PHOTO
                -> {

                    when (EnumTipo.EnumTipoPhoto.valueOf(formulario.perguntas!![0].tipoSubPergunta!!.toUpperCase(Locale.ROOT))) {
                        EnumTipo.EnumTipoPhoto.LISTAFOTO,
                        EnumTipo.EnumTipoPhoto.LISTAFOTOGALLERY -> {

                            when {
                                // A non-empty listFotosTemp that differs from listFotos triggers a
                                // confirmation with tipo 1 before the stored photos are replaced.
                                // Otherwise the current list is inserted directly.
                                formulario.listFotosTemp.isNotEmpty() && formulario.listFotosTemp != formulario.listFotos -> {
                                    fecharDatabase = false
                                    onAlertaMudancaPergunta(
                                        pesquisa,
                                        da,
                                        resources.getString(R.string.coleta_formulario_edicao_pergunta_fotos),
                                        1
                                    ).setOnDismissListener { SqliteDataBaseHelper.closeDB(database) }
                                }
                                else -> inserirDadosListaFoto()
                            }

                        }
                        else -> inserirDadosTexto()
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        } finally {
            if (fecharDatabase) SqliteDataBaseHelper.closeDB(database)
        }
    }

    /**
     * The yes button calls updateConcluidoOuAlterado with 1 on the first question. With tipo 0 it
     * then deletes the stored answers and advances; with tipo 1 it deletes the stored list photos
     * and reinserts the current list. The dialog is returned so the caller can attach the listener
     * that closes the shared connection.
     */
    private fun onAlertaMudancaPergunta(
        pesquisa: Pesquisa,
        daColetaFormulario: ColetaFormularioDAOHelper,
        mensagem: String,
        tipo: Int
    ): AlertDialog {
        return Alerta.show(
            this,
            resources.getString(R.string.msg_atencao),
            mensagem,
            resources.getString(R.string.btn_sim),
            DialogInterface.OnClickListener { _, _ ->
                try {
                    daColetaFormulario.updateConcluidoOuAlterado(formulario.perguntas!![0], 1)

                    if (tipo == 0) {
                        daColetaFormulario.deletaPerguntas(formulario, pesquisa.id)
                        finalizaOuEncaminhaProximaPergunta()
                    }

                    if (tipo == 1) {
                        daColetaFormulario.deletaPerguntasListaFotos(formulario, pesquisa.id)
                        inserirDadosListaFoto()
                    }

                } catch (e: Exception) {
                    LogTrace.logCatch(this@ActivityColetaFormulario, javaClass, e, true)
                }
            },
            false
        )
    }

    /**
     * Saves only the first question: updates it when selectValidaTexto finds an existing answer,
     * inserts it otherwise. Uses its own connection, closed before advancing.
     */
    private fun inserirDadosTexto() {
        try {
            val database = SqliteDataBaseHelper.openDB(this)
            val da = ColetaFormularioDAOHelper(database)
            val pesquisa = Pesquisa().retornar(this)!!
            if (da.selectValidaTexto(formulario, pesquisa.id)) da.update(formulario.perguntas!![0])
            else da.insert(formulario.perguntas!![0])

            SqliteDataBaseHelper.closeDB(database)
            finalizaOuEncaminhaProximaPergunta()

        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Inserts one row per photo path, reusing the first question and overwriting its desResposta
     * each time. When selectValidaTexto already finds an answer, nothing is inserted, but the flow
     * still advances.
     */
    private fun inserirDadosListaFoto() {
        try {
            val database = SqliteDataBaseHelper.openDB(this)
            val da = ColetaFormularioDAOHelper(database)
            val pesquisa = Pesquisa().retornar(this)!!

            if (!da.selectValidaTexto(formulario, pesquisa.id))
                for (s in formulario.listFotos) {
                    formulario.perguntas!![0].respostas!!.desResposta = s
                    da.insert(formulario.perguntas!![0])
                }

            SqliteDataBaseHelper.closeDB(database)
            finalizaOuEncaminhaProximaPergunta()

        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * While loading, the progress bar replaces the form and both buttons, and the buttons stop
     * taking clicks. txtnotfound is hidden in both states.
     */
    private fun showloading(isLoading: Boolean) {
        c_formulario.visibility = if (isLoading) View.GONE else View.VISIBLE
        txtnotfound.visibility = View.GONE
        mprogress.visibility = if (isLoading) View.VISIBLE else View.GONE
        fab_proximo.visibility = if (isLoading) View.GONE else View.VISIBLE
        fab_proximo.isClickable = !isLoading
        fab_voltar.visibility = if (isLoading) View.GONE else View.VISIBLE
        fab_voltar.isClickable = !isLoading
    }

    /**
     * Base-class callback. When aBoolean is true, it re-wires the image and re-adds pView; when
     * false, it shows the buttons and the configuration error. In both cases the buttons become
     * clickable again.
     */
    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        try {
            if (aBoolean) {
                seImagem()
                c_formulario.addView(pView)

            } else {
                fab_voltar.visibility = View.VISIBLE
                fab_proximo.visibility = View.VISIBLE
                AlertaDesconfiguracao()
            }
            fab_proximo.isClickable = true
            fab_voltar.isClickable = true
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Scans each LinearLayout child of pView for its first ImageView. Every child overwrites the
     * field, so it ends up holding the ImageView of the last child of the root, or null when that
     * child is not a LinearLayout or holds none. The listener is attached only when an ImageView
     * remains.
     */
    private fun seImagem() {
        try {
            if (pView != null) {

                // Expects the question view's root to be a LinearLayout; any other root throws and
                // is logged.
                val root = pView as LinearLayout
                for (i in 0 until root.childCount) {

                    val vertical = root.getChildAt(i)
                    if (vertical is LinearLayout) {
                        for (j in 0 until vertical.childCount) {

                            val horizontal = vertical.getChildAt(j)
                            if (horizontal is ImageView) {
                                mImageCameraGaleria = horizontal
                                break
                            } else mImageCameraGaleria = null
                        }
                    } else mImageCameraGaleria = null
                }

                mImageCameraGaleria?.setOnClickListener(this)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * On the first question (flPrimeira equal to 1), back leaves to mClasseFrom with a left slide.
     * Otherwise the DAO selects the previous question, receiving the SKU code or 0 when
     * formulariosku is null, and the view is rebuilt if iniciar_ok accepts the form.
     */
    private fun saiOuVoltaUmaPergunta() {
        val database = SqliteDataBaseHelper.openDB(this)
        try {

            if (formulario.perguntas!![0].flPrimeira == null ||
                formulario.perguntas!![0].flPrimeira != 1
            ) {
                val pesquisa = Pesquisa().retornar(this)!!
                val da = ColetaFormularioDAOHelper(database)

                formulario = da.selectQuestaoAnterior(
                    pesquisa.id!!,
                    pesquisa.codLoja!!,
                    formulario,
                    formulario.codTipoFormulario,
                    if (formulario.formulariosku != null) formulario.formulariosku!!.codSku else 0
                )

                if (Formulario().iniciar_ok(this, formulario, false, null))
                    viewmodel.loadPerguntas(formulario, this)
                else AlertaDesconfiguracao()
            } else
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(mClasseFrom!!)
                    .mType(R.integer.slide_from_left)
                    .go()
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        } finally {
            SqliteDataBaseHelper.closeDB(database)
        }
    }

    /**
     * If the last answered question is not flagged as last, the DAO picks the next question from
     * mProximo and the listed type codes. The new form gets back the hierarchy saved in controles
     * and is loaded. If it is flagged, the first question is updated with 2 and the screen leaves
     * with a right slide.
     */
    private fun finalizaOuEncaminhaProximaPergunta() {
        try {
            val database = SqliteDataBaseHelper.openDB(this)
            val da = ColetaFormularioDAOHelper(database)

            if (mUltima == null || mUltima != 1) {
                val pesquisa = Pesquisa().retornar(this)!!
                formulario = da.selectProximaQuestao(
                    pesquisa.id,
                    pesquisa.codLoja,
                    formulario,
                    mProximo,
                    *intArrayOf(formulario.codTipoFormulario!!, 4, 5, 6, 7)
                )!!
                formulario.formularioHierarquia = formulariohierarquia

                if (Formulario().iniciar_ok(this, formulario, false, null))
                    viewmodel.loadPerguntas(formulario, this)
                else AlertaDesconfiguracao()
            } else {
                da.updateConcluidoOuAlterado(formulario.perguntas!![0], 2)
                SendIntent.with()
                    .mClassFrom(this)
                    .mClassTo(mClasseFrom!!)
                    .mType(R.integer.slide_from_right)
                    .go()
            }
            SqliteDataBaseHelper.closeDB(database)
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Checks the answer according to the first question's tipoPergunta. Any type other than TEXT,
     * SELECT or PHOTO returns false with the generic message.
     */
    private fun valida(): Boolean {

        mMensagem = "Erro ao validar os dados"

        when (EnumTipo.valueOf(formulario.perguntas!![0].tipoPergunta.toString().toUpperCase())) {
            EnumTipo.TEXT
            -> {
                mMensagem = resources.getString(R.string.campo_obrigatorio)
                // MontarPerguntas.editText holds the input field of the text question being shown;
                // an empty field returns false with the mandatory-field message.
                if (!MontarPerguntas.editText.text.isNullOrEmpty()) {
                    formulario.perguntas!![0].respostas!!.desResposta = MontarPerguntas.editText.text.toString()

                    mMensagem = resources.getString(R.string.coleta_cpf_cnpj_data_formato)
                        .replace("_TIPO", formulario.perguntas!![0].tipoSubPergunta!!.toUpperCase())

                    // CPF and CNPJ answers are unmasked and then validated, and DATA goes through
                    // validaData. Any other subtype passes once non-empty, but a name missing from
                    // EnumTipoText makes valueOf throw.
                    return when (EnumTipo.EnumTipoText.valueOf(formulario.perguntas!![0].tipoSubPergunta!!.toUpperCase())) {
                        EnumTipo.EnumTipoText.CPF -> DocumentoValido.isValidSsn(DocumentoValido.unmask(formulario.perguntas!![0].respostas!!.desResposta!!))
                        EnumTipo.EnumTipoText.CNPJ -> DocumentoValido.isValidTin(DocumentoValido.unmask(formulario.perguntas!![0].respostas!!.desResposta!!))
                        EnumTipo.EnumTipoText.DATA -> DocumentoValido.validaData(formulario.perguntas!![0].respostas!!.desResposta!!)
                        else -> true
                    }
                }

                return false
            }
            EnumTipo.SELECT
            -> {
                mMensagem = resources.getString(R.string.coleta_formulario_obrigatorio_selecao)
                for (perguntas in formulario.perguntas!!) {
                    // A select passes as soon as one option has flChecked equal to 1.
                    if (perguntas.respostas!!.flChecked != null && perguntas.respostas!!.flChecked == 1) return true
                }
                return false
            }
            EnumTipo.PHOTO
            -> {
                mMensagem = resources.getString(R.string.msg_campo_foto_obrigatoria)
                return when (EnumTipo.EnumTipoPhoto.valueOf(
                    formulario.perguntas!![0].tipoSubPergunta!!.toUpperCase()
                )) {
                    EnumTipo.EnumTipoPhoto.FOTOCAMERA,
                    EnumTipo.EnumTipoPhoto.FOTOGALLERY ->
                        formulario.perguntas!![0].respostas!!.desResposta.toString().trim()
                            .isNotEmpty()

                    EnumTipo.EnumTipoPhoto.LISTAFOTO,
                    EnumTipo.EnumTipoPhoto.LISTAFOTOGALLERY -> {
                        // An empty or null photo list fails with the mandatory-photo message,
                        // before any bounds are read.
                        if (formulario.listFotos == null || formulario.listFotos.isEmpty()) return false

                        // Bounds use comma decimals and are rounded: "2,0" gives 2 and "5" gives
                        // 5, so 6 photos fail and 3 pass. With a minimum of 0 or less, any
                        // non-empty list passes.
                        val minimo =
                            formulario.perguntas!![0].vlrMinimo!!.replace(",", ".").toFloat().roundToInt()
                        val maximo =
                            formulario.perguntas!![0].vlrMaximo!!.replace(",", ".").toFloat().roundToInt()

                        return if (minimo > 0) {
                            if (formulario.listFotos.size < minimo || formulario.listFotos.size > maximo) {
                                mMensagem = getString(R.string.valida_lista_fotos)
                                    .replace("_MINIMO", minimo.toString())
                                    .replace("_MAXIMO", maximo.toString())

                                false
                            } else true
                        } else true
                    }
                }
            }
            else -> {
            }
        }
        return false
    }

    /**
     * Shows the configuration error; OK returns to mClasseFrom with a left slide.
     */
    private fun AlertaDesconfiguracao() {
        try {
            Alerta.showT(
                this,
                resources.getString(R.string.msg_atencao),
                resources.getString(R.string.erro_configuracao_formulario),
                resources.getString(R.string.btn_ok),
                DialogInterface.OnClickListener { _, _ ->
                    SendIntent.with().mClassFrom(this).mClassTo(mClasseFrom!!).mType(R.integer.slide_from_left).go()
                },
                false
            )
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Every branch reads the file path from the "arquivo" extra. Codes 1 and 2, sent from onClick,
     * set that photo's path as the first question's desResposta and foto and display it. Codes 3
     * and 4 append the path to listFotos instead, with the label chosen by the code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {
            val pesquisa = Pesquisa().retornar(this)!!

            if (resultCode == RESULT_OK && requestCode == 1) {
                val fp = data!!.extras!!.getString("arquivo")!!
                val fFoto = File(fp)

                if (fFoto.isFile) {
                    mFoto = Util.retornaCaminhoFotoURINew(
                        Uri.fromFile(File(fp)),
                        pesquisa.codRoteiro!!,
                        "Formulario_Camera",
                        this
                    )!!

                    // The file named in the result is deleted once retornaCaminhoFotoURINew has
                    // returned a path for it, and only that returned path is stored.
                    fFoto.delete()
                    formulario.perguntas!![0].respostas!!.desResposta = mFoto
                    formulario.perguntas!![0].respostas!!.foto = mFoto

                    mFotoTemp = mFoto
                    Util.mostraImagem(mImageCameraGaleria!!, mFoto)

                } else Alerta.show(
                    this,
                    resources.getString(R.string.msg_atencao),
                    resources.getString(R.string.msg_foto_nao_localizada),
                    false
                )
            }

            if (resultCode == RESULT_OK && requestCode == 2) {
                val fp = data!!.extras!!.getString("arquivo")!!
                val fFoto = File(fp)

                if (fFoto.isFile) {
                    mFoto = Util.retornaCaminhoFotoURINew(
                        Uri.fromFile(File(fp)),
                        pesquisa.codRoteiro!!,
                        "Formulario_Galeria",
                        this
                    )!!

                    fFoto.delete()
                    formulario.perguntas!![0].respostas!!.desResposta = mFoto
                    formulario.perguntas!![0].respostas!!.foto = mFoto

                    Util.mostraImagem(mImageCameraGaleria!!, mFoto)
                    mFotoTemp = mFoto
                }
            }

            if (resultCode == RESULT_OK && arrayOf(3, 4).contains(requestCode)) {
                val fp = data!!.extras!!.getString("arquivo")!!
                val fFoto = File(fp)
                val rotulo = if (requestCode == 3) "Formulario_Lista_Camera" else "Formulario_Lista_Galeria"

                if (fFoto.isFile) {
                    val caminho = Util.retornaCaminhoFotoURINew(Uri.fromFile(File(fp)), pesquisa.codRoteiro!!, rotulo, this)!!
                    fFoto.delete()
                    formulario.listFotos.add(caminho)

                    // Atualiza a lista de fotos exibida dentro da pergunta
                    ((((this.pView as LinearLayout).getChildAt(0) as LinearLayout)
                        .getChildAt(1) as LinearLayout)
                        .getChildAt(0) as RecyclerView)
                        .adapter?.notifyDataSetChanged()
                }
            }

            // A cancelled capture puts mFoto back to the last stored path.
            if (resultCode == RESULT_CANCELED) mFoto = mFotoTemp

        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * Home asks for confirmation before leaving to mClasseFrom; the super call still runs either
     * way.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            Alerta.show(
                this,
                resources.getString(R.string.msg_atencao),
                resources.getString(R.string.sair_formulario),
                resources.getString(R.string.btn_sim),
                DialogInterface.OnClickListener { _, _ ->
                    SendIntent.with().mClassFrom(this).mClassTo(mClasseFrom!!).mType(R.integer.slide_from_left).go()
                },
                true
            )
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so back never closes the screen by itself; it only leaves through the
     * dialog's yes button.
     */
    override fun onBackPressed() {
        Alerta.show(
            this,
            resources.getString(R.string.msg_atencao),
            resources.getString(R.string.sair_formulario),
            resources.getString(R.string.btn_sim),
            DialogInterface.OnClickListener { _, _ ->
                SendIntent.with().mClassFrom(this).mClassTo(mClasseFrom!!).mType(R.integer.slide_from_left).go()
            },
            true
        )
    }
}
