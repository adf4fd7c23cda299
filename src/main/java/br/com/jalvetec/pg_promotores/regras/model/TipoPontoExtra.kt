/*
 * Maps an extra point type, made of a code, a description and minimo and maximo integers, to the
 * table TB_Tipo_Ponto_Extra. JSON keys, property names and column names are identical, and the
 * columns follow the declaration order.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

class TipoPontoExtra : Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codTipoPontoExtra")
    var codTipoPontoExtra: Int? = null
    @TablesAnnotations
    @SerializedName("desTipoPontoExtra")
    var desTipoPontoExtra: String? = null
    @TablesAnnotations
    @SerializedName("minimo")
    var minimo: Int? = null
    @TablesAnnotations
    @SerializedName("maximo")
    var maximo: Int? = null

    override fun getTable(): String {
        return "TB_Tipo_Ponto_Extra"
    }

    /**
     * The map is built fresh on every call, so a caller can change it without affecting later
     * calls.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        val columns = LinkedHashMap<String, String>()
        columns["codTipoPontoExtra"] = "INTEGER"
        columns["desTipoPontoExtra"] = "VARCHAR"
        columns["minimo"] = "INTEGER"
        columns["maximo"] = "INTEGER"
        return columns
    }
}
