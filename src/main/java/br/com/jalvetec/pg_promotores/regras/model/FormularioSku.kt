/*
 * Model for one form-to-SKU row that Gson fills from JSON through @SerializedName and that
 * describes its own table through GenericTables. Only codLoja, codFormulario and codSku carry
 * @TablesAnnotations, and only those three appear in getTableColuns, each as INTEGER.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

class FormularioSku: Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codLoja")
    var codLoja            : Int? = null

    @TablesAnnotations
    @SerializedName("codFormulario")
    var codFormulario      : Int? = null

    @TablesAnnotations
    @SerializedName("codSku")
    var codSku             : Int? = null

    /**
     * From here down the fields have no annotations and no column entry, so Gson maps them by
     * property name and the column map leaves them out.
     */
    var desFormulario      : String? = null

    var desSku             : String? = null

    var desCategoria       : String? = null

    var status             : Int? = null

    var contadorColeta     : Int? = null

    var flMultiplasRespostas : Int? = null

    var idCabecalhoMultiplos : Int? = null

    override fun getTable(): String {
        return "TB_Formulario_Sku"
    }

    override fun getTableColuns(): LinkedHashMap<String, String> {
        val hashMapTables = LinkedHashMap<String, String>()
        hashMapTables["codLoja"]                  = "INTEGER"
        hashMapTables["codFormulario"]          = "INTEGER"
        hashMapTables["codSku"]                 = "INTEGER"
        return hashMapTables
    }
}
