/*
 * Links a photo-collection record to a company and category pair. Each link is its own table row
 * that carries the parent id in idColetaFotoExecucao.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import java.io.Serializable

class ColetaFotoExecucaoCategorias : Serializable, GenericTables {
    var id:Int? = null

    @TablesAnnotations
    var idColetaFotoExecucao: Int? = null

    @TablesAnnotations
    var codEmpresa:Int? = null

    @TablesAnnotations
    var codCategoria:Int? = null

    var desEmpresa:String? = null

    var desCategoria:String? = null

    /**
     * Only the ids and codes become columns. desEmpresa and desCategoria have no column, so this
     * table does not keep them.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {

        val coluns:LinkedHashMap<String, String> = LinkedHashMap<String,String>()

        coluns!!.put("id","INTEGER PRIMARY KEY AUTOINCREMENT")
        coluns!!.put("idColetaFotoExecucao","INTEGER")
        coluns!!.put("codEmpresa","INTEGER")
        coluns!!.put("codCategoria","INTEGER")

        return coluns

    }

    override fun getTable(): String {
        return "TB_Coleta_Foto_Execucao_Categorias"
    }
}
