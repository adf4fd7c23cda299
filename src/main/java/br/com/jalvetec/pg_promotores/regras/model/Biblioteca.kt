/*
 * Holds one row of TB_Biblioteca that is read from JSON and mirrored as a table through
 * getTableColuns. Column keys follow the Kotlin property names, not the JSON keys. Those names
 * differ for the file name property.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Biblioteca : Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codBiblioteca")
    var codBiblioteca: Int? = null

    @TablesAnnotations
    @SerializedName("desBiblioteca")
    var desBiblioteca: String? = null

    @TablesAnnotations
    @SerializedName("codBibliotecaCategoria")
    var codBibliotecaCategoria: Int? = null

    @TablesAnnotations
    @SerializedName("desBibliotecaCategoria")
    var desBibliotecaCategoria: String? = null

    @TablesAnnotations
    @SerializedName("descricao")
    var descricao: String? = null

    /**
     * The JSON key and the property name differ here: Gson fills nomeArquivo from arquivo, while
     * getTableColuns stores it under nomeArquivo.
     */
    @TablesAnnotations
    @SerializedName("arquivo")
    var nomeArquivo: String? = null

    @TablesAnnotations
    @SerializedName("codSubBu")
    var codSubBu: Int? = null

    @TablesAnnotations
    @SerializedName("codPessoa")
    var codPessoa: Int? = null

    @TablesAnnotations
    @SerializedName("flLido")
    var flLido: Int? = null

    /**
     * Carries no TablesAnnotations or SerializedName and has no entry in getTableColuns, so it
     * gets no table column.
     */
    var download_arquivo: DownloadArquivo? = null

    override fun getTableColuns(): LinkedHashMap<String, String> {
        // The nine entries keep this insertion order and match the annotated properties one for
        // one.
        var columns = LinkedHashMap<String, String>()

        columns["codBiblioteca"] = "INTEGER"
        columns["desBiblioteca"] = "VARCHAR"
        columns["codBibliotecaCategoria"] = "INTEGER"
        columns["desBibliotecaCategoria"] = "VARCHAR"
        columns["descricao"] = "VARCHAR"
        columns["nomeArquivo"] = "VARCHAR"
        columns["codSubBu"] = "INTEGER"
        columns["codPessoa"] = "INTEGER"
        columns["flLido"] = "INTEGER"

        return columns
    }

    override fun getTable(): String {
        return "TB_Biblioteca"
    }
}
