/*
 * Describes a message record both as a Gson-mapped JSON object and as a row of the table named by
 * getTable, with getTableColuns giving each column's SQL type. Every property is nullable and
 * starts as null, so a key missing from the JSON leaves that property null.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Mobile_Mensagem: Serializable, GenericTables {

    /**
     * Integer code of the message, stored in the INTEGER column of the same name.
     */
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
     * Keys equal the property and JSON names. The linked map keeps this order, so anyone iterating
     * it sees the five columns in declaration order.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        return linkedMapOf(
            "codMobileMensagem" to "INTEGER",
            "tituloMobileMensagem" to "VARCHAR",
            "desMobileMensagem" to "VARCHAR",
            "fotoMobileMensagem" to "VARCHAR",
            "linkMobileMensagem" to "VARCHAR"
        )
    }

    override fun getTable(): String {
        return "TB_Mobile_Mensagem"
    }
}
