/*
 * Holds one photo of a ColetaMovel record as its own table row. The row is linked to its parent
 * through idColetaMovel and keeps the image in foto with an flEnviado integer.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import java.io.Serializable

class ColetaMovelFotos : Serializable, GenericTables {

    var id: Int? = null

    @TablesAnnotations
    var idColetaMovel: Int? = null

    @TablesAnnotations
    var foto: String? = null

    @TablesAnnotations
    var flEnviado: Int? = null

    /**
     * id comes first as the autoincrement key. foto is stored as VARCHAR and the other two fields
     * as INTEGER.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        val coluns: LinkedHashMap<String, String> = LinkedHashMap<String, String>()

        coluns!!.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT")
        coluns!!.put("idColetaMovel", "INTEGER")
        coluns!!.put("foto", "VARCHAR")
        coluns!!.put("flEnviado", "INTEGER")

        return coluns
    }

    override fun getTable(): String {
        return "TB_Coleta_Movel_Fotos"
    }

}
