/*
 * Holds one visit record, with store, coordinator, supervisor, promoter, check-in/out and
 * justification values that Gson fills from the JSON keys named in @SerializedName. Through
 * GenericTables it also describes its own database table: getTableColuns gives the column names
 * and SQL types, and getTable gives the table name. init reads a saved JSON copy from
 * SharedPreferences. Fields marked @TablesAnnotations line up with the column map.
 */
package br.com.jalvetec.pg_promotores.regras.model

import android.content.Context
import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable and starts as null, so a JSON key that is absent leaves its property
 * null rather than zero or blank.
 */
class Efetividade : Serializable, GenericTables {
    @TablesAnnotations
    @field:SerializedName("codVisita")
    var codVisita: Int? = null

    @TablesAnnotations
    @field:SerializedName("codLoja")
    var codLoja: Int? = null

    @TablesAnnotations
    @field:SerializedName("desRede")
    var desRede: String? = null

    @TablesAnnotations
    @field:SerializedName("nomFantasia")
    var nomFantasia: String? = null

    @TablesAnnotations
    @field:SerializedName("endereco")
    var endereco: String? = null

    @TablesAnnotations
    @field:SerializedName("desCidade")
    var desCidade: String? = null

    @TablesAnnotations
    @field:SerializedName("codCoordenador")
    var codCoordenador: Int? = null

    @TablesAnnotations
    @field:SerializedName("nomCoordenador")
    var nomCoordenador: String? = null

    @TablesAnnotations
    @field:SerializedName("codSupervisor")
    var codSupervisor: Int? = null

    @TablesAnnotations
    @field:SerializedName("nomSupervisor")
    var nomSupervisor: String? = null

    /**
     * The JSON keys codPessoa and nomPessoa fill codPromotor and nomPromotor, while the column map
     * below uses the property names, not the JSON keys.
     */
    @TablesAnnotations
    @field:SerializedName("codPessoa")
    var codPromotor: Int? = null

    @TablesAnnotations
    @field:SerializedName("nomPessoa")
    var nomPromotor: String? = null

    @TablesAnnotations
    @field:SerializedName("telefone")
    var telefone: String? = null

    @TablesAnnotations
    @field:SerializedName("dataTransmissao")
    var dataTransmissao: String? = null

    @TablesAnnotations
    @field:SerializedName("dataVisita")
    var dataVisita: String? = null

    @TablesAnnotations
    @field:SerializedName("versao")
    var versao: String? = null

    @TablesAnnotations
    @field:SerializedName("horaCheckin")
    var horaCheckin: String? = null

    @TablesAnnotations
    @field:SerializedName("horaCheckout")
    var horaCheckout: String? = null

    @TablesAnnotations
    @field:SerializedName("codJustificativa")
    var codJustificativa: Int? = null

    @TablesAnnotations
    @field:SerializedName("justificativa")
    var justificativa: String? = null

    @TablesAnnotations
    @field:SerializedName("flStatus")
    var flStatus: Int? = null

    @TablesAnnotations
    @field:SerializedName("flJustificar")
    var flJustificar: Int? = null

    @TablesAnnotations
    @field:SerializedName("codBu")
    var codBu: Int? = null

    @TablesAnnotations
    @field:SerializedName("codRoteiro")
    var codRoteiro: Int? = null

    var status: Int? = null
    var imei: String? = null
    var foto: String? = null
    var observacaoJustificativa: String? = null

    private val PREFS_EFETIVIDADE = "prefs_efetividade"
    /**
     * Derived key: with the value above it reads prefs_efetividade_dados, which is the entry init
     * looks up inside the prefs_efetividade file.
     */
    private val PREFS_DADOS_EFETIVIDADE = "${PREFS_EFETIVIDADE}_dados"

    /**
     * Returns a new object parsed from the saved JSON, or an empty one when nothing is saved.
     * The receiver's own fields are neither read
     * nor changed. Malformed JSON makes Gson throw to the caller.
     */
    @Throws(Exception::class)
    fun init(context: Context): Efetividade {
        val efetividade: Efetividade
        // MODE_PRIVATE limits the file to this app, and an absent key returns the empty default
        // instead of null.
        val objString = context.getSharedPreferences(
            PREFS_EFETIVIDADE,
            Context.MODE_PRIVATE
        ).getString(PREFS_DADOS_EFETIVIDADE, "")
        val gson = Gson()
        // Gson yields null when the input holds no JSON value, and the elvis then supplies a fresh
        // object, so the method never returns null.
        efetividade = gson.fromJson(objString, Efetividade::class.java) ?: Efetividade()
        return efetividade
    }

    /**
     * Aqui é definido nome dos campos da tabela no banco de dados
     * MAP<nomeCampo, TipoCampo(typeColum)>
     * @return  MAP<nomeCampo, TipoCampo(typeColum)>
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        // LinkedHashMap keeps insertion order, so the columns come out in the order written here,
        // with id first.
        val mMap = LinkedHashMap<String, String>()
        // id is the only column with no matching property; SQLite assigns it on insert as an
        // autoincrementing primary key.
        mMap["id"] = "INTEGER PRIMARY KEY AUTOINCREMENT"
        mMap["codVisita"] = "INTEGER"
        mMap["codLoja"] = "INTEGER"
        mMap["desRede"] = "VARCHAR"
        mMap["nomFantasia"] = "VARCHAR"
        mMap["endereco"] = "VARCHAR"
        mMap["desCidade"] = "VARCHAR"
        mMap["codCoordenador"] = "INTEGER"
        mMap["nomCoordenador"] = "VARCHAR"
        mMap["codSupervisor"] = "INTEGER"
        mMap["nomSupervisor"] = "VARCHAR"
        mMap["codPromotor"] = "INTEGER"
        mMap["nomPromotor"] = "VARCHAR"
        mMap["telefone"] = "VARCHAR"
        mMap["dataTransmissao"] = "VARCHAR"
        mMap["dataVisita"] = "VARCHAR"
        mMap["versao"] = "VARCHAR"
        mMap["horaCheckin"] = "VARCHAR"
        mMap["horaCheckout"] = "VARCHAR"
        mMap["codJustificativa"] = "INTEGER"
        mMap["justificativa"] = "VARCHAR"
        mMap["flStatus"] = "INTEGER"
        mMap["flJustificar"] = "INTEGER"
        mMap["codBu"] = "INTEGER"
        mMap["codRoteiro"] = "INTEGER"
        return mMap
    }

    /**
     * Retorna o nome da tabela no BANCO DE DADOS
     * @return  TABELA_NAME
     */
    override fun getTable(): String {
        return "TB_Efetividade"
    }
}
