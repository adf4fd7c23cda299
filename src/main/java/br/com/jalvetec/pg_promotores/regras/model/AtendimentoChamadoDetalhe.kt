/*
 * Holds one row of TB_Atendimento_Chamado_Detalhe, filled from JSON through Gson's SerializedName
 * keys and described as a table through the GenericTables methods. Each annotated property has a
 * column of the same name in getTableColuns. getTable supplies the table name that those columns
 * belong to.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AtendimentoChamadoDetalhe : Serializable, GenericTables {

    /**
     * Unlike the other properties, it carries no TablesAnnotations or SerializedName.
     * getTableColuns still lists it first, as the INTEGER PRIMARY KEY AUTOINCREMENT column.
     */
    var id: Int? = null

    @TablesAnnotations
    @SerializedName("codAtendimentoDetalhe")
    var codAtendimentoDetalhe: Long? = null

    @TablesAnnotations
    @SerializedName("codAtendimento")
    var codAtendimento: Long? = null

    @TablesAnnotations
    @SerializedName("data")
    var data: String? = null

    @TablesAnnotations
    @SerializedName("descricao")
    var descricao: String? = null

    @TablesAnnotations
    @SerializedName("anexo")
    var anexo: String? = null

    @TablesAnnotations
    @SerializedName("tipoAnexo")
    var tipoAnexo: String? = null

    @TablesAnnotations
    @SerializedName("url")
    var url: String? = null

    @TablesAnnotations
    @SerializedName("dataAnexo")
    var dataAnexo: String? = null

    @TablesAnnotations
    @SerializedName("codPessoa")
    var codPessoa: Int? = null

    @TablesAnnotations
    @SerializedName("nomPessoa")
    var nomPessoa: String? = null

    @TablesAnnotations
    @SerializedName("flLido")
    var flLido: Int? = null

    override fun getTableColuns(): LinkedHashMap<String, String> {
        // Keys are the Kotlin property names and values are the SQL type text. LinkedHashMap keeps
        // insertion order, so the columns come out in the order written here.
        var columns = LinkedHashMap<String, String>()

        columns["id"] = "INTEGER PRIMARY KEY AUTOINCREMENT"
        columns["codAtendimentoDetalhe"] = "LONG"
        columns["codAtendimento"] = "LONG"
        columns["data"] = "VARCHAR"
        columns["descricao"] = "VARCHAR"
        columns["anexo"] = "VARCHAR"
        columns["tipoAnexo"] = "VARCHAR"
        columns["url"] = "VARCHAR"
        columns["dataAnexo"] = "VARCHAR"
        // Properties typed Int map to INTEGER and the two Long codes map to LONG, so the column
        // type follows the Kotlin type.
        columns["codPessoa"] = "INTEGER"
        columns["nomPessoa"] = "VARCHAR"
        columns["flLido"] = "INTEGER"

        return columns
    }

    override fun getTable(): String {
        return "TB_Atendimento_Chamado_Detalhe"
    }
}
