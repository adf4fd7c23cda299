/*
 * Response for a report request: an optional message plus the nullable list stored under
 * RELATORIO_ROTEIRO_AJC_NOVO.
 */
package br.com.jalvetec.pg_promotores.regras.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class DadosJsonRetornoRelatorio(
    @SerializedName("MENSAGEM")
    var mMensagem: MensagemJson? = null,

    @SerializedName("RELATORIO_ROTEIRO_AJC_NOVO")
    var mLRelatorioRoteiroAjcNovo: ArrayList<RelatorioAjudaCustoNovo>?=null
) :Serializable
