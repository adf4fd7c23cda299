/*
 * Joins the report API and the local SQLite database. getAjudaCusto forwards the call unchanged,
 * so network or parsing exceptions reach the caller. addAjudaCusto replaces the stored report rows
 * and reports success as a Boolean.
 */
package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.api

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.DadosJsonRetornoRelatorio
import br.com.jalvetec.pg_promotores.regras.model.RelatorioAjudaCustoNovo
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RelatorioAjudaCustoDAOHelper

class RelatorioAjudaCustoRepository(private val db: SQLiteDatabase, private val api: RelatorioAjudaCustoApi) {

     suspend fun getAjudaCusto(codPessoa: String?, codRota: String?): DadosJsonRetornoRelatorio {
        return api.getRelatorioAjudaCusto(codPessoa, codRota)
    }

    fun addAjudaCusto(mAjudaCusto: ArrayList<RelatorioAjudaCustoNovo>): Boolean {
        return try {
            val mRelatorioAjudaCustoDAOHelper = RelatorioAjudaCustoDAOHelper(db)
            // Deleting first leaves the table holding only the new list; any exception in either
            // step is caught and turned into false.
            mRelatorioAjudaCustoDAOHelper.deletar()
            mRelatorioAjudaCustoDAOHelper.inserirNew(mAjudaCusto)
            true
        } catch (e: Exception) {
            false
        }
    }

}
