/*
 * Holds the same message fields as Mobile_Mensagem plus codLoja, read and written by Gson under
 * the SerializedName keys and described as a row of its own table. getTableColuns pairs each of
 * the six properties with a SQL type and getTable names the table, so both must change together
 * with the properties.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Mobile_MensagemLoja: Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codMobileMensagem")
    var codMobileMensagem: Int? = null
    @TablesAnnotations
    @SerializedName("tituloMobileMensagem")
    var tituloMobileMensagem: String? = null
    @TablesAnnotations
    @SerializedName("desMobileMensagem")
    var desMobileMensagem: String? = null
    @TablesAnnotations
    @SerializedName("fotoMobileMensagem")
    var fotoMobileMensagem: String? = null
    @TablesAnnotations
    @SerializedName("linkMobileMensagem")
    var linkMobileMensagem: String? = null
    /**
     * This is the only property not also found in Mobile_Mensagem, and it is kept as an INTEGER
     * column.
     */
    @TablesAnnotations
    @SerializedName("codLoja")
    var codLoja: Int? = null

    override fun getTableColuns(): LinkedHashMap<String, String> {
        return linkedMapOf(
            "codMobileMensagem" to "INTEGER",
            "tituloMobileMensagem" to "VARCHAR",
            "desMobileMensagem" to "VARCHAR",
            "fotoMobileMensagem" to "VARCHAR",
            "linkMobileMensagem" to "VARCHAR",
            "codLoja" to "INTEGER"
        )
    }

    /**
     * The table name differs from Mobile_Mensagem's, so the two classes map to distinct tables.
     */
    override fun getTable(): String {
        return "TB_Mobile_Mensagem_Loja"
    }
}
