package br.com.jalvetec.pg_promotores.regras.model

import java.io.Serializable

/**
 * Serializable holder pairing a photo path with table, flag and idFlag values; all nullable.
 */
class EnvioFotos  : Serializable {
    var id: Int ?= null
    var pathFoto: String ?= null
    var nomeIndicador: String ?= null
    var tabela: String ?= null
    var flag: String ?= null
    var idFlag: Int ?= null
}
