/*
 * Holds one store of a chain; Gson parses it, and it is stored in TB_Rede_Loja. The six columns
 * match the property names, not always the JSON keys.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RedeLoja : Serializable, GenericTables {

    override fun getTable(): String = "TB_Rede_Loja"

    override fun getTableColuns(): LinkedHashMap<String, String> {
        val colunm = LinkedHashMap<String, String>()
        colunm["codRede"] = "INTEGER"
        colunm["desRede"] = "VARCHAR"
        colunm["codLoja"] = "INTEGER"
        colunm["nomLoja"] = "VARCHAR"
        colunm["endereco"] = "VARCHAR"
        colunm["cidade"] = "VARCHAR"
        return colunm
    }

    @TablesAnnotations
    @SerializedName("codRede")
    var codRede: Int? = null
    @TablesAnnotations
    @SerializedName("desRede")
    var desRede: String? = null
    @TablesAnnotations
    @SerializedName("codLoja")
    var codLoja: Int? = null
    /**
     * The JSON key nomeLoja differs from the property and column name nomLoja.
     */
    @TablesAnnotations
    @SerializedName("nomeLoja")
    var nomLoja: String? = null
    @TablesAnnotations
    @SerializedName("endereco")
    var endereco: String? = null
    /**
     * The value is read from the JSON key desCidade but stored in the column cidade.
     */
    @TablesAnnotations
    @SerializedName("desCidade")
    var cidade: String? = null

}
