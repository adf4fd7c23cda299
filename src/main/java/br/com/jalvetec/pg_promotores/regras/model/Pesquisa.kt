package br.com.jalvetec.pg_promotores.regras.model

import android.app.Activity
import android.content.Context
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ActivityRoteiro
import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import br.com.jalvetec.pg_promotores.util.SendIntent
import com.google.gson.Gson
import java.io.Serializable

/**
 * The survey of the current visit, used three ways: as a row of TB_Pesquisa (fields marked with
 * TablesAnnotations), as the open survey kept as JSON in the PREFS_PESQUISA shared preferences
 * file, and, with its collected lists, as the JSON sent to the server.
 */
class Pesquisa : Serializable, GenericTables {
    val PREFS_PESQUISA = "prefs_pesquisa"
    val PREFS_PESQUISA_DADOS = "prefs_pesquisa_dados"

    // Not annotated: the id comes from the rowid that insert returns.
    var id: Int? = null

    @TablesAnnotations
    var codRoteiro: Int? = null

    @TablesAnnotations
    var codPessoa: Int? = null

    @TablesAnnotations
    var codLoja: Int? = null

    @TablesAnnotations
    var codRota: Int? = null

    @TablesAnnotations
    var codBu: Int? = null

    @TablesAnnotations
    var codSubBu: Int? = null

    @TablesAnnotations
    var data: String? = null

    @TablesAnnotations
    var codJustificativa: Int? = null

    @TablesAnnotations
    var desJustificativa: String? = null

    @TablesAnnotations
    var foto: String? = null

    @TablesAnnotations
    var flFotoEnviada: Int? = null

    @TablesAnnotations
    var flPesquisaEnviada: Int? = null

    var dataHoraEnvio: String? = null
    var nversao: String? = null
    var imei: String? = null

    var lista_produto: ArrayList<ColetaProduto>? = null
    var listaformulario: ArrayList<FormularioColetaCabecalho>? = null
    var listafotoexecucao: ArrayList<ColetaFotoExecucao>? = null
    var listapontoextra: ArrayList<ColetaPontoExtra>? = null
    var listamovel: ArrayList<ColetaMovel>? = null
    var listacheckinout: ArrayList<Check_In_Out>? = null
    var listaroteiro: ArrayList<Roteiro>? = null
    var listablacklist: ArrayList<BlackListApp>? = null

    /**
     * Returns null when nothing has been stored, since Gson yields null for an empty string.
     */
    fun retornar(context: Context): Pesquisa? {
        val sharedpreferences = context.getSharedPreferences(PREFS_PESQUISA, Context.MODE_PRIVATE)
        val json = sharedpreferences.getString(PREFS_PESQUISA_DADOS, "")

        return Gson().fromJson(json, Pesquisa::class.java)
    }

    /**
     * Replaces the stored open survey with pesquisa.
     */
    @Throws(Exception::class)
    fun iniciar(context: Context, pesquisa: Pesquisa) {
        val sharedpreferences = context.getSharedPreferences(PREFS_PESQUISA, Context.MODE_PRIVATE)
        sharedpreferences.edit().clear().apply()

        val editor = sharedpreferences.edit()
        editor.putString(PREFS_PESQUISA_DADOS, Gson().toJson(pesquisa))
        editor.apply()
    }

    /**
     * Empties the PREFS_PESQUISA file. With redirecionar true, context must be an Activity: it
     * goes back to the route list.
     */
    @Throws(Exception::class)
    fun deslogar(context: Context, redirecionar: Boolean) {
        val sharedpreferences = context.getSharedPreferences(PREFS_PESQUISA, Context.MODE_PRIVATE)
        sharedpreferences.edit().clear().apply()

        if (redirecionar) {
            SendIntent.with()
                    .mClassFrom(context as Activity)
                    .mClassTo(ActivityRoteiro::class.java)
                    .mType(R.integer.slide_from_left)
                    .go()
        }
    }

    override fun getTable(): String {
        return "TB_Pesquisa"
    }

    override fun getTableColuns(): LinkedHashMap<String, String> {
        val columns = LinkedHashMap<String, String>()
        columns["id"] = "INTEGER PRIMARY KEY AUTOINCREMENT"
        columns["codRoteiro"] = "INTEGER"
        columns["codPessoa"] = "INTEGER"
        columns["codLoja"] = "INTEGER"
        columns["codRota"] = "INTEGER"
        columns["codBu"] = "INTEGER"
        columns["codSubBu"] = "INTEGER"
        columns["data"] = "VARCHAR"
        columns["codJustificativa"] = "INTEGER"
        columns["desJustificativa"] = "VARCHAR"
        columns["foto"] = "VARCHAR"
        columns["flFotoEnviada"] = "INTEGER"
        columns["flPesquisaEnviada"] = "INTEGER"
        // Written only by the updates in PesquisaDAOHelper, so they start as NULL.
        columns["flTemOcorrencia"] = "INTEGER"
        columns["flColetarEstoque"] = "INTEGER"
        columns["codMotivoEstoque"] = "INTEGER"
        return columns
    }
}
