/*
 * Holds one row of TB_BlackList_App: an app name and a package text, read from JSON and described
 * as two VARCHAR columns.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BlackListApp : Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("nomeApp")
    var nome: String? = null

    /**
     * Filled from the JSON key packge, while the column is named packages after the property.
     */
    @TablesAnnotations
    @SerializedName("packge")
    var packages: String? = null

    override fun getTableColuns(): LinkedHashMap<String, String> {
        var columns = LinkedHashMap<String, String>()

        columns["nome"] = "VARCHAR"
        columns["packages"] = "VARCHAR"

        return columns
    }

    override fun getTable(): String {
        return "TB_BlackList_App"
    }
}
