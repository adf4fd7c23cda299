/*
 * Model for one row of the TB_Produto_Vinculo table. Gson reads it from JSON by the SerializedName
 * keys, and the GenericTables contract stores it. getTable names the table, and getTableColuns
 * gives a column name and SQL type for each annotated property.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Vinculo_Produto: Serializable, GenericTables{
    @SerializedName("codSubBu")
    @TablesAnnotations
    var codSubBu: Int? = null

    @SerializedName("codSku")
    @TablesAnnotations
    var codSku: Int? = null

    @SerializedName("codLoja")
    @TablesAnnotations
    var codLoja: Int? = null

    /**
     * Prices are held as text, and their columns below are VARCHAR, so they stay strings both in
     * JSON and in the database.
     */
    @SerializedName("precoMinimo")
    @TablesAnnotations
    var precoMinimo: String? = null

    @SerializedName("precoMaximo")
    @TablesAnnotations
    var precoMaximo: String? = null

    @SerializedName("flPreco")
    @TablesAnnotations
    var flPreco: Int? = null

    @SerializedName("flEstoque")
    @TablesAnnotations
    var flEstoque: Int? = null

    @SerializedName("flMotivoRuptura")
    @TablesAnnotations
    var flMotivoRuptura: Int? = null

    @SerializedName("flAlertaBanda")
    @TablesAnnotations
    var flAlertaBanda: Int? = null

    @SerializedName("flTravarBanda")
    @TablesAnnotations
    var flTravarBanda: Int? = null

    /**
     * LinkedHashMap keeps insertion order, so columns come out as codLoja, codSubBu, codSku and
     * then the rest, which is not the declaration order above. Each key here equals a property
     * name.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        val fields = LinkedHashMap<String, String>()
        fields["codLoja"] = "INTEGER"
        fields["codSubBu"] = "INTEGER"
        fields["codSku"] = "INTEGER"
        fields["precoMinimo"] = "VARCHAR"
        fields["precoMaximo"] = "VARCHAR"
        fields["flPreco"] = "INTEGER"
        fields["flEstoque"] = "INTEGER"
        fields["flMotivoRuptura"] = "INTEGER"
        fields["flAlertaBanda"] = "INTEGER"
        fields["flTravarBanda"] = "INTEGER"
        return fields
    }

    override fun getTable(): String{
        return "TB_Produto_Vinculo"
    }
}
