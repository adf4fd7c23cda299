/*
 * Logged-in user model that both maps its fields to a table through GenericTables and keeps the
 * current session in the SharedPreferences file named by PREFS_LOGIN. iniciar stores a Login as
 * JSON under PREFS_LOGIN_DADOS, retornar reads that JSON back into a new object, and deslogar
 * wipes the file. Both iniciar and deslogar can switch screens, and when they do the context must
 * be an Activity.
 */
package br.com.jalvetec.pg_promotores.regras.model

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.ActivityLogin
import br.com.jalvetec.pg_promotores.principal.ActivityPrincipal
import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import br.com.jalvetec.pg_promotores.util.SendIntent

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

class Login: Serializable, GenericTables {

    @TablesAnnotations
    @SerializedName("codPessoa")
    var codPessoa   : Int? = null

    @TablesAnnotations
    @SerializedName("nomPessoa")
    var nomPessoa   : String? = null

    @TablesAnnotations
    @SerializedName("codRota")
    var codRota     : Int? = null

    @TablesAnnotations
    @SerializedName("desRota")
    var desRota     : String? = null

    @TablesAnnotations
    @SerializedName("codBU")
    var codBU       : Int? = null

    @TablesAnnotations
    @SerializedName("desBU")
    var desBU       : String? = null

    @TablesAnnotations
    @SerializedName("codSubBU")
    var codSubBU    : Int? = null

    @TablesAnnotations
    @SerializedName("desSubBU")
    var desSubBU    : String? = null

    @TablesAnnotations
    @SerializedName("codPerfil")
    var codPerfil   : Int? = null

    @TablesAnnotations
    @SerializedName("desPerfil")
    var desPerfil   : String? = null

    @TablesAnnotations
    @SerializedName("telefone")
    var telefone    : String? = null

    @TablesAnnotations
    @SerializedName("email")
    var email       : String? = null

    @TablesAnnotations
    @SerializedName("fotoPerfil")
    var fotoPerfil  : String? = null

    @TablesAnnotations
    @SerializedName("endereco")
    var endereco    : String? = null

    @TablesAnnotations
    @SerializedName("cidade")
    var cidade      : String? = null

    /**
     * The JSON keys are usuarioMobile and senhaMobile, but the property names usuario and senha
     * are the ones used as column keys.
     */
    @TablesAnnotations
    @SerializedName("usuarioMobile")
    var usuario    : String? = null

    @TablesAnnotations
    @SerializedName("senhaMobile")
    var senha      : String? = null

    @TablesAnnotations
    @SerializedName("nivel")
    var nivel      : Int? = null

    /**
     * These preference names are ordinary var fields, so each call uses the values on the instance
     * it runs on. Gson also writes unannotated fields by name by default, so the stored JSON
     * includes these fields and modificado.
     */
    var PREFS_LOGIN: String = "prefs_usuario"

    /**
     * modificado is not annotated and has no column entry.
     */
    var modificado: Int? = null

    var PREFS_LOGIN_DADOS = "prefs_usuario_dados"

    /**
     * Returns a new object built from the stored JSON, not this instance. When nothing is stored,
     * the empty default makes Gson return null, so callers must handle null.
     */
    fun retornar(context: Context) : Login? {

        val preferencias: SharedPreferences? = context.getSharedPreferences(PREFS_LOGIN, Activity.MODE_PRIVATE)

        val model        = preferencias?.getString(PREFS_LOGIN_DADOS, "")
        val gson         = Gson()

        return  gson.fromJson(model, Login::class.java)
    }

    @Throws(Exception::class)
    fun iniciar(context: Context, login: Login, direcionar: Boolean) {
        // Any earlier stored login is found by parsing the current entry. If one exists, the whole
        // file is cleared before the new JSON is written with a second editor.
        val preferencias: SharedPreferences = context.getSharedPreferences(PREFS_LOGIN, Activity.MODE_PRIVATE)

        val model        = preferencias.getString(PREFS_LOGIN_DADOS, "")
        val gson         = Gson()
        val loginSalvo   = gson.fromJson(model, Login::class.java)
        if (loginSalvo !=null) {
            // clear removes every key in this preferences file, not only PREFS_LOGIN_DADOS.
            preferencias.edit().clear().apply()
        }

        val editor = preferencias.edit()
        editor.putString(PREFS_LOGIN_DADOS, Gson().toJson(login))
        editor.apply()

        // When direcionar is true, the context is cast to Activity and passed to SendIntent
        // together with ActivityPrincipal and the slide_from_right resource id. Any other kind of
        // Context fails the cast, which is one reason for @Throws.
        if(direcionar){
            SendIntent.with()
                .mClassFrom((context as Activity))
                .mClassTo(ActivityPrincipal::class.java)
                .mType(R.integer.slide_from_right)
                .go()
        }
    }

    @Throws(Exception::class)
    fun deslogar(context: Context, redirecionar: Boolean) {

        val preferencias: SharedPreferences? = context.getSharedPreferences(PREFS_LOGIN, Activity.MODE_PRIVATE)
        preferencias?.edit()?.clear()?.apply()

        // When redirecionar is true, the context is cast to Activity and sent to ActivityLogin
        // with slide_from_left, the mirror of the transition used in iniciar.
        if(redirecionar){
            SendIntent.with()
                .mClassFrom((context as Activity))
                .mClassTo(ActivityLogin::class.java)
                .mType(R.integer.slide_from_left)
                .go()
        }
    }

    override fun getTable(): String {
        return "TB_Login"
    }

    /**
     * The column map lists all eighteen annotated fields in declaration order. The preference-name
     * fields and modificado are left out.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        val hashMapTables = LinkedHashMap<String, String>()
        hashMapTables["codPessoa"]  = "INTEGER"
        hashMapTables["nomPessoa"]  = "VARCHAR"
        hashMapTables["codRota"]    = "INTEGER"
        hashMapTables["desRota"]    = "VARCHAR"
        hashMapTables["codBU"]      = "INTEGER"
        hashMapTables["desBU"]      = "VARCHAR"
        hashMapTables["codSubBU"]   = "INTEGER"
        hashMapTables["desSubBU"]   = "VARCHAR"
        hashMapTables["codPerfil"]  = "INTEGER"
        hashMapTables["desPerfil"]  = "VARCHAR"
        hashMapTables["telefone"]   = "VARCHAR"
        hashMapTables["email"]      = "VARCHAR"
        hashMapTables["fotoPerfil"] = "VARCHAR"
        hashMapTables["endereco"]   = "VARCHAR"
        hashMapTables["cidade"]     = "VARCHAR"
        hashMapTables["usuario"]    = "VARCHAR"
        hashMapTables["senha"]      = "VARCHAR"
        hashMapTables["nivel"]      = "INTEGER"
        return hashMapTables
    }
}
