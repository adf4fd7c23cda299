/*
 * Base activity that listens for broadcasts with the action in mBroadCast and supplies
 * implementations of most CallBack_Projeto methods and of click handling; it stays abstract, so
 * subclasses provide the remaining callbacks. The receiver is registered in onStart and
 * unregistered in onDestroy, so a subclass must assign mReceiver before onStart for anything to be
 * delivered. isServiceRunning is a standalone helper that shares no state with the receiver logic.
 */
package br.com.jalvetec.pg_promotores.regras.controller

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.location.Location
import android.view.View

import androidx.fragment.app.FragmentActivity

import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.GraficoResumoShare
import br.com.jalvetec.pg_promotores.regras.model.Mobile_Mensagem
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.LogTrace

import com.google.maps.model.DirectionsResult

abstract class AppFragmentProjeto : FragmentActivity(), CallBack_Projeto,
    View.OnClickListener {

    /**
     * Stays null unless a subclass sets it; onStart registers whatever it holds for the action in
     * mBroadCast.
     */
    var mReceiver: BroadcastReceiver? = null
    /**
     * The only action added to the IntentFilter, so changing it before onStart changes which
     * broadcasts reach mReceiver.
     */
    var mBroadCast: String = "NOTIFICACAO"

    override fun onStart() {
        super.onStart()
        try {
            if (mReceiver != null)         //se já havia uma conexão, desconecte antes de reconectar
                try {
                    // onStart can run again after onStop without an unregister in between;
                    // unregistering a receiver that is not registered throws
                    // IllegalArgumentException, which is logged so registration still continues.
                    unregisterReceiver(mReceiver!!)
                } catch (e: IllegalArgumentException) {
                    LogTrace.logCatch(applicationContext, applicationContext.javaClass, e, false)
                }

            val estaConectado = mReceiver is BroadcastReceiver

            val filter = IntentFilter()
            mBroadCast.let { filter.addAction(it) }

            // Re-registers on every onStart; the unregister above keeps one receiver from being
            // registered twice across stop/start cycles. Any exception is caught below and only
            // logged.
            registerReceiver(mReceiver, filter)

        } catch (e: Exception) {
            LogTrace.logCatch(applicationContext, applicationContext.javaClass, e, false)
        }
    }

    /**
     * Checks the services the ActivityManager reports as running and matches on the fully
     * qualified class name, returning true at the first match.
     */
    fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager =
            getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE asks for the full list rather than a capped number of entries.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Any failure here, including when mReceiver was never set, is caught and logged so
            // that destruction finishes.
            unregisterReceiver(mReceiver!!)
        } catch (e: Exception) {
            LogTrace.logCatch(applicationContext, applicationContext.javaClass, e, false)
        }
    }

    override fun onRetorno(direction: DirectionsResult?) {
        TODO("not implemented")
    }

    override fun onRetorno_3(aBoolean: Boolean, mensagem: String) {
        TODO("not implemented")
    }

    override fun onRetorno_Roteiro(lista: ArrayList<Roteiro>) {
        TODO("not implemented")
    }

    /**
     * Empty body, so subclasses that ignore share summaries need not override it.
     */
    override fun onRetornoResumoShare(resumoShare: ArrayList<GraficoResumoShare>?) {
    }

    override fun onRetorno() {
        TODO("Not yet implemented")
    }

    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        TODO("not implemented")
    }

    override fun onRetorno_2(aBoolean: Boolean, mensagem: String) {
        TODO("not implemented")
    }

    override fun onRetorno(aBoolean: Boolean, mensagem: String, atendimento:AtendimentoChamado) {
        TODO("not implemented")
    }

    override fun onRetornoFotoGrupo(aBolean: Boolean, data: String?, mensagem: String?) {
        TODO("Not yet implemented")
    }

    override fun onRetorno(aBoolean: Boolean, posicao: Int) {
        TODO("Not yet implemented")
    }

    override fun onRetorno(lista: ArrayList<Mobile_Mensagem>) {
        TODO("not implemented")
    }

    override fun onRetorno(vararg params: Int) {
        TODO("not implemented")
    }

    override fun onRetorno(posicao: Int) {
        TODO("not implemented")
    }

    override fun onRetorno(localtion: Location?) {
        TODO("not implemented")
    }

    override fun onRetorno(aBolean: Boolean, data: String?, mensagem: String?, nomeArquivo: String?) {
        TODO("Not yet implemented")
    }

    override fun onRetorno(aBolean: Boolean, data: String?, mensagem: String?) {
        TODO("Not yet implemented")
    }

    override fun onRetornoDownloadBiblioteca(arquivo: String, position: Int) {
        TODO("Not yet implemented")
    }

    override fun onRetorno(obj: Any) {
        TODO("Not yet implemented")
    }

    /**
     * Empty so subclasses only handle clicks on the views they register.
     */
    override fun onClick(view: View?) {
    }


}
