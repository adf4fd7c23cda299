/*
 * Justification model that Gson fills from JSON and that describes its table through
 * GenericTables. All three fields are annotated and listed in getTableColuns, and the JSON key,
 * property name and column key are the same for each one.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

class Justificativa: Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codJustificativa")
    var codJustificativa: Int? = null

    @TablesAnnotations
    @SerializedName("desJustificativa")
    var desJustificativa: String? = null

    @TablesAnnotations
    @SerializedName("flFoto")
    var flFoto: Int? = null

    override fun getTable(): String {
        return "TB_Justificativa"
    }

    override fun getTableColuns(): LinkedHashMap<String, String> {
        val hashMapTables = LinkedHashMap<String, String>()
        hashMapTables["codJustificativa"]  = "INTEGER"
        hashMapTables["desJustificativa"]  = "VARCHAR"
        hashMapTables["flFoto"]            = "INTEGER"
        return hashMapTables
    }
}
