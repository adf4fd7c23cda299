/*
 * Roteiro holds one visit of a route as a Gson-mapped, Serializable record that also describes its
 * own SQLite table. The current visit is kept as JSON in a private SharedPreferences file: iniciar
 * writes it, retornar reads it back and deslogar wipes it. menuroteiro turns the visit's fl* flags
 * plus a Pesquisa into MenuColeta entries, asking the DAO helpers on the given database whether
 * each collection is done and whether it is mandatory. getTableColuns and getTable give the column
 * names with their SQL types and the table name for the GenericTables contract.
 */
package br.com.jalvetec.pg_promotores.regras.model

import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import androidx.core.content.ContextCompat
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormulario
import br.com.jalvetec.pg_promotores.coleta.foto_execucao.ActivityListaFotoExecucao
import br.com.jalvetec.pg_promotores.coleta.movel.ActivityListaMovel
import br.com.jalvetec.pg_promotores.coleta.pontoextra.ActivityListaPontoExtra
import br.com.jalvetec.pg_promotores.coleta.produto.ActivityListaProduto
import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import br.com.jalvetec.pg_promotores.util.SendIntent
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFormularioDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaFotoExecucaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaMovelDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaPontoExtraDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.MobileIndicadorColetaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ProdutoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.TipoFotoDAOHelper
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets a Roteiro travel in a Bundle; GenericTables requires the two table-description
 * overrides at the end of the class.
 */
class Roteiro : Serializable, GenericTables {
    /**
     * Name of the private SharedPreferences file that holds the active visit; every method here
     * that touches preferences opens this file.
     */
    val PREFS_ROTEIRO = "prefs_roteiro"
    /**
     * Single key in that file under which the whole visit is stored as one Gson JSON string.
     */
    val PREFS_ROTEIRO_DADOS = "prefs_roteiro_dados"

    /**
     * SerializedName fixes the JSON key Gson uses. Most keys equal the property name, but nomLoja
     * maps to "nomeLoja", desCidade to "cidade", and distCheckIn/distCheckOut to
     * "distCheckin"/"distCheckout".
     */
    @SerializedName("codRoteiro")
    @TablesAnnotations
    var codRoteiro: Int? = null

    @SerializedName("dataVisita")
    @TablesAnnotations
    var dataVisita: String? = null

    @SerializedName("nomGerente")
    @TablesAnnotations
    var nomGerente: String? = null

    @SerializedName("nomCoordenador")
    @TablesAnnotations
    var nomCoordenador: String? = null

    @SerializedName("codSuperior")
    @TablesAnnotations
    var codSuperior: Int? = null

    @SerializedName("nomSuperior")
    @TablesAnnotations
    var nomSuperior: String? = null

    @SerializedName("codPessoa")
    @TablesAnnotations
    var codPessoa: Int? = null

    @SerializedName("nomPessoa")
    @TablesAnnotations
    var nomPessoa: String? = null

    @SerializedName("codRota")
    @TablesAnnotations
    var codRota: Int? = null

    @SerializedName("codBU")
    @TablesAnnotations
    var codBU: Int? = null

    @SerializedName("desBU")
    @TablesAnnotations
    var desBU: String? = null

    @SerializedName("codSubBU")
    @TablesAnnotations
    var codSubBU: Int? = null

    @SerializedName("desSubBU")
    @TablesAnnotations
    var desSubBU: String? = null

    @SerializedName("codRede")
    @TablesAnnotations
    var codRede: Int? = null

    @SerializedName("desRede")
    @TablesAnnotations
    var desRede: String? = null

    @SerializedName("codBandeira")
    @TablesAnnotations
    var codBandeira: Int? = null

    @SerializedName("desBandeira")
    @TablesAnnotations
    var desBandeira: String? = null

    @SerializedName("codLoja")
    @TablesAnnotations
    var codLoja: Int? = null

    @SerializedName("nomeLoja")
    @TablesAnnotations
    var nomLoja: String? = null

    @SerializedName("endLoja")
    @TablesAnnotations
    var endLoja: String? = null

    @SerializedName("numLoja")
    @TablesAnnotations
    var numLoja: String? = null

