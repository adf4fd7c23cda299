package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A code/description pair of one list, the list being named by tipo (MOTIVO_RUPTURA,
 * JUSTIFICATIVA_PONTO_EXTRA, PONTO_EXTRA_MATERIAL). isSelected is screen state only.
 */
class CodeData : Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codigo")
    var codigo: Int? = null

    @TablesAnnotations
    @SerializedName("tipo")
    var tipo: String? = null

    @TablesAnnotations
    @SerializedName("descricao")
    var descricao: String? = null

    var isSelected = false

    override fun getTableColuns(): LinkedHashMap<String, String> {
        val columns = LinkedHashMap<String, String>()
        columns["codigo"] = "INTEGER"
        columns["tipo"] = "VARCHAR"
        columns["descricao"] = "VARCHAR"
        return columns
    }

    override fun getTable(): String {
        return "TB_CodeData"
    }
}
