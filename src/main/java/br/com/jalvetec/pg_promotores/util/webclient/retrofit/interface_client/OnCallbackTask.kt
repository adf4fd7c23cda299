package br.com.jalvetec.pg_promotores.util.webclient.retrofit.interface_client

import br.com.jalvetec.pg_promotores.regras.model.Roteiro

/**
 * Result callback of TaskBuscarLojasRoteiroPromotor, TaskEfetividade and
 * TaskMinhaEquipeEnvioAdicionarLojas; the calling Activity implements it.
 */
interface OnCallbackTask {
    fun onRetorno(mLista: ArrayList<Roteiro>?, tipo: Int?)
    fun onRetorno(aBoolean: Boolean, msg: String)
    fun onRetorno(aBoolean: Boolean, msg: String, ultimo: Boolean)
    fun onRetorno()
}
