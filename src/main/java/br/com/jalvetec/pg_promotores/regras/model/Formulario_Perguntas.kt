/*
 * Model for one question-and-alternative row of a form that Gson fills from JSON and that
 * describes its table through GenericTables. Every annotated field also has a column entry, keyed
 * by the Kotlin property name rather than the JSON key, so the two names differ only for proxima.
 * Values such as vlrMinimo and vlrMaximo stay strings in both the object and the VARCHAR columns.
 * The two nested objects at the end are not annotated and have no column.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

class Formulario_Perguntas: Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codMobileFormulario")
    var codMobileFormulario : Int? = null

    @TablesAnnotations
    @SerializedName("codFormulario")
    var codFormulario   : Int? = null

    @TablesAnnotations
    @SerializedName("codPergunta")
    var codPergunta     : Int? = null

    @TablesAnnotations
    @SerializedName("desPergunta")
    var desPergunta     : String? = null

    @TablesAnnotations
    @SerializedName("codAlternativa")
    var codAlternativa  : Int? = null

    @TablesAnnotations
    @SerializedName("desAlternativa")
    var desAlternativa  : String? = null

    @TablesAnnotations
    @SerializedName("tipoPergunta")
    var tipoPergunta    : String? = null

    @TablesAnnotations
    @SerializedName("tipoSubPergunta")
    var tipoSubPergunta : String? = null

    /**
     * The JSON key is sequencia, but the property and its column entry are both named proxima, so
     * renaming either side breaks the match.
     */
    @TablesAnnotations
    @SerializedName("sequencia")
    var proxima         : Int? = null

    @TablesAnnotations
    @SerializedName("vlrMinimo")
    var vlrMinimo       : String? = null

    @TablesAnnotations
    @SerializedName("vlrMaximo")
    var vlrMaximo       : String? = null

    @TablesAnnotations
    @SerializedName("ordem")
    var ordem           : Int? = null

    @TablesAnnotations
    @SerializedName("foto")
    var foto            : String? = null

    @TablesAnnotations
    @SerializedName("flUltima")
    var flUltima        : Int? = null

    @TablesAnnotations
    @SerializedName("flPrimeira")
    var flPrimeira      : Int? = null

    /**
     * respostas and cabecalho are not annotated and are missing from getTableColuns, so the column
     * map does not describe them.
     */
    var respostas       : FormularioColetaResposta? = null
    var cabecalho       : FormularioColetaCabecalho? = null

    override fun getTable(): String {
        return "TB_Formulario_Perguntas"
    }

    /**
     * LinkedHashMap keeps insertion order, so the columns come out in the order written here; note
     * that flPrimeira precedes flUltima, the reverse of their declaration order.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        val hashMapTables = LinkedHashMap<String, String>()
        hashMapTables["codMobileFormulario"]  = "INTEGER"
        hashMapTables["codFormulario"]        = "INTEGER"
        hashMapTables["codPergunta"]          = "INTEGER"
        hashMapTables["desPergunta"]          = "VARCHAR"
        hashMapTables["codAlternativa"]       = "INTEGER"
        hashMapTables["desAlternativa"]       = "VARCHAR"
        hashMapTables["tipoPergunta"]         = "VARCHAR"
        hashMapTables["tipoSubPergunta"]      = "VARCHAR"
        hashMapTables["proxima"]              = "INTEGER"
        hashMapTables["vlrMinimo"]            = "VARCHAR"
        hashMapTables["vlrMaximo"]            = "VARCHAR"
        hashMapTables["ordem"]                = "INTEGER"
        hashMapTables["foto"]                 = "VARCHAR"
        hashMapTables["flPrimeira"]           = "INTEGER"
        hashMapTables["flUltima"]             = "INTEGER"
        return hashMapTables
    }
}
