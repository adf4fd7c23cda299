/*
 * Manages key/value style rows in TB_Configuracao, identified by codConfiguracao and grouped by
 * tipo. valida reports whether a code exists so callers can choose between update and insert, and
 * select returns one row for a tipo.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Configuracao
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

/**
 * Class         DAO Helper Configuracao
 * Target        SQLite
 */

class ConfiguracaoDAOHelper @Throws(Exception::class) constructor(db: SQLiteDatabase) : DAOHelper(db) {

    //WRITE

    @Throws(Exception::class)
    fun insert(configuracao: Configuracao) {
        // The row id returned by insert is discarded, so a failed insert is not reported.
        db.insert(configuracao.table, null, Tables.insert(configuracao))
    }

    @Throws(Exception::class)
    fun deletar() {
        var SQL: String
        SQL = "DELETE FROM TB_Configuracao"
        executaNoQuery(SQL)
    }

    @Throws(Exception::class)
    fun update(codConfiguracao: Int, descricao: String) {
        var SQL: String
        // descricao and codConfiguracao are bound in placeholder order; an unknown code updates no
        // rows and raises no error.
        SQL = "UPDATE TB_Configuracao SET descricao = ? WHERE codConfiguracao IN (?) "
        executaNoQuery(SQL, descricao, codConfiguracao)
    }

    @Throws(Exception::class)
    fun valida(codConfiguracao: Int): Boolean {
        var SQL: String
        // Returns true when at least one row has this code, and the cursor is closed before
        // returning.
        SQL = "SELECT * FROM TB_Configuracao WHERE codConfiguracao IN (?) "
        val cursor = executaQuery(SQL, codConfiguracao)
        val boRetorno = cursor.count > 0
        cursor.close()
        return boRetorno
    }

    @Throws(Exception::class)
    fun deletarLoja() {

        //TABELAS (CONFIGURACAO)
        val tables = arrayOf(
                "TB_Configuracao"
        )

        // Like deletar, this clears every row in TB_Configuracao.
        for (t in tables.indices) {
            val sql = String.format("DELETE FROM %s ", tables[t])
            executaNoQuery(sql)
        }
    }


    //READ

    @Throws(Exception::class)
    fun select(tipo: String) : Configuracao? {
        var SQL: String
        var CUR: Cursor? = null
        // Matches rows by tipo, not by codConfiguracao.
        SQL = "SELECT * FROM TB_Configuracao WHERE tipo IN (?) "
        CUR = executaQuery(SQL, tipo)

        var configuracao: Configuracao? = null

        // If several rows share the tipo, the last one read is returned; null is returned when
        // none match.
        if (CUR != null && CUR.moveToFirst()) {
            do {
                configuracao = Configuracao()
                configuracao.codConfiguracao = CUR.getInt(CUR.getColumnIndex("codConfiguracao"))
                configuracao.tipo = CUR.getString(CUR.getColumnIndex("tipo"))
                configuracao.descricao = CUR.getString(CUR.getColumnIndex("descricao"))
            } while (CUR.moveToNext())
        }
        CUR?.close()
        return configuracao
    }
}
