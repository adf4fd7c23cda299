/*
 * Plain Serializable holder of nullable codes, a data string and a tipo value, with no table
 * mapping.
 */
package br.com.jalvetec.pg_promotores.regras.model

import java.io.Serializable

class TempoLoja : Serializable {

    var id: Int? = null
    var codPesquisa: Int? = null
    var codRoteiro: Int? = null
    var codPessoa: Int? = null
    var codLoja: Int? = null
    var data: String? = null
    var tipo: Int? = null
}
