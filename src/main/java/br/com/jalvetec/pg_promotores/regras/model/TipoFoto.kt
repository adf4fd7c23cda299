/*
 * Describes one photo type within an execution type, with the minimum and maximum photo counts and
 * a required flag. Gson reads it through the @SerializedName keys, and it maps to the table
 * TB_Tipo_Foto. Every property has a column of the same name, declared in the same order.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

class TipoFoto() : Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codTipoExecucao")
    var codTipoExecucao : Int? = null
    @TablesAnnotations
    @SerializedName("desTipoExecucao")
    var desTipoExecucao : String? = null
    /**
     * qtdFotoMin and qtdFotoMax are independent nullable Ints, and nothing in this class relates
     * one to the other.
     */
    @TablesAnnotations
    @SerializedName("qtdFotoMin")
    var qtdFotoMin : Int? = null
    @TablesAnnotations
    @SerializedName("qtdFotoMax")
    var qtdFotoMax : Int? = null
    @TablesAnnotations
    @SerializedName("codTipoFoto")
    var codTipoFoto: Int?= null
    @TablesAnnotations
    @SerializedName("desTipoFoto")
    var desTipoFoto: String? = null
    /**
     * The required flag is an Int rather than a Boolean, which matches its INTEGER column.
     */
    @TablesAnnotations
    @SerializedName("flObrigatorio")
    var flObrigatorio: Int? = null


    override fun getTable(): String {
        return "TB_Tipo_Foto"
    }

    override fun getTableColuns(): LinkedHashMap<String, String> {
        val columns = LinkedHashMap<String,String>()

        columns["codTipoExecucao"] = "INTEGER"
        columns["desTipoExecucao"] = "VARCHAR"
        columns["qtdFotoMin"] = "INTEGER"
        columns["qtdFotoMax"] = "INTEGER"
        columns["codTipoFoto"] = "INTEGER"
        columns["desTipoFoto"] = "VARCHAR"
        columns["flObrigatorio"] = "INTEGER"

        return columns
    }

}
