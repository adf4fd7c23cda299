/*
 * Describes one photo-collection record for a survey and supplies its SQLite table name and column
 * types through the GenericTables methods. The nested photo and category lists come in under the
 * JSON keys set by SerializedName, but they are not columns here. Their own rows point back to
 * this record through idColetaFotoExecucao.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ColetaFotoExecucao: Serializable, GenericTables {

    var id: Int? = null

    @TablesAnnotations
    var codPesquisa: Int? = null

    @TablesAnnotations
    var codTipo: Int? = null

    var desTipo: String? = null

    @TablesAnnotations
    var status: Int? = null

    @SerializedName("COLETA_FOTO_EXECUCAO_FOTOS")
    var listafotos:ArrayList<ColetaFotoExecucaoFotos>?=null
    @SerializedName("COLETA_FOTO_EXECUCAO_CATEGORIAS")
    var listaCategorias:ArrayList<ColetaFotoExecucaoCategorias>?=null


    /**
     * Keys keep insertion order, with id first as the autoincrement key. desTipo and the two lists
     * get no column.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {

        val coluns:LinkedHashMap<String,String> = LinkedHashMap<String,String>()

        coluns!!.put("id","INTEGER PRIMARY KEY AUTOINCREMENT")
        coluns!!.put("codPesquisa","INTEGER")
        coluns!!.put("codTipo","INTEGER")
        coluns!!.put("status","INTEGER")
        return coluns

    }

    override fun getTable(): String {
        return "TB_Coleta_Foto_Execucao"


    }

}
