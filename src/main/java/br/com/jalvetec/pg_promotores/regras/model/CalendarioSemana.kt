/*
 * Holds one visit entry of a weekly calendar, read from JSON by its SerializedName keys and stored
 * in TB_Calendario_Semana through the column map. Several properties have a different name from
 * their JSON key. The columns always use the property name.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CalendarioSemana : Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("dataVisita")
    var dataVisita: String? = null

    @TablesAnnotations
    @SerializedName("desRede")
    var desRede: String? = null

    /**
     * Read from the JSON key nomeLoja but stored as the column nomLoja.
     */
    @TablesAnnotations
    @SerializedName("nomeLoja")
    var nomLoja: String? = null

    @TablesAnnotations
    @SerializedName("endLoja")
    var endLoja: String? = null

    @TablesAnnotations
    @SerializedName("numLoja")
    var numLoja: String? = null

    /**
     * The JSON key cidade lands in desCidade, which is also the column name.
     */
    @TablesAnnotations
    @SerializedName("cidade")
    var desCidade: String? = null

    @TablesAnnotations
    @SerializedName("ordemVisita")
    var ordemVisita: Int? = null

    /**
     * horaInicio and horaFim are kept as text in VARCHAR columns, not as a time type.
     */
    @TablesAnnotations
    @SerializedName("horaInicio")
    var horaInicio: String? = null

    @TablesAnnotations
    @SerializedName("horaFim")
    var horaFim: String? = null

    @TablesAnnotations
    @SerializedName("codSemana")
    var codSemana: Int? = null

    @TablesAnnotations
    @SerializedName("diaSemana")
    var diaSemana: String? = null

    /**
     * Has no TablesAnnotations or SerializedName and no column, so it lives only on the object.
     */
    var nivel: Int? = null

    override fun getTableColuns(): LinkedHashMap<String, String> {
        // The eleven entries match the annotated properties in declaration order; nivel is left
        // out.
        var columns = LinkedHashMap<String, String>()

        columns["dataVisita"] = "VARCHAR"
        columns["desRede"] = "VARCHAR"
        columns["nomLoja"] = "VARCHAR"
        columns["endLoja"] = "VARCHAR"
        columns["numLoja"] = "VARCHAR"
        columns["desCidade"] = "VARCHAR"
        columns["ordemVisita"] = "INTEGER"
        columns["horaInicio"] = "VARCHAR"
        columns["horaFim"] = "VARCHAR"
        columns["codSemana"] = "INTEGER"
        columns["diaSemana"] = "VARCHAR"

        return columns
    }

    override fun getTable(): String {
        return "TB_Calendario_Semana"
    }
}
