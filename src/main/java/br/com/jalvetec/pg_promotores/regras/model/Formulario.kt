/*
 * Holds a form definition that serves two roles: a row description for the table named by
 * getTable, and the current form kept as one Gson JSON entry in SharedPreferences. iniciar or
 * iniciar_ok writes the whole object, nested lists included, under PREFS_FORMULARIO_DADOS, and
 * retornar reads it back. deslogar wipes that preferences file, so retornar returns null until
 * iniciar runs again. The navigation branches cast the Context to Activity, so they need an
 * Activity caller.
 */
package br.com.jalvetec.pg_promotores.regras.model

import android.app.Activity
import android.content.Context
import android.os.Bundle

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityListaFormulario
import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import br.com.jalvetec.pg_promotores.util.SendIntent

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Formulario: Serializable, GenericTables {
    /**
     * Name of the preferences file; every method here reads or clears only this file.
     */
    val PREFS_FORMULARIO = "prefs_formulario"
    /**
     * Single key that holds the whole serialized form, so only one current form exists at a time.
     */
    val PREFS_FORMULARIO_DADOS = "prefs_formulario_dados"

    /**
     * These three properties and the ones below without TablesAnnotations are absent from
     * getTableColuns, yet Gson still writes them into the stored JSON.
     */
    var status: Int? = null
    var flEnviado: Int? = null
    var idCabecalhoMultiplos: Int? = null


    @TablesAnnotations
    @SerializedName("codLoja")
    var codLoja: Int? = null
    @TablesAnnotations
    @SerializedName("codFormulario")
    var codFormulario: Int? = null
    @TablesAnnotations
    @SerializedName("desFormulario")
    var desFormulario: String? = null
    @TablesAnnotations
    @SerializedName("codTipoFormulario")
    var codTipoFormulario: Int? = null
    @TablesAnnotations
    @SerializedName("desTipoFormulario")
    var desTipoFormulario: String? = null
    @TablesAnnotations
    @SerializedName("flMultiplasRespostas")
    var flMultiplasRespostas: Int? = null
    @TablesAnnotations
    @SerializedName("flObrigatorio")
    var flObrigatorio: Int? = null

    /**
     * Nested questions travel only inside the JSON snapshot; the column map has no entry for them.
     */
    var perguntas: ArrayList<Formulario_Perguntas>? = null
    var formularioHierarquia: FormularioHierarquia? = null
    var formulariosku: FormularioSku? = null

    var contadorColeta: Int? = null


    /**
     * Both lists start empty rather than null, so callers can append without a null check.
     */
    var listFotos = arrayListOf<String>()
    var listFotosTemp = arrayListOf<String>()

    /**
     * The default "" makes Gson return null when nothing is stored, so a null result means no form
     * was started or deslogar ran.
     */
    fun retornar(context: Context): Formulario? {
        val settings = context.getSharedPreferences(PREFS_FORMULARIO, Context.MODE_PRIVATE)

        return Gson().fromJson(settings.getString(PREFS_FORMULARIO_DADOS, ""), Formulario::class.java)
    }

    /**
     * Parses the stored entry only to test whether one exists, clears the file if so, then queues
     * the new JSON; because both edits use apply in this order, the new value wins. With
     * direcionar set, it opens classeTo and passes classeFrom in the Bundle under "classfrom".
     */
    @Throws(Exception::class)
    fun iniciar(context: Context, formulario: Formulario, direcionar:Boolean, classeTo: Class<*>, classeFrom: Class<*>?){
        val settings = context.getSharedPreferences(PREFS_FORMULARIO, Context.MODE_PRIVATE)

        val dados = Gson().fromJson(settings.getString(PREFS_FORMULARIO_DADOS, ""), Formulario::class.java)

        if(dados != null){
            var editor = settings.edit()
            editor.clear().apply()
        }

        var editor = settings.edit()
        editor.putString(PREFS_FORMULARIO_DADOS, Gson().toJson(formulario))
        editor.apply()

        if(direcionar){
            val bundle = Bundle()
            bundle.putSerializable("classfrom", classeFrom)
            SendIntent.with().mClassFrom((context as Activity)).mClassTo(classeTo).mType(R.integer.slide_from_right).mBundle(bundle).go()
        }



    }


    /**
     * Stores the form the same way as iniciar but never navigates; it returns true whenever the
     * writes are queued, and any failure surfaces as an exception instead.
     */
    @Throws(Exception::class)
    fun iniciar_ok(context: Context, formulario: Formulario, send:Boolean, classe: Class<*>?): Boolean{
        val settings = context.getSharedPreferences(PREFS_FORMULARIO, Context.MODE_PRIVATE)

        val dados = Gson().fromJson(settings.getString(PREFS_FORMULARIO_DADOS, ""), Pesquisa::class.java)

        if(dados != null){
            var editor = settings.edit()
            editor.clear().apply()
        }

        var editor = settings.edit()
        editor.putString(PREFS_FORMULARIO_DADOS, Gson().toJson(formulario))
        editor.apply()

        return true
    }


    /**
     * Clearing removes every key in this file, not just the form entry; redirecionar then slides
     * back to ActivityListaFormulario.
     */
    @Throws(Exception::class)
    fun deslogar(context: Context, redirecionar: Boolean){
        val settings = context.getSharedPreferences(PREFS_FORMULARIO, Context.MODE_PRIVATE)
        var editor = settings.edit()
        editor.clear().apply()

        if(redirecionar){
            SendIntent.with().mClassFrom((context as Activity)).mClassTo(ActivityListaFormulario::class.java).mType(R.integer.slide_from_left).go()
        }
    }

    override fun getTable(): String {
        return "TB_Formulario"
    }

    /**
     * The LinkedHashMap keeps insertion order, so columns come out in exactly this order; names
     * match the seven TablesAnnotations properties.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        return linkedMapOf<String, String>().apply {
            put("codLoja", "INTEGER")
            put("codFormulario", "INTEGER")
            put("desFormulario", "VARCHAR")
            put("codTipoFormulario", "INTEGER")
            put("desTipoFormulario", "VARCHAR")
            put("flMultiplasRespostas", "INTEGER")
            put("flObrigatorio", "INTEGER")
        }
    }
}
