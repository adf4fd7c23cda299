/*
 * Holds one product row that Gson reads from JSON, stores in the local TB_Produto table, and draws
 * as an entry in a tree list. getTable and getTableColuns describe the table. nivel chooses which
 * description the three text methods show. status chooses the colours in get_texto. get_texto also
 * changes the views the caller passes in, so those views must come in a fixed order.
 */
package br.com.jalvetec.pg_promotores.regras.model

import android.content.Context
import android.view.View
import android.widget.ImageView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import br.com.jalvetec.pg_promotores.util.CarregaImagemDaUrl

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Produto : Serializable, GenericTables {

    override fun getTable(): String = "TB_Produto"

    /**
     * The columns keep their insertion order because LinkedHashMap preserves it. Each key matches
     * the name of an annotated property. precoSugerido is stored as text.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        val colunm = LinkedHashMap<String, String>()
        colunm["codSubBu"] = "INTEGER"
        colunm["codEmpresa"] = "INTEGER"
        colunm["desEmpresa"] = "VARCHAR"
        colunm["codCategoria"] = "INTEGER"
        colunm["desCategoria"] = "VARCHAR"
        colunm["codMarca"] = "INTEGER"
        colunm["desMarca"] = "VARCHAR"
        colunm["codSku"] = "INTEGER"
        colunm["desSku"] = "VARCHAR"
        colunm["precoSugerido"] = "VARCHAR"
        colunm["flConcorrente"] = "INTEGER"
        colunm["urlProduto"] = "VARCHAR"
        return colunm
    }

    @TablesAnnotations
    @SerializedName("codSubBu")
    var codSubBu: Int? = null

    @TablesAnnotations
    @SerializedName("codEmpresa")
    var codEmpresa: Int? = null

    @TablesAnnotations
    @SerializedName("desEmpresa")
    var desEmpresa: String? = null

    @TablesAnnotations
    @SerializedName("codCategoria")
    var codCategoria: Int? = null

    @TablesAnnotations
    @SerializedName("desCategoria")
    var desCategoria: String? = null

    @TablesAnnotations
    @SerializedName("codMarca")
    var codMarca: Int? = null

    @TablesAnnotations
    @SerializedName("desMarca")
    var desMarca: String? = null

    @TablesAnnotations
    @SerializedName("codSku")
    var codSku: Int? = null

    @TablesAnnotations
    @SerializedName("desSku")
    var desSku: String? = null

    @TablesAnnotations
    @SerializedName("precoSugerido")
    var precoSugerido: String? = null

    @TablesAnnotations
    @SerializedName("flConcorrente")
    var flConcorrente: Int? = null

    @TablesAnnotations
    @SerializedName("urlProduto")
    var urlProduto: String? = null

    // Tree level: 0 = root, 1 = empresa, 2 = categoria, 3 = sku
    var nivel: Int? = null

    /**
     * Not a column. In get_texto, the values 0, 1 and 2 each select their own colour pair.
     */
    var status: Int? = null

    /**
     * Kept only in memory and in Java serialization, because it has no annotation and no column
     * entry.
     */
    var vinculo: Vinculo_Produto? = null

    var isSelected: Boolean = false

    /**
     * Any nivel outside 0..2, including null, falls to the else branch. A null description appears
     * as the text "null", because that is how String.format renders null.
     */
    fun get_title(context: Context): String {
        return when {
            this.nivel == 0 -> String.format("%s", context.resources.getString(R.string.produto_empresa))
            this.nivel == 1 -> String.format("%s", this.desEmpresa)
            this.nivel == 2 -> String.format("%s", this.desCategoria)
            else -> String.format("%s", this.desMarca)
        }
    }

    fun get_sub_title(context: Context): String {
        return when {
            // Level 0 has no subtitle, so it returns an empty string.
            this.nivel == 0 -> String.format("%s", "")
            this.nivel == 1 -> String.format("%s", context.resources.getString(R.string.produto_categoria))
            this.nivel == 2 -> String.format("%s", context.resources.getString(R.string.produto_marca))
            else -> {
                return String.format("%s", context.resources.getString(R.string.produto_sku))
            }
        }
    }

    /**
     * view[0] is the background to tint, view[1] must be an ImageView, and view[2] is shown when a
     * picture loads. For nivel 0..3, passing fewer than three views throws an out-of-bounds error.
     * The result is HTML markup.
     */
    fun get_texto(context: Context, vararg view: View): String {

        val texto = StringBuilder()

        // The text colour falls back to the green string for any status other than 0 or 1,
        // including null. The background below is set only for 0, 1 and 2 and is left unchanged
        // otherwise.
        val cor_alerta = when (this.status) {
            0 -> context!!.resources.getString(R.string.chamado_vermelho)
            1 -> context!!.resources.getString(R.string.chamado_amarelo)
            else -> context!!.resources.getString(R.string.chamado_verde)
        }

        when (this.status) {
            0 -> view[0].setBackgroundColor(context!!.resources.getColor(R.color.vermelho))
            1 -> view[0].setBackgroundColor(context!!.resources.getColor(R.color.amarelo))
            2 -> view[0].setBackgroundColor(context!!.resources.getColor(R.color.verde))
        }

        when {
            this.nivel == 0 -> {
                texto.append(String.format("<b><font color='$cor_alerta'>%s</font></b>", this.desEmpresa))
                view[2].visibility = View.GONE
            }
            this.nivel == 1 -> {
                texto.append(String.format("<b><font color='$cor_alerta'>%s</font></b>", this.desCategoria))
                view[2].visibility = View.GONE
            }
            this.nivel == 2 -> {
                texto.append(String.format("<b><font color='$cor_alerta'>%s</font></b>", this.desMarca))
                view[2].visibility = View.GONE
            }

            // Only this level shows the competitor tag and the image. For nivel outside 0..3,
            // nothing is appended and the result is "".
            this.nivel == 3 -> {

                texto.append(String.format("<b><font color='$cor_alerta'>%s</font></b>", this.desSku))
                if (this.flConcorrente == 1) {
                    texto.append(String.format("<br/><font color='red'><small>Concorrente</small></font>"))
                }
                // The URL needs more than five characters, so "a.png" is skipped. When it is
                // skipped, view[2] keeps its previous visibility.
                if (this.urlProduto != null && !this.urlProduto!!.isEmpty() && this.urlProduto!!.length > 5 ) {
                    val img = view[1] as ImageView
                    CarregaImagemDaUrl.carregaImagen_url_3(context, img, this.urlProduto!!)
                    view[2].visibility = View.VISIBLE
                }
            }
        }

        return texto.toString()
    }

}
