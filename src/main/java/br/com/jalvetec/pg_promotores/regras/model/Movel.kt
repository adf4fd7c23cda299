/*
 * Maps a Movel record between Gson JSON and a table row. It carries its code, description, a marca
 * code and description, photo count bounds and a foto string. Property names, JSON keys and column
 * names are identical, with Int properties stored as INTEGER and String ones as VARCHAR.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Movel: Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codMovel")
    var codMovel: Int? = null
    @TablesAnnotations
    @SerializedName("desMovel")
    var desMovel: String? = null
    @TablesAnnotations
    @SerializedName("codMarca")
    var codMarca: Int? = null
    @TablesAnnotations
    @SerializedName("desMarca")
    var desMarca: String? = null
    /**
     * Minimum and maximum photo counts, each kept in its own INTEGER column.
     */
    @TablesAnnotations
    @SerializedName("qtdFotoMin")
    var qtdFotoMin: Int? = null
    @TablesAnnotations
    @SerializedName("qtdFotoMax")
    var qtdFotoMax: Int? = null
    @TablesAnnotations
    @SerializedName("foto")
    var foto: String? = null


    /**
     * The linked map keeps insertion order, so the seven columns come out in property order, from
     * codMovel first to foto last.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        return linkedMapOf(
            "codMovel" to "INTEGER",
            "desMovel" to "VARCHAR",
            "codMarca" to "INTEGER",
            "desMarca" to "VARCHAR",
            "qtdFotoMin" to "INTEGER",
            "qtdFotoMax" to "INTEGER",
            "foto" to "VARCHAR"
        )
    }

    override fun getTable(): String {
        return "TB_Movel"
    }
}
