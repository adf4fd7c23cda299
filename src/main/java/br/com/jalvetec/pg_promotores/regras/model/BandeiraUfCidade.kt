/*
 * Holds one row of TB_Bandeira_Uf_Cidade, pairing a code with its description for bandeira, UF and
 * cidade. The row is read from JSON by its SerializedName keys.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BandeiraUfCidade : Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codBandeira")
    var codBandeira: Int? = null

    @TablesAnnotations
    @SerializedName("desBandeira")
    var desBandeira: String? = null

    @TablesAnnotations
    @SerializedName("codUf")
    var codUf: Int? = null

    @TablesAnnotations
    @SerializedName("desUf")
    var desUf: String? = null

    @TablesAnnotations
    @SerializedName("codCidade")
    var codCidade: Int? = null

    @TablesAnnotations
    @SerializedName("desCidade")
    var desCidade: String? = null

    override fun getTableColuns(): LinkedHashMap<String, String> {
        // No id column is declared here, so this map gives the table no primary key. The six
        // entries follow the property order and use the property names as keys.
        var columns = LinkedHashMap<String, String>()

        columns["codBandeira"] = "INTEGER"
        columns["desBandeira"] = "VARCHAR"
        columns["codUf"] = "INTEGER"
        columns["desUf"] = "VARCHAR"
        columns["codCidade"] = "INTEGER"
        columns["desCidade"] = "VARCHAR"

        return columns
    }

    override fun getTable(): String {
        return "TB_Bandeira_Uf_Cidade"
    }
}
