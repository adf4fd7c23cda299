/*
 * Header of one collected form answer set, linking pesquisa, form and the product hierarchy codes,
 * with status and send flags. Answers arrive nested under the JSON key
 * COLETA_FORMULARIO_RESPOSTAS. Only the columns in getTableColuns, led by an autoincrement id,
 * describe the table row.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FormularioColetaCabecalho: Serializable, GenericTables {
    var id: Int? = null
    @TablesAnnotations var codPesquisa: Int? = null
    /**
     * codPessoa has no annotation and no column, so it lives only in memory and in JSON.
     */
    var codPessoa: Int? = null
    @TablesAnnotations var codFormulario: Int? = null
    @TablesAnnotations var codSku: Int? = null
    @TablesAnnotations var codMarca: Int? = null
    @TablesAnnotations var codCategoria: Int? = null
    @TablesAnnotations var codSubCategoria: Int? = null
    @TablesAnnotations var codLinha: Int? = null

    /**
     * The answer list is not a column; each FormularioColetaResposta row has an idCabecalho column
     * that can point back to this id.
     */
    @SerializedName("COLETA_FORMULARIO_RESPOSTAS")
    var respostas: ArrayList<FormularioColetaResposta>? = null

    @TablesAnnotations var status: Int? = null
    @TablesAnnotations var flEnviado: Int? = null

    override fun getTable(): String {
        return "TB_Formulario_Coleta_Cabecalho"
    }

    override fun getTableColuns(): LinkedHashMap<String, String> {
        return linkedMapOf<String, String>().apply {
            // AUTOINCREMENT lets the database assign id, so new headers can leave it null.
            put("id", "INTEGER PRIMARY KEY AUTOINCREMENT")
            put("codPesquisa", "INTEGER")
            put("codFormulario", "INTEGER")
            put("codSku", "INTEGER")
            put("codMarca", "INTEGER")
            put("codCategoria", "INTEGER")
            put("codSubCategoria", "INTEGER")
            put("codLinha", "INTEGER")
            put("status", "INTEGER")
            put("flEnviado", "INTEGER")
        }
    }
}
