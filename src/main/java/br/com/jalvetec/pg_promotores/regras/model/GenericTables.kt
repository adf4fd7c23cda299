/*
 * Contract for models that give a table name and an ordered column-to-type map, plus extension
 * properties that read both like fields.
 */
package br.com.jalvetec.pg_promotores.regras.model

import java.util.LinkedHashMap

interface GenericTables {
    fun getTable() : String
    fun getTableColuns() : LinkedHashMap<String, String>
}

val GenericTables.table: String get() = getTable()
val GenericTables.tableColuns: LinkedHashMap<String, String> get() = getTableColuns()
