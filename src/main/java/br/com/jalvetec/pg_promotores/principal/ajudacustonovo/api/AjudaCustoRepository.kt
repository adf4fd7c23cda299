/*
 * Joins the remote ajuda custo calls with the local SQLite store. The two suspend methods pass
 * straight through to AjudaCustoApi, and addAjudaCusto writes a list into db through
 * AjudaCustoDAOHelper, reporting the outcome as a Boolean.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.api

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.AjudaCustoNovo
import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AjudaCustoDAOHelper

import okhttp3.RequestBody

class AjudaCustoRepository(
    private val db: SQLiteDatabase,
    private val api: AjudaCustoApi
) {
    suspend fun getAjudaCusto(
        codPessoa: String,
        codRota: String
    ): DadosJson {
        return api.getAjudaCusto(codPessoa, codRota)
    }

    suspend fun putDadosAjudaCusto(dados: RequestBody): DadosJson{
        return api.putDadosAjudaCusto(dados)
    }

    fun addAjudaCusto(mAjudaCusto: ArrayList<AjudaCustoNovo>): Boolean{
        // deletar runs before inserirNew on a single helper over db. An Exception from the
        // constructor or from either call is caught and returned as false instead of propagating.
        return try{
            AjudaCustoDAOHelper(db).apply {
                deletar()
                inserirNew(mAjudaCusto)
            }
            true
        }catch (e: Exception){
            false
        }
    }

}
