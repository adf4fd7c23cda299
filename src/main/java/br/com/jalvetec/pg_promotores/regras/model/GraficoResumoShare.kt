/*
 * Holder pairing an indicator label with a percentage and a count.
 */
package br.com.jalvetec.pg_promotores.regras.model

class GraficoResumoShare {
    var indicador   : String? = null
    var percentual  : Float? = null
    var quantidade  : Int? = null
}
