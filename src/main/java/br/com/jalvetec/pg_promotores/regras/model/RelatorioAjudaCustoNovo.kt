/*
 * Holds one flat report record whose nullable properties are read from JSON by the keys in
 * @SerializedName, and whose table form comes from getTable and getTableColuns. Each annotated
 * property name appears again as a key in the column map with a SQL type, so a rename must change
 * the property, its @SerializedName key and its map key together. The start and end store data are
 * kept as two parallel groups of the same shape, the Inicio fields and the Fim fields.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

/**
 * The empty primary constructor leaves every property at its default, so an instance can be
 * created first and then filled one field at a time.
 */
class RelatorioAjudaCustoNovo() : Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codCompetenciaAjudaCustoDetalhe")
    var codCompetenciaAjudaCustoDetalhe: Int? = null
    @TablesAnnotations
    @SerializedName("codCompetencia")
    var codCompetencia: Int? = null
    @TablesAnnotations
    @SerializedName("desCompetencia")
    var desCompetencia: String? = null
    /**
     * Dates are kept as String and declared VARCHAR, so this class neither parses nor checks their
     * format.
     */
    @TablesAnnotations
    @SerializedName("dataInicio")
    var dataInicio : String? = null
    @TablesAnnotations
    @SerializedName("dataFim")
    var dataFim: String? = null
    @TablesAnnotations
    @SerializedName("codRota")
    var codRota: Int? = null
    @TablesAnnotations
    @SerializedName("desRota")
    var desRota: String? = null
    @TablesAnnotations
    @SerializedName("dataRoteiro")
    var dataRoteiro: String? = null
    @TablesAnnotations
    @SerializedName("codLojaInicio")
    var codLojaInicio: Int? = null
    @TablesAnnotations
    @SerializedName("desBandeiraInicio")
    var desBandeiraInicio: String? = null
    @TablesAnnotations
    @SerializedName("nomFantasiaInicio")
    var nomFantasiaInicio: String? = null
    @TablesAnnotations
    @SerializedName("enderecoInicio")
    var enderecoInicio: String? = null
    @TablesAnnotations
    @SerializedName("cidadeInicio")
    var cidadeInicio: String? = null
    @TablesAnnotations
    @SerializedName("ufInicio")
    var ufInicio: String? = null
    @TablesAnnotations
    @SerializedName("codLojaFim")
    var codLojaFim: Int? = null
    @TablesAnnotations
    @SerializedName("desBandeiraFim")
    var desBandeiraFim: String? = null
    @TablesAnnotations
    @SerializedName("nomFantasiaFim")
    var nomFantasiaFim: String? = null
    @TablesAnnotations
    @SerializedName("enderecoFim")
    var enderecoFim: String? = null
    @TablesAnnotations
    @SerializedName("cidadeFim")
    var cidadeFim: String? = null
    @TablesAnnotations
    @SerializedName("ufFim")
    var ufFim: String? = null

    /**
     * valorVisita is the only Double property and the only column declared DOUBLE.
     */
    @TablesAnnotations
    @SerializedName("valorVisita")
    var valorVisita: Double? = null

    @TablesAnnotations
    @SerializedName("desJustificativa")
    var desJustificativa: String? = null

    /**
     * The flag is a nullable Int rather than a Boolean, which matches its INTEGER column.
     */
    @TablesAnnotations
    @SerializedName("flElegivelAjc")
    var flElegivelAjc: Int? = null

    @TablesAnnotations
    @SerializedName("nomPessoa")
    var nomPessoa: String? = null

    @TablesAnnotations
    @SerializedName("nomPessoaSuperior")
    var nomPessoaSuperior: String? = null

    @TablesAnnotations
    @SerializedName("codPessoa")
    var codPessoa: Int? = null

    @TablesAnnotations
    @SerializedName("codPessoaSuperior")
    var codPessoaSuperior: Int? = null

    @TablesAnnotations
    @SerializedName("codJustificativa")
    var codJustificativa: Int? = null

    var nivel: Int = 0

    /**
     * The table name is a fixed string, so every instance maps to the same table.
     */
    override fun getTable(): String {
        return "TB_Relatorio_Ajuda_Custo_Novo"
    }

    override fun getTableColuns(): LinkedHashMap<String, String> {
        // A LinkedHashMap keeps keys in the order they were first inserted, and assigning an
        // existing key again replaces only its value. The map therefore holds one column per
        // distinct key, in the order of the first assignments.
        val columns = LinkedHashMap<String,String>()

        columns["codCompetenciaAjudaCustoDetalhe"] = "INTEGER"
        columns["codCompetencia"] = "INTEGER"
        columns["desCompetencia"] = "VARCHAR"
        columns["dataInicio"] = "VARCHAR"
        columns["dataFim"] = "VARCHAR"
        columns["codRota"] = "INTEGER"
        columns["desRota"] = "VARCHAR"
        // nomPessoa and nomPessoaSuperior come here, after desRota, even though the properties
        // declare them near the end. The column order follows this map, not the order of the
        // properties.
        columns["nomPessoa"] = "VARCHAR"
        columns["nomPessoaSuperior"] = "VARCHAR"
        columns["dataRoteiro"] = "VARCHAR"
        columns["codLojaInicio"] = "INTEGER"
        columns["desBandeiraInicio"] = "VARCHAR"
        columns["nomFantasiaInicio"] = "VARCHAR"
        columns["enderecoInicio"] = "VARCHAR"
        columns["cidadeInicio"] = "VARCHAR"
        columns["ufInicio"] = "VARCHAR"
        columns["codLojaFim"] = "INTEGER"
        columns["desBandeiraFim"] = "VARCHAR"
        columns["nomFantasiaFim"] = "VARCHAR"
        columns["enderecoFim"] = "VARCHAR"
        columns["cidadeFim"] = "VARCHAR"
        columns["ufFim"] = "VARCHAR"
        columns["valorVisita"] = "DOUBLE"
        columns["ufFim"] = "VARCHAR"
        columns["flElegivelAjc"] = "INTEGER"
        columns["codPessoa"] = "INTEGER"
        columns["codPessoaSuperior"] = "INTEGER"
        columns["codJustificativa"] = "INTEGER"
        columns["desJustificativa"] = "VARCHAR"

        return columns
    }
}
