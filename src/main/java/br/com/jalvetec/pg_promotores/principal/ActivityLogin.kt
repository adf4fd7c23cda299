/*
 * Runs the login screen: before any login or reset it checks read permission and the automatic
 * date-time setting, and before a login it also compares the app version stored in the local
 * SQLite database with the installed one. If a stored login matches the typed credentials, Login
 * starts the session at once; otherwise TaskLogin is started with the credentials, and onRetorno,
 * an override from AppCompatProjeto, handles a login result. A version mismatch opens a dialog
 * whose button leads to ActivityDownload. Each handler opens and closes its own database
 * connection and sends exceptions to LogTrace instead of letting them crash the screen.
 */
package br.com.jalvetec.pg_promotores.principal

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.core.text.HtmlCompat

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.download.ActivityDownload
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.BlackListApp_Util
import br.com.jalvetec.pg_promotores.util.CheckReadPermission
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.SupportBase
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.VersaoAppDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.tasks.TaskLogin
import kotlinx.android.synthetic.main.layout_login.*

class ActivityLogin : AppCompatProjeto() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_login)

        try {
            // Runs after setContentView because the synthetic view references need the inflated
            // layout.
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }

    }

    fun controles(){
        // Swaps the _VERSAO placeholder in the label's own text for the installed versionName, so
        // "Versão _VERSAO" with version 2.3.1 becomes "Versão 2.3.1".
        versao_app.text = versao_app.text.toString().replace("_VERSAO",String.format("%s", SupportBase.getInfoApp(this).versionName))
        // The activity itself is the listener, so onClick tells the two buttons apart by comparing
        // view identity.
        btn_login.setOnClickListener(this)
        resetar.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        try {

            if(v == btn_login){
                if(CheckReadPermission.validaPermissao(this).not()){
                    // The permission request is shown only on API 23 and above; on older devices
                    // the click simply returns.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CheckReadPermission.show(this)
                    }
                    return
                }

                // The login field is checked before the password, and the first failing field
                // stops the click.
                if(!Util.validaEditText(edt_login,this)) return
                if(!Util.validaEditText(edt_senha,this)) return

                // The version row and the matching user are both read on one connection, which is
                // closed before any dialog or task starts.
                val db = SqliteDataBaseHelper.openDB(this)
                val login = edt_login.text.toString()
                val senha = edt_senha.text.toString()

                val daoversao = VersaoAppDAOHelper(db)
                val versao = daoversao.select()

                val daologin = LoginDAOHelper(db)
                // Non-null only when the typed login and password match a stored login; null sends
                // the credentials to TaskLogin.
                val usuario = daologin.select(login, senha)

                SqliteDataBaseHelper.closeDB(db)

                val mVersaoApp = SupportBase.getInfoApp(this).versionName

                // Exige atualização quando a versão registrada difere da instalada
                if (versao != null && versao.versao!!.toString().trim() != mVersaoApp){
                    // The version check comes before the date-time check and the login, so an
                    // outdated install never starts a session, even with stored credentials; the
                    // dialog's button dismisses it and opens the download screen.
                    Alerta.showT(this
                            , resources.getString(R.string.download_title).replace("_PROJETO", resources.getString(R.string.app_name))
                            , resources.getString(R.string.download_descricao).replace("_VERSAO", versao.versao!!).replace("_PROJETO", resources.getString(R.string.app_name)).replace("_MENSAGEM", Html.fromHtml(versao.descricao!!).toString())
                            , resources.getString(R.string.btn_instalar)
                            , DialogInterface.OnClickListener {
                                dialog, _ ->
                                dialog.dismiss()
                                onOpenDownload()
                     }, false)
                    return
                }

                // Login goes on only when Util.dataHoraAutomaticas passes.
                if(!Util.dataHoraAutomaticas(this)) return

                if (usuario != null){
                    Login().iniciar(this, usuario, true)
                } else {
                    TaskLogin(this).execute(login,senha)
                }

            } else if(v == resetar){
                if(CheckReadPermission.validaPermissao(this).not()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CheckReadPermission.show(this)
                    }
                    return
                }
                // Reset also requires BlackListApp_Util.validaBlackLIst, which login does not.
                if(!BlackListApp_Util.validaBlackLIst(this)) return
                if(!Util.dataHoraAutomaticas(this)) return
                Alerta.show(this
                        , resources.getString(R.string.msg_resetar)
                        , resources.getString(R.string.login_msg_reset)
                        , resources.getString(R.string.btn_sim)
                        , DialogInterface.OnClickListener { _, _ ->
                        try {
                            // v is non-null here because this branch runs only when v equals
                            // resetar.
                            val db = SqliteDataBaseHelper.openDB(v!!.context)
                            val daologin = LoginDAOHelper(db)
                            // Removes every stored login, so later logins cannot match locally and
                            // go through TaskLogin.
                            daologin.deletarTudo()
                            SqliteDataBaseHelper.closeDB(db)

                            Util.mensagemSnack(findViewById<View>(R.id.mcoord), resources.getString(R.string.login_msg_reset_ok), R.color.verde, 0)

                        } catch (e: Exception) {
                            LogTrace.logCatch(this, javaClass, e, true)
                        }
                        }, false)
            }

        } catch (e: java.lang.Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    override fun onRetorno(retorno: Boolean, mensagem: String) {
        try {
            // On success a login is expected in the database; select() with no arguments plus !!
            // throws if none exists, and the catch below logs it.
            if (retorno){
                val db = SqliteDataBaseHelper.openDB(this)
                val daologin = LoginDAOHelper(db)
                val usuario = daologin.select()!!
                SqliteDataBaseHelper.closeDB(db)
                // The version is rechecked after reading the user but before starting the session,
                // so a mismatch stops here.
                if (alertaNovaVeraso()) return
                Login().iniciar(this, usuario, true)
            } else {
                // The failure message may contain HTML and is shown as plain text.
                Alerta.show(this, resources.getString(R.string.msg_atencao), HtmlCompat.fromHtml(mensagem, HtmlCompat.FROM_HTML_MODE_COMPACT).toString(), true)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }
    }

    // Returns true only when the stored version differs from the installed one; in that case all
    // stored logins are deleted and the user is logged out before the download dialog appears. If
    // an exception is logged, the flag keeps the value it had reached.
    private fun alertaNovaVeraso(): Boolean{
        var novaVersao = false
        try {
            val db = SqliteDataBaseHelper.openDB(this)
            try {
            val daoversao = VersaoAppDAOHelper(db)
            val versao = daoversao.select()
            val mVersaoApp = SupportBase.getInfoApp(this).versionName

            if(versao != null && versao.versao.toString().trim() != mVersaoApp){
                novaVersao = true
                val daologin = LoginDAOHelper(db)
                daologin.deletarTudo()
                Login().deslogar(this, false)

                Alerta.showT(this
                        , resources.getString(R.string.download_title).replace("_PROJETO", resources.getString(R.string.app_name))
                        , resources.getString(R.string.download_descricao).replace("_VERSAO", versao.versao!!).replace("_PROJETO", resources.getString(R.string.app_name)).replace("_MENSAGEM", HtmlCompat.fromHtml(versao.descricao!!, HtmlCompat.FROM_HTML_MODE_COMPACT).toString())
                        , resources.getString(R.string.btn_instalar)
                        , DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss()
                    onOpenDownload()
                }, false)
            }
            } finally {
            // The finally block closes the connection even when the deletion, logout or dialog
            // throws.
            SqliteDataBaseHelper.closeDB(db)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(this, javaClass, e, true)
        }

        return novaVersao
    }

    private fun onOpenDownload(){
        // Opens ActivityDownload from this activity, passing R.integer.slide_from_right as the
        // type.
        SendIntent.with()
                .mClassFrom(this)
                .mClassTo(ActivityDownload::class.java)
                .mType(R.integer.slide_from_right)
                .go()
    }

}
