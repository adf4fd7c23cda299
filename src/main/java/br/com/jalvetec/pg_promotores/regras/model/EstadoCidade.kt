package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * JSON keys, property names and column names are identical here, so a rename must change all
 * three.
 */
class EstadoCidade : Serializable, GenericTables {
    @TablesAnnotations
    @field:SerializedName("codUf")
    var codUf: Int? = null

    @TablesAnnotations
    @field:SerializedName("desUf")
    var desUf: String? = null

    @TablesAnnotations
    @field:SerializedName("codCidade")
    var codCidade: Int? = null

    @TablesAnnotations
    @field:SerializedName("desCidade")
    var desCidade: String? = null

    @TablesAnnotations
    @field:SerializedName("codBandeira")
    var codBandeira: Int? = null

    @TablesAnnotations
    @field:SerializedName("desBandeira")
    var desBandeira: String? = null



    /**
     * Aqui é definido nome dos campos da tabela no banco de dados
     * MAP<nomeCampo, TipoCampo(typeColum)>
     * @return  MAP<nomeCampo, TipoCampo(typeColum)>
     */
    override fun getTableColuns(): LinkedHashMap<String, String> {
        // No "id" or primary key column is declared, unlike TB_Efetividade. SQLite then keeps its
        // implicit rowid, and identical rows can be stored side by side.
        val mMap = LinkedHashMap<String, String>()
        mMap["codUf"] = "INTEGER"
        mMap["desUf"] = "VARCHAR"
        mMap["codCidade"] = "INTEGER"
        mMap["desCidade"] = "VARCHAR"
        mMap["codBandeira"] = "INTEGER"
        mMap["desBandeira"] = "VARCHAR"
        return mMap
    }

    /**
     * Retorna o nome da tabela no BANCO DE DADOS
     * @return  TABELA_NAME
     */
    override fun getTable(): String {
        return "TB_Estado_Cidade"
    }

}
