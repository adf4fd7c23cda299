/*
 * Holds one photo of a photo-collection record as its own table row. The row is tied to its parent
 * by idColetaFotoExecucao and also stores a tipoFoto code and an flFotoEnviada integer.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import java.io.Serializable

class ColetaFotoExecucaoFotos: Serializable, GenericTables {
    var id:Int? = null
    @TablesAnnotations
    var idColetaFotoExecucao: Int? = null
    @TablesAnnotations
    var foto:String? = null
    @TablesAnnotations
    var tipoFoto:Int? = null
    @TablesAnnotations
    var flFotoEnviada:Int? = null

    /**
     * Every field except id becomes a column after the id key. foto is the only VARCHAR column;
     * the rest are INTEGER.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {

        val coluns:LinkedHashMap<String, String> = LinkedHashMap<String,String>()

        coluns!!.put("id","INTEGER PRIMARY KEY AUTOINCREMENT")
        coluns!!.put("idColetaFotoExecucao","INTEGER")
        coluns!!.put("foto","VARCHAR")
        coluns!!.put("tipoFoto","INTEGER")
        coluns!!.put("flFotoEnviada","INTEGER")

        return coluns

    }

    override fun getTable(): String {
        return "TB_Coleta_Foto_Execucao_Fotos"
    }

}
