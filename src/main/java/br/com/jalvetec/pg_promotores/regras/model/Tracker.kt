/*
 * Records one location sample with person code, data text, latitude, longitude, battery text and a
 * flag, all mapped to TB_Tracker. Its properties carry no @SerializedName, so any JSON keys are
 * simply the property names.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import java.io.Serializable
import java.util.LinkedHashMap

class Tracker : Serializable, GenericTables {

    var id: Int? = null
    @TablesAnnotations
    var codPessoa: Int? = null
    @TablesAnnotations
    var data : String? = null
    /**
     * Coordinates are Strings stored as VARCHAR, not numbers.
     */
    @TablesAnnotations
    var latitude : String? = null
    @TablesAnnotations
    var longitude: String? = null
    @TablesAnnotations
    var bateria: String? = null
    @TablesAnnotations
    var flEnviado: Int? = null


    override fun getTable(): String {
        return "TB_Tracker"
    }

    override fun getTableColuns(): LinkedHashMap<String, String> {
        val columns = LinkedHashMap<String,String>()

        // The column type string includes the key clause, so the database assigns id on insert.
        columns["id"] = "INTEGER PRIMARY KEY AUTOINCREMENT"
        columns["codPessoa"] = "INTEGER"
        columns["data"] = "VARCHAR"
        columns["latitude"] = "VARCHAR"
        columns["longitude"] = "VARCHAR"
        columns["bateria"] = "VARCHAR"
        columns["flEnviado"] = "INTEGER"

        return columns
    }


}
