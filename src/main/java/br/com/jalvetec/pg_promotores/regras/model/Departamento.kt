/*
 * Department record read from JSON through @SerializedName fields and described as a local table
 * through GenericTables. getTable gives the table name. getTableColuns gives each column's SQL
 * type, keyed by the same names as the properties.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

class Departamento
    : Serializable, GenericTables {


    // Every property carries both @TablesAnnotations and a @SerializedName equal to its own name.
    @TablesAnnotations
    @SerializedName("codDepartamento")
    var codDepartamento: Int? = null

    @TablesAnnotations
    @SerializedName("codTipoAtendimento")
    var codTipoAtendimento: Int? = null

    @TablesAnnotations
    @SerializedName("desDepartamento")
    var desDepartamento: String? = null

    @TablesAnnotations
    @SerializedName("desTipoDepartamento")
    var desTipoDepartamento: String? = null

    @TablesAnnotations
    @SerializedName("flLoja")
    var flLoja: Int? = null


    // LinkedHashMap keeps insertion order, so columns come out as codDepartamento,
    // desDepartamento, codTipoAtendimento, desTipoDepartamento, flLoja. That differs from the
    // property declaration order. Each key must match a property name.
    override fun getTableColuns(): LinkedHashMap<String, String> {
        val columns = LinkedHashMap<String, String>()
        columns["codDepartamento"] = "INTEGER"
        columns["desDepartamento"] = "VARCHAR"
        columns["codTipoAtendimento"] = "INTEGER"
        columns["desTipoDepartamento"] = "VARCHAR"
        // flLoja is an Int? property and is typed as an INTEGER column.
        columns["flLoja"] = "INTEGER"
        return columns
    }


    // The returned name is fixed and identical for every instance.
    override fun getTable(): String {
        return "TB_Departamento_Chamado"
    }



}
