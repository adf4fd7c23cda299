/*
 * Maintains TB_CodeData, a table of lookup entries keyed by codigo, tipo and descricao. insert
 * adds entries, and deletar and deletarLoja each empty the whole table. select(tipo) returns one
 * tipo's entries sorted by descricao behind a "SELECIONE" entry with codigo 0.
 * selectMateriaisPontoExtra returns the PONTO_EXTRA_MATERIAL entries, each unselected. Both
 * readers close their cursors before returning.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.CodeData
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

import java.util.ArrayList

class CodeDataDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    fun insert(codedata: CodeData) {
        db.insert(codedata.table, null, Tables.insert(codedata))
    }

    fun deletar() {
        val sql = "DELETE FROM TB_CodeData"
        executaNoQuery(sql)
    }

    fun deletarLoja() {
        // With one table name the loop runs the same DELETE as deletar; each added name would be
        // emptied in turn. Names go in through String.format because a ? cannot bind a table name.
        val tabela = arrayOf("TB_CodeData")
        for (i in tabela.indices) {
            val sql = String.format("DELETE FROM %s ", tabela[i])
            executaNoQuery(sql)
        }
    }

    fun select(tipo: String): ArrayList<CodeData> {
        val cursor: Cursor?
        val sql = "SELECT * FROM TB_CodeData WHERE tipo IN (?) ORDER BY descricao ASC "
        cursor = executaQuery(sql, tipo)
        val list = ArrayList<CodeData>()
        // The prompt entry is added first, so index 0 is always "SELIONE"-style codigo 0 and the
        // list has size 1 when the tipo has no rows.
        list.add(selecione())
        if (cursor!!.moveToFirst()) {
            do {
                val codeData = CodeData()
                codeData.codigo = cursor.getInt(cursor.getColumnIndex("codigo"))
                codeData.tipo = cursor.getString(cursor.getColumnIndex("tipo"))
                codeData.descricao = cursor.getString(cursor.getColumnIndex("descricao"))
                list.add(codeData)
            } while (cursor.moveToNext())
        }

        cursor.close()
        return list
    }

    /**
     * Only codigo and descricao are set; tipo keeps CodeData's default.
     */
    fun selecione(): CodeData {
        val codeData = CodeData()
        codeData.codigo = 0
        codeData.descricao = "SELECIONE"
        return codeData
    }

    fun selectMateriaisPontoExtra(): ArrayList<CodeData> {
        val cursor: Cursor?
        val sql = "" +
                "   SELECT " +
                "                                                                                                    DISTINCT codigo, descricao, tipo " +
                "                                                  FROM TB_CodeData p " +
                "                                                                        WHERE p.tipo = 'PONTO_EXTRA_MATERIAL' " +
                "                                                                     ORDER BY p.descricao ASC " +
                "                               "

        // DISTINCT over codigo, descricao and tipo drops rows repeated in all three columns, and
        // the tipo filter is written into the SQL, so no value is bound.
        cursor = executaQuery(sql)
        val materiais = ArrayList<CodeData>()
        if (cursor!!.moveToFirst()) {
            do {
                val m = CodeData()
                m.codigo = cursor.getInt(cursor.getColumnIndex("codigo"))
                m.descricao = cursor.getString(cursor.getColumnIndex("descricao"))
                m.tipo = cursor.getString(cursor.getColumnIndex("tipo"))
                // Every material starts unchecked regardless of any earlier selection.
                m.isSelected = false
                materiais.add(m)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return materiais
    }
}
