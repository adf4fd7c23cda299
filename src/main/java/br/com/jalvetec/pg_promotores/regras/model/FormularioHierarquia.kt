/*
 * Describes one hierarchy entry for a form in a store, as code and description pairs for marca,
 * categoria, subcategoria and linha. Formulario holds one in formularioHierarquia, and its codes
 * match the hierarchy columns of FormularioColetaCabecalho. Only the ten annotated properties
 * appear in the column map.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FormularioHierarquia: Serializable, GenericTables {

    /**
     * From status through desFormulario, none of these properties is annotated or has a column, so
     * they hold screen state such as nivel and the collection counter only in memory and JSON.
     */
    var status: Int? = null
    var nivel: Int? = null
    var flMultiplasRespostas: Int? = null
    var idCabecalhoMultiplos: Int? = null
    var contadorColeta: Int? = null
    var nivelQtdTela: Int? = null
    var desFormulario: String? = null


    /**
     * SerializedName here repeats the property name, so the JSON keys match the column names
     * exactly.
     */
    @TablesAnnotations
    @SerializedName("codLoja")
    var codLoja: Int? = null
    @TablesAnnotations
    @SerializedName("codFormulario")
    var codFormulario: Int? = null

    @TablesAnnotations
    @SerializedName("codMarca")
    var codMarca: Int? = null
    @TablesAnnotations
    @SerializedName("desMarca")
    var desMarca: String? = null
    @TablesAnnotations
    @SerializedName("codCategoria")
    var codCategoria: Int? = null
    @TablesAnnotations
    @SerializedName("desCategoria")
    var desCategoria: String? = null
    @TablesAnnotations
    @SerializedName("codSubCategoria")
    var codSubCategoria: Int? = null
    @TablesAnnotations
    @SerializedName("desSubCategoria")
    var desSubCategoria: String? = null
    @TablesAnnotations
    @SerializedName("codLinha")
    var codLinha: Int? = null
    @TablesAnnotations
    @SerializedName("desLinha")
    var desLinha: String? = null


    override fun getTable(): String {
        return "TB_Formulario_Hierarquia"
    }

    /**
     * Descriptions are stored next to their codes, so a row can be shown without joining another
     * table; there is no primary key column.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        return linkedMapOf<String, String>().apply {
            put("codLoja", "INTEGER")
            put("codFormulario", "INTEGER")
            put("codMarca", "INTEGER")
            put("desMarca", "VARCHAR")
            put("codCategoria", "INTEGER")
            put("desCategoria", "VARCHAR")
            put("codSubCategoria", "INTEGER")
            put("desSubCategoria", "VARCHAR")
            put("codLinha", "INTEGER")
            put("desLinha", "VARCHAR")
        }
    }
}