    @SerializedName("codCidade")
    @TablesAnnotations
    var codCidade: Int? = null

    @SerializedName("cidade")
    @TablesAnnotations
    var desCidade: String? = null

    /**
     * Coordinates are kept as text, exactly as they arrive in the JSON, not as numbers.
     */
    @SerializedName("latitude")
    @TablesAnnotations
    var latitude: String? = null

    @SerializedName("longitude")
    @TablesAnnotations
    var longitude: String? = null

    @SerializedName("ordemVisita")
    @TablesAnnotations
    var ordemVisita: Int? = null

    @SerializedName("horaInicio")
    @TablesAnnotations
    var horaInicio: String? = null

    @SerializedName("horaFim")
    @TablesAnnotations
    var horaFim: String? = null

    @SerializedName("codJustificativa")
    @TablesAnnotations
    var codJustificativa: Int? = null

    @SerializedName("desJustificativa")
    @TablesAnnotations
    var desJustificativa: String? = null

    @SerializedName("distCheckin")
    @TablesAnnotations
    var distCheckIn: String? = null

    @SerializedName("distCheckout")
    @TablesAnnotations
    var distCheckOut: String? = null

    /**
     * The fl* values act as switches: menuroteiro adds a menu entry only when the matching flag
     * equals exactly 1, so null or any other value hides it.
     */
    @SerializedName("flProduto")
    @TablesAnnotations
    var flProduto: Int? = null

    @SerializedName("flQuestionario")
    @TablesAnnotations
    var flQuestionario: Int? = null

    @SerializedName("flFotoExecucao")
    @TablesAnnotations
    var flFotoExecucao: Int? = null

    @SerializedName("flPontoExtra")
    @TablesAnnotations
    var flPontoExtra: Int? = null

    @SerializedName("flMovel")
    @TablesAnnotations
    var flMovel: Int? = null

    @SerializedName("flDistanciaLoja")
    @TablesAnnotations
    var flDistanciaLoja: Int? = null

    @SerializedName("flColeta")
    @TablesAnnotations
    var flColeta: Int? = null

    /**
     * Carries neither SerializedName nor TablesAnnotations, and has no entry in getTableColuns, so
     * it is never written as a table column.
     */
    var isSelected = false

    /**
     * Reads the stored JSON back into a new Roteiro. If nothing was ever saved, the default text
     * is parsed instead, so callers must be ready for a null result.
     */
    fun retornar(context: Context): Roteiro? {
        val sharedpreferences = context.getSharedPreferences(PREFS_ROTEIRO, Context.MODE_PRIVATE)
        val json = sharedpreferences.getString(PREFS_ROTEIRO_DADOS, "")

        return Gson().fromJson(json, Roteiro::class.java)
    }

    /**
     * Makes the given roteiro the active visit, replacing any stored one, and can then open the
     * next screen. When direcionar is true, context is cast to Activity and the call fails for any
     * other Context; classe and bundle are used only in that case.
     */
    @Throws(Exception::class)
    fun iniciar(context: Context, roteiro: Roteiro, direcionar: Boolean, classe: Class<*>, bundle: Bundle) {
        val sharedpreferences = context.getSharedPreferences(PREFS_ROTEIRO, Context.MODE_PRIVATE)

        //SE ESTIVER LOGADA, DESLOGA
        val json = sharedpreferences.getString(PREFS_ROTEIRO_DADOS, "")
        // The old value is decoded only to check whether a visit is already stored.
        val _roteiro = Gson().fromJson(json, Roteiro::class.java)
        if (_roteiro != null) {
            // clear() removes every key in the prefs file, not just the data key. It is queued
            // before the new put, and both edits go to the same SharedPreferences, so the new
            // visit is what remains.
            sharedpreferences.edit().clear().apply()
        }

        //LOGA
        val editor = sharedpreferences.edit()
        // The whole object, flags included, is serialized, which is what retornar later reads
        // back.
        editor.putString(PREFS_ROTEIRO_DADOS, Gson().toJson(roteiro))
        editor.apply()

        // The screen change uses the slide-from-right animation and hands bundle over to the
        // target activity.
        if (direcionar) {
            SendIntent.with()
                    .mClassFrom(context as Activity)
                    .mClassTo(classe)
                    .mType(R.integer.slide_from_right)
                    .mBundle(bundle)
                    .go()
        }
    }

