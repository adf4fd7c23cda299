/*
 * Declares the callbacks through which other code hands results to an implementing screen: success
 * flags with messages, lists of routes or messages, a location, a directions result, chart data
 * and positions. Most methods share the name onRetorno and differ only by parameter types, so an
 * implementer must match the exact signature. Callbacks whose parameters would collide with an
 * existing overload get distinct names instead.
 */
package br.com.jalvetec.pg_promotores.regras.controller

import android.location.Location

import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.Grafico
import br.com.jalvetec.pg_promotores.regras.model.GraficoResumoShare
import br.com.jalvetec.pg_promotores.regras.model.Mobile_Mensagem
import br.com.jalvetec.pg_promotores.regras.model.Roteiro

import com.google.maps.model.DirectionsResult

interface CallBack_Projeto {
    fun onRetornoResumoShare(resumoShare: ArrayList<GraficoResumoShare>?)
    fun onRetorno()
    fun onRetorno_2(aBoolean: Boolean, mensagem: String)
    /**
     * onRetorno_2 and onRetorno_3 have the same parameters as onRetorno(Boolean, String), so only
     * the names tell these three callbacks apart.
     */
    fun onRetorno_3(aBoolean: Boolean, mensagem: String)
    fun onRetorno(nivel: Int, codPessoa: Int, codCompetencia: Int, dataRoteiro: String)
    fun onRetorno(aBoolean: Boolean, posicao: Int)
    fun onRetorno(aBoolean: Boolean, mensagem: String)
    fun onRetorno(aBoolean: Boolean, mensagem: String, atendimento:AtendimentoChamado)
    fun onRetorno(lista: ArrayList<Mobile_Mensagem>)
    fun onRetorno(nivel: Int?, codSemana:Int?)
    fun onRetorno(aBolean: Boolean, data: String?, mensagem: String?, nomeArquivo: String?)
    fun onRetornoDownloadBiblioteca(arquivo: String, position:Int)
    fun onRetorno(aBolean: Boolean, data: String?, mensagem: String?)



    /**
     * Same parameter list as the three-argument onRetorno above, hence its separate name.
     */
    fun onRetornoFotoGrupo(aBolean: Boolean, data: String?, mensagem: String?)

    fun onRetorno(localtion: Location?)
    fun onRetorno(posicao: Int)
    fun onRetorno_Roteiro(lista: ArrayList<Roteiro>)
    fun onRetorno(obj: Any)

    /**
     * A call with a single Int resolves to onRetorno(posicao: Int) rather than this one, because
     * Kotlin prefers the non-vararg overload.
     */
    fun onRetorno(vararg params: Int)

    fun onRetorno(direction: DirectionsResult?)

    fun onRetorno(aBoolean: Boolean, grafico: Grafico)
}
