/*
 * Describes one ColetaPontoExtra record. getTable names its table, and getTableColuns lists its
 * columns as an ordered map from column name to SQL type text. Each coded field and flag has a
 * matching column. The des* descriptions and listaFotos have no column here. get_string builds an
 * HTML summary whose label color comes from status and whose lines depend on the flExiste,
 * flRetorno and codJustificativa flags.
 */
package br.com.jalvetec.pg_promotores.regras.model

import android.content.Context

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedHashMap

class ColetaPontoExtra : Serializable, GenericTables {

    /**
     * Not annotated, but it is still the first column, declared as the autoincrement primary key.
     */
    var id: Int? = null
    @TablesAnnotations var codPesquisa: Int? = null
    @TablesAnnotations var codLoja: Int? = null
    @TablesAnnotations var flExiste: Int? = null
    @TablesAnnotations var codTipoPontoExtra: Int? = null
    /**
     * The des* text fields have no column in getTableColuns; in this class only get_string reads
     * them.
     */
    var desTipoPontoExtra: String? = null
    @TablesAnnotations var codEmpresa: Int? = null
    var desEmpresa: String? = null
    @TablesAnnotations var codCategoria: Int? = null
    var desCategoria: String? = null
    @TablesAnnotations var codMarca: Int? = null
    var desMarca: String? = null
    @TablesAnnotations var codJustificativa: Int? = null
    var desJustificativa: String? = null
    @TablesAnnotations var flRetorno: Int? = null
    /**
     * Gson reads and writes this list under the JSON key COLETA_PONTO_EXTRA_FOTOS; it has no
     * column of its own.
     */
    @SerializedName("COLETA_PONTO_EXTRA_FOTOS") var listaFotos: ArrayList<ColetaPontoExtraFotos>? = null
    @TablesAnnotations var chave: String? = null
    @TablesAnnotations var status: Int? = null

    override fun getTable(): String {
        return "TB_Coleta_Ponto_Extra"
    }

    /**
     * LinkedHashMap keeps insertion order, so columns come out in the order put here: flRetorno
     * comes before codJustificativa, unlike the field order.
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        val coluns = LinkedHashMap<String, String>()
        coluns.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT")
        coluns.put("codPesquisa", "INTEGER")
        coluns.put("codLoja", "INTEGER")
        coluns.put("flExiste", "INTEGER")
        coluns.put("codTipoPontoExtra", "INTEGER")
        coluns.put("codEmpresa", "INTEGER")
        coluns.put("codCategoria", "INTEGER")
        coluns.put("codMarca", "INTEGER")
        coluns.put("flRetorno", "INTEGER")
        coluns.put("codJustificativa", "INTEGER")
        coluns.put("chave", "VARCHAR")
        coluns.put("status", "INTEGER")
        return coluns
    }

    // HTML summary of the record, colored by status (0 = red, 1 = yellow, otherwise green)
    fun get_string(context: Context): String {
        var statusColor: String
        // A null status gets the same color as status 2.
        if (status == null || status == 2) {
            statusColor = context.resources.getString(R.string.chamado_verde)
        } else {
            statusColor = when (status) {
                0 -> context.resources.getString(R.string.chamado_vermelho)
                1 -> context.resources.getString(R.string.chamado_amarelo)
                else -> context.resources.getString(R.string.chamado_verde)
            }
        }

        val descricao = StringBuilder()

        // Both flags must equal exactly 0; a null flag fails the test, so a record with unset
        // flags still renders the full labeled block below.
        if(flExiste == 0 && flRetorno == 0){
            descricao.append(String.format("<small><b><font color='#FF0000'>%s</font></b></small>", "Não há informação de Ponto Extra"))
        }
        else{
            if (flRetorno == 1) {
                // Example: flRetorno = 1 and status = 1 gives a "(Retorno)" header in the yellow
                // color, followed by the four labeled lines.
                descricao.append(String.format("<small><b><font color='$statusColor'>(%s)</font></b></small><br/>", "Retorno"))
            }

            descricao.append(String.format("<small><b><font color='$statusColor'>Tipo Ponto Extra:</font> %s</b></small>", desTipoPontoExtra))
            descricao.append(String.format("<br/><small><b><font color='$statusColor'>Empresa:</font> %s</b></small>", desEmpresa))
            descricao.append(String.format("<br/><small><b><font color='$statusColor'>Categoria:</font> %s</b></small>", desCategoria))
            descricao.append(String.format("<br/><small><b><font color='$statusColor'>Marca:</font> %s</b></small>", desMarca))

            // A null status or codJustificativa counts as 0. Example: status 1, flRetorno 1,
            // flExiste 0, codJustificativa 3 adds this line; the same record with status 0 leaves
            // it out.
            if ((status ?: 0) > 0 && flRetorno == 1 && flExiste == 0 && (codJustificativa ?: 0) > 0) {
                descricao.append(String.format("<br/><small><b><font color='$statusColor'>Justificativa:</font> %s</b></small>", desJustificativa))
            }
        }

        return descricao.toString()
    }

}
