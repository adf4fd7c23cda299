/*
 * Row model for the TB_Mobile_Indicador_Coleta table. Gson reads its fields from JSON by the same
 * names, and getTableColuns lists those names in declaration order with their SQL types.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MobileIndicadorColeta: Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codMobileIndicadorColeta")
    var codMobileIndicadorColeta: Int?=null

    @TablesAnnotations
    @SerializedName("desMobileIndicadorColeta")
    var desMobileIndicadorColeta: String?=null

    @TablesAnnotations
    @SerializedName("desMobileIndicadorColetaFlag")
    var desMobileIndicadorColetaFlag: String?=null

    @TablesAnnotations
    @SerializedName("flObrigatorio")
    var flObrigatorio: Int?=null

    /**
     * LinkedHashMap keeps insertion order, so the columns come back in the order put here. Each
     * name equals its field name and SerializedName key.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        val ret = LinkedHashMap<String,String>()

        ret.put("codMobileIndicadorColeta","INTEGER")
        ret.put("desMobileIndicadorColeta","VARCHAR")
        ret.put("desMobileIndicadorColetaFlag","VARCHAR")
        ret.put("flObrigatorio","INTEGER")

        return ret
    }

    override fun getTable(): String {
        return "TB_Mobile_Indicador_Coleta"
    }


}
