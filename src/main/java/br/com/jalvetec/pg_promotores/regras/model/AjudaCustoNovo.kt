/*
 * Holds one AjudaCustoNovo record for the SQLite table named by getTable(). getTableColuns() lists
 * each column name with its SQL type in insertion order. The keys match the
 * TablesAnnotations-marked property names one to one, plus an id column that has no property here.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import java.io.Serializable

/**
 * Classe AjudaCustoNovo para os Modelos.
 */

class AjudaCustoNovo : Serializable, GenericTables {
    @TablesAnnotations
    var codCompetenciaAjudaCusto: Int? = null
    @TablesAnnotations
    var codCompetencia: Int? = null
    @TablesAnnotations
    var codPessoa: Int? = null
    @TablesAnnotations
    var nomePessoa: String? = null
    @TablesAnnotations
    var codLojaInicio: Int? = null
    @TablesAnnotations
    var codLojaFim: Int? = null
    @TablesAnnotations
    var qtdVisitas: Int? = null
    @TablesAnnotations
    var valorVisita: Double? = null
    @TablesAnnotations
    var valorTotal: Double? = null
    @TablesAnnotations
    var codBandeira: Int? = null
    @TablesAnnotations
    var desLojaInicio: String? = null
    @TablesAnnotations
    var desLojaFim: String? = null
    @TablesAnnotations
    var enderecoLojaInicio: String? = null
    @TablesAnnotations
    var enderecoLojaFim: String? = null
    @TablesAnnotations
    var flValorPreenchido: Int? = null
    @TablesAnnotations
    var flEnviado: Int? = null
    @TablesAnnotations
    var desCompetencia: String? = null
    @TablesAnnotations
    var flEnviadoSuper: Int? = null
    /**
     * nivel, pendentes and pendentes_super carry no TablesAnnotations and have no entry in
     * getTableColuns. nivel is also the only non-null property, starting at 0.
     */
    var nivel: Int = 0
    var pendentes: Int? = null
    var pendentes_super: Int? = null


    /**
     * Builds a new LinkedHashMap on each call, so a caller can change it without affecting later
     * calls. Insertion order fixes the column order, with id first and the remaining keys in the
     * same order as the annotated properties.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
            val columns: LinkedHashMap<String, String> = LinkedHashMap()

            // The class has no id property, so this autoincrement key is assigned by SQLite and is
            // not held on the object.
            columns["id"] = "INTEGER PRIMARY KEY AUTOINCREMENT"
            columns["codCompetenciaAjudaCusto"] = "INTEGER"
            columns["codCompetencia"] = "INTEGER"
            columns["codPessoa"] = "INTEGER"
            columns["nomePessoa"] = "VARCHAR"
            columns["codLojaInicio"] = "INTEGER"
            columns["codLojaFim"] = "INTEGER"
            columns["qtdVisitas"] = "INTEGER"
            // SQLite gives the type name DOUBLE REAL affinity, matching the Double? properties
            // valorVisita and valorTotal.
            columns["valorVisita"] = "DOUBLE"
            columns["valorTotal"] = "DOUBLE"
            columns["codBandeira"] = "INTEGER"
            columns["desLojaInicio"] = "VARCHAR"
            columns["desLojaFim"] = "VARCHAR"
            columns["enderecoLojaInicio"] = "VARCHAR"
            columns["enderecoLojaFim"] = "VARCHAR"
            columns["flValorPreenchido"] = "INTEGER"
            columns["flEnviado"] = "INTEGER"
            columns["desCompetencia"] = "VARCHAR"
            columns["flEnviadoSuper"] = "INTEGER"
            return columns
        }

    override fun getTable(): String = "TB_Ajuda_Custo_Novo"

}
