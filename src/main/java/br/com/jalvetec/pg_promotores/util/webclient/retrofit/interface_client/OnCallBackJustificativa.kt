package br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client

import br.com.jalvetec.pg_promotores.regras.model.MensagemJson

/**
 * Result callback of TaskJustificativa; the calling fragment implements it.
 */
interface OnCallBackJustificativa {
    fun onRetorno(abolean: Boolean, mMensagemJson: MensagemJson)
    fun onRetorno()
}
