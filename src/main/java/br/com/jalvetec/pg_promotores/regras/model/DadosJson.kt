/*
 * Holds one parsed JSON payload: Gson maps each upper-case top-level key to the field carrying
 * that @SerializedName. LOGIN, MENSAGEM and VERSAOAPP map to single nullable objects. Every other
 * key maps to a list of one model type. Being Serializable, a parsed payload can be passed whole
 * where Java serialization is used.
 */
package br.com.jalvetec.pg_promotores.regras.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * The implicit no-argument constructor runs the field initializers, so a list whose key is absent
 * from the JSON stays an empty ArrayList rather than null.
 */
class DadosJson : Serializable {

    @SerializedName("LOGIN")
    var mLogin: Login? = null

    @SerializedName("MENSAGEM")
    var mMensagem: MensagemJson? = null

    @SerializedName("VERSAOAPP")
    var mVersaoApp: VersaoApp? = null

    /**
     * Each list field is created empty here; if the JSON holds the key, Gson replaces the list
     * with the parsed array.
     */
    @SerializedName("CONFIGURACAO")
    var mLConfiguracao = ArrayList<Configuracao>()

    @SerializedName("BLACKLIST")
    var mLBlackList = ArrayList<BlackListApp>()

    @SerializedName("CODEDATA")
    var mLCodeData = ArrayList<CodeData>()

    @SerializedName("TIPO_FOTO")
    var mLTipoFoto = ArrayList<TipoFoto>()

    @SerializedName("JUSTIFICATIVA")
    var mLJustificativa = ArrayList<Justificativa>()

    @SerializedName("BANDEIRA_CIDADE_UF")
    var mLBandeiraUfCidade = ArrayList<BandeiraUfCidade>()

    @SerializedName("REDE_LOJA")
    var mLRedeLoja = ArrayList<RedeLoja>()

    @SerializedName("DEPARTAMENTO")
    var mLDepartamento = ArrayList<Departamento>()

    @SerializedName("ATENDIMENTO")
    var mLAtendimentoChamado = ArrayList<AtendimentoChamado>()

    @SerializedName("ATENDIMENTO_DETALHE")
    var mLAtendimentoChamadoDetalhe = ArrayList<AtendimentoChamadoDetalhe>()

    @SerializedName("ROTEIRO")
    var mLRoteiro=ArrayList<Roteiro>()

    @SerializedName("PRODUTO")
    var mLProduto = ArrayList<Produto>()

    @SerializedName("PRODUTO_VINCULO")
    var mLVinculoProduto = ArrayList<Vinculo_Produto>()

    @SerializedName("CALENDARIO")
    var mLCalendario = ArrayList<CalendarioSemana>()

    @SerializedName("MOBILE_MENSAGEM")
    var mLMobileMensagem = ArrayList<Mobile_Mensagem>()

    @SerializedName("BIBLIOTECA")
    var mLBiblioteca = ArrayList<Biblioteca>()

    @SerializedName("FORMULARIO")
    var mLFormulario = ArrayList<Formulario>()

    @SerializedName("FORMULARIO_PERGUNTAS")
    var mLFormularioPerguntas = ArrayList<Formulario_Perguntas>()

    @SerializedName("FORMULARIO_SKU")
    var mLFormularioSku = ArrayList<FormularioSku>()

    @SerializedName("FORMULARIO_HIERARQUIA")
    var mLFormularioHierarquia = ArrayList<FormularioHierarquia>()

    @SerializedName("TIPO_PONTO_EXTRA")
    var mLTipoPontoExtra = ArrayList<TipoPontoExtra>()

    @SerializedName("CHECKINOUT")
    var mLCheckInOut = ArrayList<Check_In_Out>()

    @SerializedName("EFETIVIDADE")
    var mLEfetividade = ArrayList<Efetividade>()

    @SerializedName("ESTADOCIDADE")
    var mLEstadoCidade = ArrayList<EstadoCidade>()

    @SerializedName("MOB_INDICADOR_COLETA")
    var mLMobileIndicadorColeta = ArrayList<MobileIndicadorColeta>()

    @SerializedName("COLETA_PONTO_EXTRA")
    var mLColetaPontoExtra = ArrayList<ColetaPontoExtra>()

    @SerializedName("MOBILE_MENSAGEM_LOJA")
    var mLMobileMensagemLoja = ArrayList<Mobile_MensagemLoja>()

    /**
     * Unlike the other lists, this one is declared nullable, so callers must null-check it before
     * iterating.
     */
    @SerializedName("ROTEIRO_AJC_NOVO")
    var mLRoteiroAjcNovo:ArrayList<AjudaCustoNovo>? = ArrayList()

    /**
     * The field name follows the file's mL prefix for list fields, while the JSON key MOVEL
     * carries no prefix.
     */
    @SerializedName("MOVEL")
    var mLMovel=ArrayList<Movel>()
}
