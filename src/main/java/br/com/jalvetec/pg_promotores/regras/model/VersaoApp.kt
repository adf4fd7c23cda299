/*
 * Holds a version string and its description for the table TB_Versao_App. Both fields are nullable
 * VARCHAR columns, and no column is declared as a key.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

class VersaoApp : Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("versao")
    var versao : String? = null
    @TablesAnnotations
    @SerializedName("descricao")
    var descricao : String? = null

    override fun getTable(): String {
        return "TB_Versao_App"
    }

    /**
     * Column names match the property and JSON names exactly, in declaration order.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        val columns = LinkedHashMap<String,String>()

        columns["versao"] = "VARCHAR"
        columns["descricao"] = "VARCHAR"
        return columns
    }
}
