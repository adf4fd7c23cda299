/*
 * Shows the profile of the stored login and lets the user change the password and profile photo.
 * controles() fills the views and registers this activity as the click listener for both buttons.
 * The photo button opens the camera with request code 1. onActivityResult stores the processed
 * image path in mFoto. The save button copies the edited values into a fresh Login and passes it
 * to TaskConfiguracao. onRetorno reports success with a snackbar and failure with an alert. Home
 * and back both return to ActivityPrincipal.
 */
package br.com.jalvetec.pg_promotores.principal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskConfiguracao
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File

class ActivityConfiguracao : AppCompatProjeto() {

    /**
     * mFoto is the path of the newly chosen photo, and stays empty until one is taken. mFotoTemp
     * keeps the last successful path so a cancelled capture can restore it.
     */
    private var mFoto = ""
    private var mFotoTemp = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_configuracao)

        try {
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    private fun controles() {
        findViewById<Toolbar>(R.id.toolbar).title = resources.getString(R.string.app_name)
        findViewById<Toolbar>(R.id.toolbar).subtitle = resources.getString(R.string.configuracao)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // With no stored login, the views keep their layout defaults, and both buttons do nothing
        // in onClick.
        val login = Login().retornar(this)

        if (login != null) {
            findViewById<TextView>(R.id.configuracao_nome).text = login.nomPessoa
            findViewById<TextView>(R.id.configuracao_telefone).text = login.telefone
            findViewById<TextView>(R.id.configuracao_email).text = login.email
            findViewById<TextView>(R.id.configuracao_usuario).text = login.usuario
            findViewById<TextView>(R.id.configuracao_endereco_cidade).text = login.endereco + ", " + login.cidade
            findViewById<EditText>(R.id.edt_senha).setText(login.senha)

            if (!login.fotoPerfil.isNullOrEmpty()) {
                Util.mostraImagemUsuario(this, findViewById(R.id.img_usuario), login.fotoPerfil!!, login.codPessoa)
            }
        }

        findViewById<FloatingActionButton>(R.id.fab_edt_foto).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_salvar).setOnClickListener(this)
    }

    /**
     * The login is reloaded on every click, so edits made by an earlier click that was never saved
     * are not carried over.
     */
    override fun onClick(v: View?) {
        val login = Login().retornar(this)

        when(v) {
            findViewById<FloatingActionButton>(R.id.fab_edt_foto) -> {
                // Request code 1 must match the check in onActivityResult, or the captured photo
                // is ignored.
                login?.let { Util.abrirCameraNova(this, 1) }
            }
            findViewById<FloatingActionButton>(R.id.fab_salvar) -> {
                login?.let {
                    val edtSenha = findViewById<EditText>(R.id.edt_senha)
                    login.senha = edtSenha.text.toString()
                    login.fotoPerfil = if (mFoto.isNotEmpty()) mFoto else login.fotoPerfil
                    // The flag is 1 only when a new photo was taken in this screen. Otherwise the
                    // existing fotoPerfil is sent unchanged with a flag of 0.
                    login.modificado = if (mFoto.isNotEmpty()) 1 else 0

                    TaskConfiguracao(this).execute(it)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {

            // The camera result carries the captured file path in the "arquivo" extra. Any missing
            // value hits a !! and is caught and logged below.
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                val login = Login().retornar(this)!!
                val bundle = data!!.extras
                val mFotoCamera = bundle!!.getString("arquivo")

                val f = File(mFotoCamera!!)

                if (f.isFile) {
                    val selectedImage = Uri.fromFile(File(mFotoCamera))

                    // The capture is converted into a new path built from the person's code and
                    // the "Foto_Perfil" name. The temporary camera file is then deleted.
                    mFoto = Util.retornaCaminhoFotoURINewPessoa(selectedImage, login.codPessoa!!.toString(), "Foto_Perfil", this)!!

                    f.delete()

                    Util.mostraImagem(findViewById(R.id.img_usuario), mFoto)

                    mFotoTemp = mFoto
                }
            }

            // A cancel from any request restores the last successful photo, so mFoto never points
            // at a discarded capture.
            if (resultCode == Activity.RESULT_CANCELED) {
                mFoto = mFotoTemp
            }

        } catch(e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    /**
     * aBoolean chooses the outcome: true shows a green confirmation snackbar, false shows the
     * message in an alert.
     */
    override fun onRetorno(aBoolean: Boolean, mensagem: String) {

        try {

            if (aBoolean) {
                Util.mensagemSnack(findViewById<CoordinatorLayout>(R.id.mcoord),
                    resources.getString(R.string.configuracao_alerta_atualizacao), R.color.verde, 0)
            } else {
                // The message may contain HTML. Converting it with fromHtml and toString leaves
                // plain text, without tags, for the alert.
                Alerta.show(this, getString(R.string.msg_atencao),
                    Html.fromHtml(mensagem).toString(), true)
            }

        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Home navigates explicitly with a slide-from-left transition, the same target and
            // transition as the back button.
            android.R.id.home -> SendIntent
                .with()
                .mClassFrom(this)
                .mClassTo(ActivityPrincipal::class.java)
                .mType(R.integer.slide_from_left)
                .go()
        }
        // The base handling still runs for every item, including home.
        return super.onOptionsItemSelected(item)
    }

    /* Ação para botão voltar */
    override fun onBackPressed() {
        SendIntent
            .with()
            .mClassFrom(this)
            .mClassTo(ActivityPrincipal::class.java)
            .mType(R.integer.slide_from_left)
            .go()
    }
}
