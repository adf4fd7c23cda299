/*
 * Holds one AtendimentoChamado record that works both as a Gson-mapped JSON object, through
 * SerializedName, and as a row of the SQLite table named by getTable(). Only the fields carrying
 * TablesAnnotations get a column. Display fields such as nomeLoja, desStatus and
 * primeiroComentario stay in memory only.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Classe AtendimentoChamado para os Modelos.
 */

class AtendimentoChamado : Serializable, GenericTables {
    @SerializedName("codAtendimento")
    @TablesAnnotations
    var codAtendimento: Long? = null
    @SerializedName("codDepartamento")
    @TablesAnnotations
    var codDepartamento: Int? = null
    @SerializedName("codLoja")
    @TablesAnnotations
    var codLoja: Int? = null
    @SerializedName("codPessoa")
    @TablesAnnotations
    var codPessoa: Int? = null
    @SerializedName("codTipoAtendimento")
    @TablesAnnotations
    var codTipoAtendimento: Int? = null
    @SerializedName("data")
    @TablesAnnotations
    var data: String? = null
    var desDepartamento: String? = null
    var desStatus: String? = null
    var desTipoDepartamento: String? = null
    @SerializedName("flStatus")
    @TablesAnnotations
    var flStatus: Int? = null
    /**
     * id has no annotations, yet its name matches the autoincrement id column in getTableColuns.
     */
    var id: Int? = null
    /**
     * Gson fills mLista from the JSON key LISTA_CHAMADO_DETALHE, but it has no column, so the
     * details are not part of this table's rows.
     */
    @SerializedName("LISTA_CHAMADO_DETALHE")
    var mLista: ArrayList<AtendimentoChamadoDetalhe>? = null
    var nomeLoja: String? = null
    var primeiroComentario: String? = null
    var qtdFlNaoLida: Int? = null

    override fun getTableColuns(): LinkedHashMap<String, String> {
            val columns: LinkedHashMap<String, String> = LinkedHashMap()

            columns["id"] = "INTEGER PRIMARY KEY AUTOINCREMENT"
            // LONG matches none of SQLite's affinity keywords, so this column gets NUMERIC
            // affinity, which still stores whole numbers as integers.
            columns["codAtendimento"] = "LONG"
            columns["codPessoa"] = "INTEGER"
            columns["data"] = "VARCHAR"
            columns["codDepartamento"] = "INTEGER"
            columns["codTipoAtendimento"] = "INTEGER"
            columns["codLoja"] = "INTEGER"
            columns["flStatus"] = "INTEGER"

            return columns
        }

    override fun getTable(): String = "TB_Atendimento_Chamado"

}