    /**
     * Ends the active visit by clearing the whole prefs file. After this, retornar has nothing
     * stored to return.
     */
    @Throws(Exception::class)
    fun deslogar(context: Context) {
        val sharedpreferences = context.getSharedPreferences(PREFS_ROTEIRO, Context.MODE_PRIVATE)
        sharedpreferences.edit().clear().apply()
    }

    /**
     * Builds the collection menu in a fixed order: product, execution photo, questionnaire, extra
     * point, furniture. Every section requires pesquisa.codJustificativa == 0, so a justified
     * visit, or a null code, yields an empty list. pesquisa.id, and pesquisa.codLoja where used,
     * must be non-null, or the !! throws.
     */
    @Throws(Exception::class)
    fun menuroteiro(roteiro: Roteiro, pesquisa: Pesquisa, db: SQLiteDatabase, context: Context): ArrayList<MenuColeta> {
        // Entries are appended in section order, and that order is the order the caller receives.
        val collection = ArrayList<MenuColeta>()
        // Holds only the photo types that are mandatory for execution; it is filled in the photo
        // section.
        val collectionTMP = ArrayList<TipoFoto>()

        if (pesquisa.codJustificativa == 0) {
            if (roteiro.flProduto == 1) {

                val level = MenuColeta()
                // coleta_ok marks the entry as done (img_ok icon); obrigatorio marks it as
                // required. Both come from separate DAO queries.
                level.coleta_ok = ProdutoDAOHelper(db).valida(pesquisa.id!!, pesquisa.codLoja!!)
                level.idPai = R.id.menu_pre_mix
                level.id = R.id.menu_produto
                level.indicador = context.resources.getString(R.string.coleta_produto)
                // For products, whether the entry is mandatory depends only on the
                // "COLETA_PRODUTO" indicator row, not on this visit.
                level.obrigatorio = MobileIndicadorColetaDAOHelper(db).valida_obrigatorio("COLETA_PRODUTO")
                level.width = context.resources.getDimension(R.dimen.menu_coleta_roteiro_2).toInt()
                level.height = context.resources.getDimension(R.dimen.menu_coleta_roteiro_2).toInt()
                level.cor_normal = context.resources.getColor(R.color.projeto)
                level.img_normal = R.drawable.menu_produto
                level.img_ok = R.drawable.menu_produto_ok
                level.class_to = ActivityListaProduto::class.java

                collection.add(level)
            }
        }

        //FOTO EXECUCAO
        if (pesquisa.codJustificativa == 0) {
            if (roteiro.flFotoExecucao == 1) {
                // Loads every photo type, then keeps those with flObrigatorio == 1 and a positive
                // codTipoExecucao. Because of short-circuit evaluation, the !! only runs for
                // mandatory types.
                val tipoFotoDAOHelper = TipoFotoDAOHelper(db).select()
                for (tipoFoto in tipoFotoDAOHelper) {
                    if (tipoFoto.flObrigatorio == 1 && tipoFoto.codTipoExecucao!! > 0) {
                        collectionTMP.add(tipoFoto)
                    }
                }

                // The filtered list is copied into a read-only List before it is iterated.
                var _tipoFoto: List<TipoFoto> = collectionTMP
                _tipoFoto = _tipoFoto.toList()

                var tipofotos = ""

                // Joins, with " - ", the descriptions of mandatory types that have no photo for
                // this pesquisa. i counts the missing types, so only the first one has no
                // separator. Example: mandatory A, B and C with only B photographed gives "A - C".
                if (_tipoFoto.isNotEmpty()) {
                    var i = 0
                    for (tipoFoto in _tipoFoto.indices) {
                        if (!ColetaFotoExecucaoDAOHelper(db).select_tipo_foto(pesquisa.id!!, _tipoFoto[tipoFoto].codTipoExecucao!!)) {
                            tipofotos = if (i > 0) {
                                "$tipofotos - ${_tipoFoto[tipoFoto].desTipoExecucao}"
                            } else {
                                _tipoFoto[tipoFoto].desTipoExecucao.toString()
                            }
                            i++
                        }
                    }
                }

                // With the example above the label becomes "Foto (A - C)". When nothing is missing
                // it stays empty, and the plain "Foto" label is used.
                var textoTipoFoto = ""
                if (tipofotos.isNotEmpty()) {
                    textoTipoFoto = "Foto ($tipofotos)"
                }

                val level = MenuColeta()
                // The entry is done only if no mandatory type is missing, valida passes, and at
                // least one photo row exists for this pesquisa. select() is not run when valida
                // fails.
                level.coleta_ok = tipofotos.isEmpty() && if (ColetaFotoExecucaoDAOHelper(db).valida(pesquisa.id!!)) {
                    ColetaFotoExecucaoDAOHelper(db).select(pesquisa.id!!).size > 0
                } else {
                    false
                }
                level.idPai = R.id.menu_pre_diversos
                level.id = R.id.menu_foto_execucao
                level.indicador = if (textoTipoFoto.isNotEmpty()) {
                    textoTipoFoto
                } else {
                    "Foto"
                }
                // Any missing mandatory type forces the entry to be required. Otherwise it is
                // required exactly when valida fails for this pesquisa.
                level.obrigatorio = if (textoTipoFoto.isNotEmpty()) {
                    true
                } else {
                    !ColetaFotoExecucaoDAOHelper(db).valida(pesquisa.id!!)
                }
                level.width = context.resources.getDimension(R.dimen.menu_coleta_roteiro_2).toInt()
                level.height = context.resources.getDimension(R.dimen.menu_coleta_roteiro_2).toInt()
                level.cor_normal = ContextCompat.getColor(context, R.color.projeto)
                level.img_normal = R.drawable.menu_foto
                level.img_ok = R.drawable.menu_foto_ok
                level.class_to = ActivityListaFotoExecucao::class.java

                collection.add(level)
            }
        }

        //QUESTIONARIO
        if (pesquisa.codJustificativa == 0) {
            if (roteiro.flQuestionario == 1) {
                val level = MenuColeta()
                // The questionnaire counts as done only when both the single-answer check and the
                // multiple-answer check pass for this pesquisa and store.
                level.coleta_ok = ColetaFormularioDAOHelper(db).valida(pesquisa.id!!, pesquisa.codLoja!!) && ColetaFormularioDAOHelper(db).validaMultiplos(pesquisa.id!!, pesquisa.codLoja!!)
                level.idPai = R.id.menu_pre_diversos
                level.id = R.id.menu_formulario
                level.indicador = context.resources.getString(R.string.coleta_formulario)
                // As with products, the questionnaire's mandatory status comes only from its
                // indicator row, here "COLETA_FORMULARIO".
                level.obrigatorio = MobileIndicadorColetaDAOHelper(db).valida_obrigatorio("COLETA_FORMULARIO")
                level.width = context.resources.getDimension(R.dimen.menu_coleta_roteiro_2).toInt()
                level.height = context.resources.getDimension(R.dimen.menu_coleta_roteiro_2).toInt()
                level.cor_normal = ContextCompat.getColor(context, R.color.projeto)
                level.img_normal = R.drawable.menu_questionario
                level.img_ok = R.drawable.menu_questionario_ok
                level.class_to = ActivityListaFormulario::class.java

                collection.add(level)
            }
        }

        //PONTO EXTRA
        if (pesquisa.codJustificativa == 0) {
            if (roteiro.flPontoExtra == 1) {
                val level = MenuColeta()
                // Unlike the photo and questionnaire entries, this one reads only the pesquisa id
                // to decide if it is done.
                level.coleta_ok = ColetaPontoExtraDAOHelper(db).valida(pesquisa.id!!)
                level.idPai = R.id.menu_pre_diversos
                level.id = R.id.menu_ponto_extra
                level.indicador = context.resources.getString(R.string.coleta_ponto_extra)
                // Required when the global "COLETA_PONTO_EXTRA" indicator says so. Otherwise a
                // per-pesquisa check decides, and that check is only run when the indicator is
                // false.
                level.obrigatorio = if (MobileIndicadorColetaDAOHelper(db).valida_obrigatorio("COLETA_PONTO_EXTRA")) {
                    true
                } else {
                    ColetaPontoExtraDAOHelper(db).valida_obrigatoriedade(pesquisa.id!!)
                }
                level.width = context.resources.getDimension(R.dimen.menu_coleta_roteiro_2).toInt()
                level.height = context.resources.getDimension(R.dimen.menu_coleta_roteiro_2).toInt()
                level.cor_normal = ContextCompat.getColor(context, R.color.projeto)
                level.img_normal = R.drawable.menu_ponto_extra
                level.img_ok = R.drawable.menu_ponto_extra_ok
                level.class_to = ActivityListaPontoExtra::class.java

                collection.add(level)
            }
        }

        //MOVEL
        if (pesquisa.codJustificativa == 0) {
            if (roteiro.flMovel == 1) {
                val level = MenuColeta()
                // Done-state is decided by the furniture DAO for this pesquisa id alone, just as
                // for the extra point.
                level.coleta_ok = ColetaMovelDAOHelper(db).valida(pesquisa.id!!)
                level.idPai = R.id.menu_pre_diversos
                level.id = R.id.menu_movel
                level.indicador = context.resources.getString(R.string.coleta_movel)
                // Same two-step rule as the extra point, using the "COLETA_MOVEL" indicator and
                // then the furniture DAO for this pesquisa.
                level.obrigatorio = if (MobileIndicadorColetaDAOHelper(db).valida_obrigatorio("COLETA_MOVEL")) {
                    true
                } else {
                    ColetaMovelDAOHelper(db).valida_obrigatoriedade(pesquisa.id!!)
                }
                level.width = context.resources.getDimension(R.dimen.menu_coleta_roteiro_2).toInt()
                level.height = context.resources.getDimension(R.dimen.menu_coleta_roteiro_2).toInt()
                level.cor_normal = ContextCompat.getColor(context, R.color.projeto)
                level.img_normal = R.drawable.menu_movel
                level.img_ok = R.drawable.menu_movel_ok
                level.class_to = ActivityListaMovel::class.java

                collection.add(level)
            }
        }

        // The caller receives between zero and five entries, depending on the flags and the
        // justification code.
        return collection
    }

