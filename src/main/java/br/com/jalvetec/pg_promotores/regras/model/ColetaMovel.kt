/*
 * Records a codMovel and codMarca entry for a survey and store, maps it to its SQLite table, and
 * renders it as small HTML text. The photo list comes in under a Gson key and is not a column; its
 * rows carry idColetaMovel instead. desMovel and desMarca are used only for display and have no
 * column.
 */
package br.com.jalvetec.pg_promotores.regras.model

import android.content.Context

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ColetaMovel : Serializable, GenericTables {

    @TablesAnnotations
    var codPesquisa: Int? = null

    @TablesAnnotations
    var codLoja: Int? = null

    @TablesAnnotations
    var codMovel: Int? = null

    @TablesAnnotations
    var codMarca: Int? = null

    @TablesAnnotations
    var flExiste: Int? = null

    @TablesAnnotations
    var status: Int? = null

    var desMovel: String? = null
    var desMarca: String? = null

    @SerializedName("COLETA_MOVEL_FOTOS")
    var listaFotos:ArrayList<ColetaMovelFotos>?=null

    var id: Int? = null

    override fun getTableColuns(): LinkedHashMap<String, String> {
        val coluns: LinkedHashMap<String, String> = LinkedHashMap<String, String>()

        coluns!!.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT")
        coluns!!.put("codPesquisa", "INTEGER")
        coluns!!.put("codLoja", "INTEGER")
        coluns!!.put("flExiste", "INTEGER")
        coluns!!.put("codMovel", "INTEGER")
        coluns!!.put("codMarca", "INTEGER")
        coluns!!.put("status", "INTEGER")

        return coluns
    }

    /**
     * Picks a colour string resource from status. A status of 0 gives chamado_vermelho, 1 gives
     * chamado_amarelo, and any other value, null included, gives chamado_verde.
     */
    fun get_string(context: Context): String {

        var color: String = when (status) {
            0 -> context.resources.getString(R.string.chamado_vermelho)
            1 -> context.resources.getString(R.string.chamado_amarelo)
            else -> context.resources.getString(R.string.chamado_verde)
        }

        val builder = StringBuilder()

        // A null flExiste also passes this test, because null != 0 is true. Only an explicit 0
        // shows the fixed red no-information line.
        if (flExiste != 0) {
            // The colour text goes into the font attribute, and %s takes desMovel. A null name is
            // rendered as the word null by String.format.
            builder.append(String.format("<small><b><font color='" + color + "'>Móvel:</font> %s</b></small>", this.desMovel))
            builder.append(String.format("<br/><small><b><font color='" + color + "'>Marca:</font> %s</b></small>", this.desMarca))
        } else {
            builder.append(String.format("<small><b><font color='#FF0000'>%s</font></b></small>", "Não há informação de Móvel"))
        }

        return builder.toString()
    }

    override fun getTable(): String {
        return "TB_Coleta_Movel"
    }

}
