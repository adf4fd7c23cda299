/*
 * Collection menu position (parent id, level) that MenuColeta saves as JSON.
 */
package br.com.jalvetec.pg_promotores.regras.model

class MenuColetaNivel {

    var idPai: Int?=null
    var nivel: Int?=null

}
