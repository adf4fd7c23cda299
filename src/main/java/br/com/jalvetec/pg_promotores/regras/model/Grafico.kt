/*
 * Holder of four nullable counts, one per status, all starting null.
 */
package br.com.jalvetec.pg_promotores.regras.model

class Grafico {
    var pendente        : Int? = null
    var iniciada        : Int? = null
    var justificada     : Int? = null
    var transmitida     : Int? = null
}
