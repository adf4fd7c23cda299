/*
 * Collection menu item that also keeps the current menu position (parent id and level) as JSON in
 * a private SharedPreferences file. iniciar replaces the stored MenuColetaNivel, retornar reads it
 * back, and deslogar wipes the file.
 */
package br.com.jalvetec.pg_promotores.regras.model

import android.content.Context
import com.google.gson.Gson
import java.io.Serializable

class MenuColeta: Serializable {

    val PREFS_MENU_COLETA = "prefs_menu_coleta_roteiro"
    /**
     * This is the same string as the file name, so the JSON sits under a key equal to the
     * preferences name.
     */
    val PREFS_MENU_COLETA_DADOS = "prefs_menu_coleta_roteiro"

    var class_to:Class<*>? = null

    var idPai: Int?=0
    var id: Int?=0
    var indicador: String?=""
    var obrigatorio: Boolean?=false

    var width: Int?=0
    var height: Int?=0

    var img_normal: Int?=null
    var img_ok: Int?=null

    var cor_normal: Int?=0
    var cor_ok: Int?=0

    var coleta_ok: Boolean?=false

    var nivel: Int?=0

    fun retornar(context: Context): MenuColetaNivel? {
        val prefs = context.getSharedPreferences(PREFS_MENU_COLETA, Context.MODE_PRIVATE)
        val dados =  prefs.getString(PREFS_MENU_COLETA_DADOS, "")
        val gson = Gson()
        // Before any iniciar, or after deslogar, the stored string is empty and Gson returns null.
        return gson.fromJson(dados, MenuColetaNivel::class.java)
    }

    @Throws(Exception::class)
    fun iniciar(context: Context, idPai: Int, nivel:Int){

        val obj = MenuColetaNivel()
        obj.idPai = idPai
        obj.nivel = nivel

        val prefs = context.getSharedPreferences(PREFS_MENU_COLETA, Context.MODE_PRIVATE)
        val prefsDados =  prefs.getString(PREFS_MENU_COLETA_DADOS, "")

        val gson = Gson()
        val objRetorno: MenuColetaNivel? = gson.fromJson(prefsDados, MenuColetaNivel::class.java)

        // Clearing empties the whole file. The put below is applied after it, so the new JSON
        // remains.
        if(  objRetorno != null ){
            prefs.edit().clear().apply()
        }

        val editor = prefs.edit()
        val dados = gson.toJson(obj)
        editor.putString(PREFS_MENU_COLETA_DADOS, dados)
        editor.apply()

    }

    @Throws(Exception::class)
    fun deslogar(context: Context) {

        val prefs = context.getSharedPreferences(PREFS_MENU_COLETA, Context.MODE_PRIVATE)
        prefs.edit().clear().apply()

    }

}
