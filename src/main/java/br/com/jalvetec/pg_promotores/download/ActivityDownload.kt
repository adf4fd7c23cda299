/*
 * Shows the progress of an app-update download run by the DownloadNovaVersao service and passes
 * the finished file to the system package installer. onCreate starts the service, onResume
 * registers a local broadcast receiver for MESSAGE_PROGRESS, and onPause unregisters it, so
 * progress reaches the screen only while it is in the foreground. Each broadcast carries a
 * DownloadArquivo under the "novaversao" extra. Its progress, file sizes, success flag and error
 * text drive the progress bar, the status text and the retry button.
 */
package br.com.jalvetec.pg_promotores.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.download.servico.DownloadNovaVersao
import br.com.jalvetec.pg_promotores.regras.controller.AppCompatProjeto
import br.com.jalvetec.pg_promotores.regras.model.DownloadArquivo
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util

import com.google.android.material.floatingactionbutton.FloatingActionButton

class ActivityDownload : AppCompatProjeto(), View.OnClickListener {

    companion object {
        /**
         * Action the receiver filter matches. A broadcast reaches this screen only when its action
         * equals this value.
         */
        var MESSAGE_PROGRESS = "message_progress_download_nova_versao";
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_download)
        try {
            controles()
            // The download starts once, when the screen first opens; a rebuilt screen (after a
            // rotation) and each later resume only listen to the run already queued.
            if (savedInstanceState == null) start()
        } catch (ex: Exception) {
            LogTrace.logCatch(this, javaClass, ex, true)
        }
    }

    /**
     * Wires the retry button to onClick and fills the title by replacing the "_PROJETO"
     * placeholder in R.string.download with the app name.
     */
    private fun controles() {

        findViewById<FloatingActionButton>(R.id.fab_download)
            .setOnClickListener(this)

        //Configura o nome do projeto
        findViewById<TextView>(R.id.tituloProjeto).text =
            resources.getString(R.string.download).replace(
                "_PROJETO",
                resources.getString(R.string.app_name)
            )

    }

    override fun onResume() {
        super.onResume()
        try {
            registrar()
        } catch (ex: Exception) {
            LogTrace.logCatch(this, javaClass, ex, true)
        }
    }

    override fun onPause() {
        // Balances the registration made in each onResume. Broadcasts sent while the screen is
        // paused are lost, so the bar catches up only at the next broadcast after resuming.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        super.onPause()
    }

    override fun onClick(v: View?) {
        try {
            // Compares by reference with the download button, the only view this listener is
            // attached to here. Disabling and hiding it before start() keeps a second tap from
            // sending another start while a download is running. The receiver's finally block
            // enables it again.
            if (v == findViewById<FloatingActionButton>(R.id.fab_download)) {
                findViewById<FloatingActionButton>(R.id.fab_download)
                    .isEnabled = false
                findViewById<FloatingActionButton>(R.id.fab_download)
                    .visibility = View.GONE
                start()
            }
        } catch (ex: Exception) {
            LogTrace.logCatch(this, javaClass, ex, true)
        }
    }

    /**
     * Uses an explicit start intent. Calling it again while the service is running delivers
     * another start command to the same service.
     */
    private fun start() {
        val serviceIntent = Intent(this, DownloadNovaVersao::class.java)
        startService(serviceIntent)
    }

    private fun registrar() {
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(MESSAGE_PROGRESS)
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter)
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            try {

                if (intent.action.equals(MESSAGE_PROGRESS)) {
                    // If the extra is missing this is null, and the !! below throws
                    // NullPointerException. The catch block then shows that error in the status
                    // text.
                    val downloadArquivo: DownloadArquivo? = intent.getParcelableExtra("novaversao");
                    findViewById<ProgressBar>(R.id.progress)
                        .progress = downloadArquivo!!.progress

                    // A false onSuccess means the download failed. The snackbar shows msgError,
                    // and the button is made visible so the user can retry.
                    if (downloadArquivo.onSuccess) {

                        //Caso o download complete com sucesso
                        if (downloadArquivo.progress == 100) {

                            findViewById<TextView>(R.id.progress_text).setText(
                                resources.getString(R.string.download_completo).replace(
                                    "_PROJETO",
                                    resources.getString(R.string.app_name)
                                )
                            )

                            // API 24 and later use ACTION_INSTALL_PACKAGE; older versions use
                            // ACTION_VIEW. Both get the file's uri and mime type, plus a read
                            // grant so the installer can open the uri.
                            val installIntent =
                                if (Build.VERSION.SDK_INT >= 24) Intent(Intent.ACTION_INSTALL_PACKAGE)
                                else Intent(Intent.ACTION_VIEW)
                            installIntent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    or Intent.FLAG_ACTIVITY_NEW_TASK)
                            installIntent.setDataAndType(
                                downloadArquivo.uriFile,
                                downloadArquivo.mimeType
                            )
                            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // With no activity able to handle the intent, the RuntimeException
                            // goes to the catch block below. That block shows its message in red
                            // and brings the retry button back.
                            if (installIntent.resolveActivity(getPackageManager()) != null) {
                                // The screen closes as the installer is launched.
                                finish()
                                startActivity(installIntent)
                            } else
                                throw RuntimeException(
                                    resources.getString(R.string.download_erro_instalar).replace(
                                        "_PROJETO",
                                        resources.getString(R.string.app_name)
                                    )
                                )

                        } else {

                            // Progress below 100 while successful shows the current and total
                            // sizes through the download_notificacao format. For example, progress
                            // 45 sets the bar to 45 and fills the two format slots with
                            // currentFileSize and totalFileSize.
                            findViewById<TextView>(R.id.progress_text).setText(
                                String.format(
                                    resources.getString(R.string.download_notificacao),
                                    downloadArquivo.currentFileSize,
                                    downloadArquivo.totalFileSize
                                )
                            )

                        }
                    } else {

                        Util.mensagemSnack(
                            findViewById<View>(R.id.mcoord),
                            downloadArquivo.msgError!!, R.color.vermelho, R.drawable.ic_fechar
                        )

                        findViewById<FloatingActionButton>(R.id.fab_download)
                            .visibility = View.VISIBLE
                    }

                }
            } catch (ex: Exception) {

                // Reached by the install failure, a missing extra, or a null msgError.
                Log.e("ERRO_DOWNLOAD", ex.message.toString())

                findViewById<TextView>(R.id.progress_text).setText(
                    ex.message.toString()
                )
                findViewById<TextView>(R.id.progress_text).setTextColor(resources.getColor(R.color.vermelho))

                findViewById<FloatingActionButton>(R.id.fab_download)
                    .visibility = View.VISIBLE
            } finally {

                // Runs after every broadcast, including progress updates. The button ends up
                // enabled, but it stays hidden unless a failure made it visible.
                findViewById<FloatingActionButton>(R.id.fab_download)
                    .isEnabled = true

            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Key code 4 is KEYCODE_BACK. It skips the default handling in super, while every other
        // key still goes through it.
        return if (!(keyCode == 4)) super.onKeyDown(keyCode, event) else false
    }
}
