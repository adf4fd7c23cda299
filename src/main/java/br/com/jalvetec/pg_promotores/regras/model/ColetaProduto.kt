/*
 * Holds one ColetaProduto row: survey, company, category, brand and SKU codes plus presence,
 * price, stock and rupture-reason values. getTable names its table, and getTableColuns returns the
 * columns in declaration order with their SQL types.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import java.io.Serializable
import java.util.LinkedHashMap

class ColetaProduto : Serializable, GenericTables {
    var id: Int? = null
    @TablesAnnotations var codPesquisa: Int? = null
    @TablesAnnotations var codEmpresa: Int? = null
    @TablesAnnotations var codCategoria: Int? = null
    @TablesAnnotations var codMarca: Int? = null
    @TablesAnnotations var codSku: Int? = null
    @TablesAnnotations var flPresente: Int? = null
    /**
     * preco is kept as a String and declared VARCHAR, so no numeric parsing or rounding happens in
     * this class.
     */
    @TablesAnnotations var preco: String? = null
    @TablesAnnotations var estoque: Int? = null
    /**
     * Every annotated field here has a same-named column below; only id is unannotated.
     */
    @TablesAnnotations var codMotivoRuptura: Int? = null

    override fun getTable(): String {
        return "TB_Coleta_Produto"
    }

    override fun getTableColuns(): LinkedHashMap<String, String> {
        val coluns = LinkedHashMap<String, String>()
        coluns.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT")
        coluns.put("codPesquisa", "INTEGER")
        coluns.put("codEmpresa", "INTEGER")
        coluns.put("codCategoria", "INTEGER")
        coluns.put("codMarca", "INTEGER")
        coluns.put("codSku", "INTEGER")
        coluns.put("flPresente", "INTEGER")
        coluns.put("preco", "VARCHAR")
        coluns.put("estoque", "INTEGER")
        coluns.put("codMotivoRuptura", "INTEGER")
        return coluns
    }

}
