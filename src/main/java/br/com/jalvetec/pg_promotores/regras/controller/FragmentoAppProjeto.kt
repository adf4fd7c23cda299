/*
 * Gives dialog-capable fragments one base type that implements the dialog show listener, the
 * CallBack_Projeto callbacks and the view click, long-click, touch and checked-change listeners
 * together. A subclass can then pass itself wherever any of these interfaces is expected and
 * override only the callbacks it uses. The many onRetorno overloads differ only by parameter
 * types, so the compiler picks which one runs from the static types of the arguments a caller
 * passes.
 */
package br.com.jalvetec.pg_promotores.regras.controller

import android.content.DialogInterface
import android.location.Location
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.DialogFragment
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.Grafico
import br.com.jalvetec.pg_promotores.regras.model.GraficoResumoShare
import br.com.jalvetec.pg_promotores.regras.model.Mobile_Mensagem
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import com.google.maps.model.DirectionsResult

/**
 * Base abstrata para os Fragments do projeto.
 * Os retornos não sobrescritos pelas subclasses lançam NotImplementedError.
 */

abstract class FragmentoAppProjeto : DialogFragment(), DialogInterface.OnShowListener, CallBack_Projeto, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener
{
    override fun onShow(dialog: DialogInterface?) {
        TODO("not implemented")
    }

    override fun onRetorno(aBoolean: Boolean, mensagem: String) {
        TODO("not implemented")
    }

    override fun onRetorno_2(aBoolean: Boolean, mensagem: String) {
        TODO("not implemented")
    }

    override fun onRetorno_3(aBoolean: Boolean, mensagem: String) {
        TODO("not implemented")
    }

    override fun onRetorno(direction: DirectionsResult?) {
        TODO("not implemented")
    }

    override fun onRetorno(aBoolean: Boolean, mensagem: String, atendimento: AtendimentoChamado) {
        TODO("not implemented")
    }

    override fun onRetorno(lista: ArrayList<Mobile_Mensagem>) {
        TODO("not implemented")
    }

    // Kotlin prefers overloads without vararg. A call with zero, one or two Int arguments
    // therefore reaches onRetorno(), onRetorno(posicao) or onRetorno(nivel, codSemana). This one
    // only gets three or more Ints, or a spread IntArray.
    override fun onRetorno(vararg params: Int) {
        TODO("not implemented")
    }

    override fun onRetorno_Roteiro(lista: ArrayList<Roteiro>) {
        TODO("not implemented")
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        TODO("not implemented")
    }

    override fun onRetorno(posicao: Int) {
        TODO("not implemented")
    }

    override fun onRetorno(localtion: Location?) {
        TODO("not implemented")
    }

    override fun onRetorno(aBoolean: Boolean, posicao: Int) {
        TODO("not implemented")
    }

    override fun onRetorno(aBolean: Boolean, data: String?, mensagem: String?) {
        TODO("Not yet implemented")
    }

    override fun onRetornoDownloadBiblioteca(arquivo: String, position: Int) {
        TODO("Not yet implemented")
    }

    override fun onRetorno(aBolean: Boolean, data: String?, mensagem: String?, nomeArquivo: String?) {
        TODO("Not yet implemented")
    }

    override fun onRetorno(aBoolean: Boolean, grafico: Grafico) {
        TODO("Not yet implemented")
    }

    override fun onRetornoFotoGrupo(aBolean: Boolean, data: String?, mensagem: String?) {
        TODO("Not yet implemented")
    }

    // Because the parameter is Any, this runs only when no more specific overload fits. For
    // example, a lone String or a lone Grafico argument lands here.
    override fun onRetorno(obj: Any) {
        TODO("Not yet implemented")
    }

    override fun onLongClick(v: View?): Boolean {
        TODO("not implemented")
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        TODO("not implemented")
    }

    override fun onRetorno(nivel: Int?, codSemana: Int?) {
        TODO("Not yet implemented")
    }

    override fun onRetorno(nivel: Int, codPessoa: Int, codCompetencia: Int, dataRoteiro: String) {
        TODO("Not yet implemented")
    }

    // The body is empty, so a view that has this fragment as its click listener does nothing when
    // clicked unless a subclass overrides this.
    override fun onClick(v: View?) {

    }

    override fun onRetorno() {

    }

    // Like onRetorno() above, this has an empty body, so the call is silently ignored by default.
    override fun onRetornoResumoShare(resumoShare: ArrayList<GraficoResumoShare>?) {

    }

}
