/*
 * Holds one row of TB_CheckInOut, read from JSON by SerializedName keys and described as columns
 * led by an autoincrement id. get_data_formatada turns the stored data text into display text. It
 * does this by parsing with one pattern and passing the reformatted string through FormataData.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import br.com.jalvetec.pg_promotores.util.FormataData
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.SimpleDateFormat

class Check_In_Out : Serializable, GenericTables {

    /**
     * Unlike the other properties, it has no annotations. getTableColuns still declares it as the
     * INTEGER PRIMARY KEY AUTOINCREMENT column.
     */
    var id: Int? = null

    @TablesAnnotations
    @SerializedName("codRoteiro")
    var codRoteiro: Int? = null

    @TablesAnnotations
    @SerializedName("codPessoa")
    var codPessoa: Int? = null

    @TablesAnnotations
    @SerializedName("codLoja")
    var codLoja: Int? = null

    @TablesAnnotations
    @SerializedName("codRota")
    var codRota: Int? = null

    @TablesAnnotations
    @SerializedName("data")
    var data: String? = null

    @TablesAnnotations
    @SerializedName("latitude")
    var latitude: String? = null

    @TablesAnnotations
    @SerializedName("longitude")
    var longitude: String? = null

    @TablesAnnotations
    @SerializedName("tipo")
    var tipo: Int? = null

    @TablesAnnotations
    @SerializedName("bateria")
    var bateria: String? = null

    @TablesAnnotations
    @SerializedName("foto")
    var foto: String? = null

    @TablesAnnotations
    @SerializedName("flFotoEnviada")
    var flFotoEnviada: Int? = null

    @TablesAnnotations
    @SerializedName("flEnviado")
    var flEnviado: Int? = null

    @TablesAnnotations
    @SerializedName("erroEnvioOnline")
    var erroEnvioOnline: String? = null

    @TablesAnnotations
    @SerializedName("androidId")
    var androidId: String? = null

    override fun getTableColuns(): LinkedHashMap<String, String> {
        var columns = LinkedHashMap<String, String>()

        columns["id"] = "INTEGER PRIMARY KEY AUTOINCREMENT"
        columns["codRoteiro"] = "INTEGER"
        columns["codPessoa"] = "INTEGER"
        columns["codLoja"] = "INTEGER"
        columns["codRota"] = "INTEGER"
        columns["data"] = "VARCHAR"
        columns["latitude"] = "VARCHAR"
        columns["longitude"] = "VARCHAR"
        columns["tipo"] = "INTEGER"
        columns["bateria"] = "VARCHAR"
        columns["foto"] = "VARCHAR"
        columns["flFotoEnviada"] = "INTEGER"
        columns["flEnviado"] = "INTEGER"
        columns["erroEnvioOnline"] = "VARCHAR"
        columns["androidId"] = "VARCHAR"

        return columns
    }

    /**
     * Requires data to match yyyy-MM-dd kk:mm:ss. If it does not, SimpleDateFormat.parse throws
     * ParseException, and this method does not catch it.
     */
    fun get_data_formatada() : String {

        // kk is the hour of day from 1 to 24. The formatter is lenient by default, so an hour of
        // 00 still parses. When formatting, midnight comes out as 24, so 00:15:00 becomes 24:15:00
        // in the text passed on.
        var data_atual = SimpleDateFormat("yyyy-MM-dd kk:mm:ss")

        var date = data_atual.parse(data)

        // Uses the same pattern as the parse, so the string passed on differs from data only where
        // parsing normalized it, as with the midnight hour.
        var new_format = SimpleDateFormat("yyyy-MM-dd kk:mm:ss")

        // FormataData builds a Calendar from that text using its SQL_2 pattern. get then renders
        // that Calendar with the Completo pattern to give the returned string.
        var temp = FormataData.getCalendar(new_format.format(date), FormataData.SQL_2)

        return FormataData.get(temp, FormataData.Completo)
    }

    override fun getTable(): String {
        return "TB_CheckInOut"
    }
}
