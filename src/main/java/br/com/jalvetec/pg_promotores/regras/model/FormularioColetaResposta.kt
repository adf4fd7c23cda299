/*
 * One answer row of a collected form, tied to a header through idCabecalho and to a question and
 * alternative by code. The table stores the text answer and a photo send flag.
 */
package br.com.jalvetec.pg_promotores.regras.model

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations

import java.io.Serializable

class FormularioColetaResposta: Serializable, GenericTables{
    var id: Int? = null
    @TablesAnnotations var idCabecalho: Int? = null
    @TablesAnnotations var codPergunta: Int? = null
    @TablesAnnotations var codAlternativa: Int? = null
    @TablesAnnotations var desResposta: String? = null
    @TablesAnnotations var flFotoEnviado: Int? = null

    /**
     * flFoto, foto and flChecked are not in the column map and stay in memory only.
     */
    var flFoto: Int? = null
    var foto: String? = null
    var flChecked: Int? = null

    override fun getTable(): String {
        return "TB_Formulario_Coleta_Respostas"
    }

    override fun getTableColuns(): LinkedHashMap<String, String> {
        return linkedMapOf<String, String>().apply {
            put("id", "INTEGER PRIMARY KEY AUTOINCREMENT")
            put("idCabecalho", "INTEGER")
            put("codPergunta", "INTEGER")
            put("codAlternativa", "INTEGER")
            put("desResposta", "VARCHAR")
            put("flFotoEnviado", "INTEGER")
        }
    }

}
