package br.com.jalvetec.pg_promotores.regras.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The MENSAGEM block of a server reply: status 1 is success, 0 an error told by mensagem, 2 a user
 * who must be logged out.
 */
class MensagemJson : Serializable {

    @SerializedName("status")
    var status: Int? = null

    @SerializedName("mensagem")
    var mensagem: String? = null
}
