/*
 * Maintains the local list of justifications in TB_Justificativa: it inserts single rows, clears
 * the whole table, and reads rows back as Justificativa objects for selection lists. Both readers
 * put the fixed "SELECIONE" entry from selecione at position 0 ahead of the table rows, so their
 * lists are never empty.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Justificativa
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class JustificativaDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {
    fun insert(justificativa: Justificativa) {
        // The table name comes from the justificativa.table extension and the column values from
        // Tables.insert. The row id that insert returns is not used.
        db.insert(justificativa.table, null, Tables.insert(justificativa))
    }

    /**
     * Removes every row, with no filter.
     */
    fun deletar() {
        val sql = StringBuilder()
            .append("DELETE FROM TB_Justificativa")
            .toString()
        executaNoQuery(sql)
    }

    /**
     * Loops over a table list that holds only TB_Justificativa, so it has the same effect as
     * deletar; more table names can be added to the array.
     */
    fun deletarLoja() {
        val tables =
            arrayOf<String>("TB_Justificativa")
        for (table in tables) {
            val sql = String.format("DELETE FROM %1\$s ", table)
            executaNoQuery(sql)
        }
    }

    /**
     * Returns the placeholder followed by every stored justification in query order. With an empty
     * table the list holds only the placeholder.
     */
    fun select(): ArrayList<Justificativa> {
        val sql = StringBuilder()
            .append("SELECT * FROM TB_Justificativa ")
            .toString()
        val cursor = executaQuery(sql)
        val justificativas: ArrayList<Justificativa> = ArrayList<Justificativa>()
        justificativas.add(selecione())
        if (cursor.moveToFirst()) {
            do {
                val justificativa = Justificativa()
                justificativa.codJustificativa =
                    cursor.getInt(cursor.getColumnIndex("codJustificativa"))
                justificativa.desJustificativa =
                    cursor.getString(cursor.getColumnIndex("desJustificativa"))
                justificativa.flFoto = cursor.getInt(cursor.getColumnIndex("flFoto"))
                justificativas.add(justificativa)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return justificativas
    }

    /**
     * Same shape as select, but keeps only rows with flPesquisaPendente = 1.
     */
    fun select_pesquisa_pendente(): ArrayList<Justificativa> {
        val sql = StringBuilder()
            .append("SELECT * FROM TB_Justificativa WHERE flPesquisaPendente = 1 ")
            .toString()
        val cursor = executaQuery(sql)
        val justificativas: ArrayList<Justificativa> = ArrayList<Justificativa>()
        justificativas.add(selecione())
        if (cursor.moveToFirst()) {
            do {
                val justificativa = Justificativa()
                justificativa.codJustificativa =
                    cursor.getInt(cursor.getColumnIndex("codJustificativa"))
                justificativa.desJustificativa =
                    cursor.getString(cursor.getColumnIndex("desJustificativa"))
                justificativa.flFoto = cursor.getInt(cursor.getColumnIndex("flFoto"))
                justificativas.add(justificativa)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return justificativas
    }

    // Placeholder entry shown first in selection lists.
    private fun selecione(): Justificativa {
        val justificativa = Justificativa()
        justificativa.codJustificativa = 0
        justificativa.desJustificativa = "SELECIONE"
        justificativa.flFoto = 0
        return justificativa
    }
}
