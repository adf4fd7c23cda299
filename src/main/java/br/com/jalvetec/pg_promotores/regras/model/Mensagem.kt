/*
 * Chat message model stored in the Firebase Realtime Database under the "mensagens" node. Building
 * one gives it a push key as id when none is passed. salvar then writes a message at a path built
 * from the recipient, the sender and this object's id.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.util.servicos.firebase.ConfiguracaoFirebase
import com.google.firebase.database.Exclude
import com.google.firebase.database.PropertyName
import java.io.Serializable

/**
 * Constructor arguments for id and nome are kept; init fills them only when they are null.
 */
data class Mensagem(
    @PropertyName("id") var id: String? = null,
    @PropertyName("idUsuario") var idUsuario: String? = null,
    @PropertyName("mensagem") var mensagem: String? = null,
    @PropertyName("imagem") var imagem: String? = null,
    @PropertyName("nome") var nome: String? = null,
    @PropertyName("nomeArquivo") var nomeArquivo: String? = null,
    @PropertyName("lido") var lido: Int? =null,
    @PropertyName("idGrupoMensagem") var idGrupoMensagem: String? = null,
    @PropertyName("data") var data: String? =null,
    @Exclude var comQuemEstouFalando: String? =null,
    @Exclude var idMensagemEncontrada: String? =null,
    @PropertyName("flExcluida") var flExcluida: Int? =null,
    @PropertyName("msgAdmin") var msgAdmin: String? =null,
    @PropertyName("flImagem") var flImagem: Boolean = false,
    @PropertyName("isSearch") var isSearch: Boolean = false,
    @PropertyName("posicao") var posicao: Int? =null,
):
    Serializable {

    init {

        // Toda mensagem criada sem id recebe uma nova chave gerada pelo Firebase
        val firebase = ConfiguracaoFirebase.getFirebaseDatabase()!!
            .child("mensagens")

        // push() only makes a new unique key on the client and writes nothing. It runs on every
        // construction, and when an id was passed that key is simply discarded.
        val mensagem = firebase.push()
        id = id ?: mensagem.key
        nome = nome ?: ""

    }

    fun salvar(idRementente: String?, idDestinatario: String?, msg: Mensagem?) {

        val firebase = ConfiguracaoFirebase.getFirebaseDatabase()!!
            .child("mensagens")

        // The path is mensagens/<destinatario>/<remetente>/<this.id>, keyed by this object's id
        // rather than msg.id. A null recipient, sender or id throws NullPointerException before
        // anything is written.
        firebase.child(idDestinatario!!).child(idRementente!!).child(id!!).setValue(msg)

    }

}
