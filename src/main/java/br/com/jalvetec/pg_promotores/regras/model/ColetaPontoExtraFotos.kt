/*
 * Holds one photo row: an idColetaPontoExtra value, the foto text and two integer flags. getTable
 * and getTableColuns give its table name and ordered column definitions.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import java.io.Serializable
import java.util.LinkedHashMap

class ColetaPontoExtraFotos : Serializable, GenericTables {
    /**
     * Not annotated, yet listed first in the column map as the autoincrement primary key.
     */
    var id: Int? = null
    @TablesAnnotations var idColetaPontoExtra: Int? = null
    @TablesAnnotations var foto: String? = null
    @TablesAnnotations var flRetorno: Int? = null
    @TablesAnnotations var flEnviado: Int? = null

    override fun getTable(): String {
        return "TB_Coleta_Ponto_Extra_Fotos"
    }

    override fun getTableColuns(): LinkedHashMap<String, String> {
        val coluns = LinkedHashMap<String, String>()
        coluns.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT")
        coluns.put("idColetaPontoExtra", "INTEGER")
        coluns.put("foto", "VARCHAR")
        coluns.put("flRetorno", "INTEGER")
        coluns.put("flEnviado", "INTEGER")
        return coluns
    }

}