    /**
     * Maps each column name to its SQL type. linkedMapOf keeps insertion order, so the columns are
     * iterated in the order written here.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        return linkedMapOf(
                "codRoteiro" to "INTEGER",
                "dataVisita" to "VARCHAR",
                "nomGerente" to "VARCHAR",
                "nomCoordenador" to "VARCHAR",
                "codSuperior" to "INTEGER",
                "nomSuperior" to "VARCHAR",
                "codPessoa" to "INTEGER",
                "nomPessoa" to "VARCHAR",
                "codRota" to "INTEGER",
                "codBU" to "INTEGER",
                "desBU" to "VARCHAR",
                "codSubBU" to "INTEGER",
                "desSubBU" to "VARCHAR",
                "codRede" to "INTEGER",
                "desRede" to "VARCHAR",
                "codBandeira" to "INTEGER",
                "desBandeira" to "VARCHAR",
                "codLoja" to "INTEGER",
                "nomLoja" to "VARCHAR",
                "endLoja" to "VARCHAR",
                "numLoja" to "VARCHAR",
                "codCidade" to "INTEGER",
                "desCidade" to "VARCHAR",
                "latitude" to "VARCHAR",
                "longitude" to "VARCHAR",
                "longitude" to "VARCHAR",
                "ordemVisita" to "INTEGER",
                "horaInicio" to "VARCHAR",
                "horaFim" to "VARCHAR",
                "codJustificativa" to "INTEGER",
                "desJustificativa" to "VARCHAR",
                "distCheckin" to "VARCHAR",
                "distCheckout" to "VARCHAR",
                "flProduto" to "INTEGER",
                "flQuestionario" to "INTEGER",
                "flFotoExecucao" to "INTEGER",
                "flPontoExtra" to "INTEGER",
                "flMovel" to "INTEGER",
                "flDistanciaLoja" to "INTEGER",
                "flColeta" to "INTEGER")
    }

    /**
     * Name of the SQLite table these columns belong to.
     */
    override fun getTable(): String {
        return "TB_Roteiro"
    }
}
