/*
 * Holds one Configuracao entry (code, type, description), read from JSON through Gson names and
 * described as a table by getTable and getTableColuns.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

class Configuracao : Serializable, GenericTables {
    @TablesAnnotations @SerializedName("codConfiguracao") var codConfiguracao: Int? = null
    /**
     * The JSON key tipoConfiguracao maps onto tipo, and the column name matches the field, not the
     * JSON key.
     */
    @TablesAnnotations @SerializedName("tipoConfiguracao") var tipo: String? = null
    @TablesAnnotations @SerializedName("descricaoConfiguracao") var descricao: String? = null

    override fun getTable(): String {
        return "TB_Configuracao"
    }

    override fun getTableColuns(): LinkedHashMap<String, String> {
        // There is no id column here, unlike the other tables, and no column is marked as primary
        // key.
        val coluns = LinkedHashMap<String, String>()
        coluns.put("codConfiguracao", "INTEGER")
        coluns.put("tipo", "VARCHAR")
        coluns.put("descricao", "VARCHAR")
        return coluns
    }

}
