/*
 * Holds a weekly visit schedule in TB_Calendario_Semana, where each row is one visit to a loja
 * tagged with codSemana and diaSemana. insert adds rows one at a time through Tables.insert, and
 * both deletar and deletarLoja empty the whole table. select(nivel) lists the distinct weeks,
 * select(nivel, codSemana) returns the full visit rows of one week, and select() only reports
 * whether any row exists. The nivel value is not read from the table; it is copied onto each
 * returned object.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.CalendarioSemana
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class CalendarioSemanaDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    fun insert(calensarioSemana: CalendarioSemana) {
        val table = calensarioSemana.table
        val contentValues = Tables.insert(calensarioSemana)
        db.insert(table, null, contentValues)
    }

    fun deletar() {
        for (table: String in arrayOf("TB_Calendario_Semana")) {
            val query = String.format("DELETE FROM %s", table)
            executaNoQuery(query)
        }
    }

    fun deletarLoja() {
        // Runs the same unconditional DELETE as deletar; the trailing space in the format string
        // does not change the statement.
        for (table: String in arrayOf("TB_Calendario_Semana")) {
            val query = String.format("DELETE FROM %s ", table)
            executaNoQuery(query)
        }
    }

    fun select(nivel: Int): ArrayList<CalendarioSemana> {
        // With no ORDER BY, the distinct codSemana/diaSemana pairs come back in whatever order
        // SQLite yields.
        val query = StringBuilder()
                .append("SELECT DISTINCT codSemana, diaSemana FROM TB_Calendario_Semana ")
                .toString()

        val cursor = executaQuery(query)
        val calendarioSemana: ArrayList<CalendarioSemana> = ArrayList()

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val calendario = CalendarioSemana()
                calendario.codSemana = cursor.getInt(cursor.getColumnIndex("codSemana"))
                calendario.diaSemana = cursor.getString(cursor.getColumnIndex("diaSemana"))
                // nivel is the caller's value and is the same on every entry, e.g. select(2)
                // returns weeks that all carry nivel 2.
                calendario.nivel = nivel
                calendarioSemana.add(calendario)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return calendarioSemana
    }

    fun select(nivel: Int, codSemana: Int): ArrayList<CalendarioSemana> {
        val query = StringBuilder()
                .append("SELECT * FROM TB_Calendario_Semana WHERE codSemana IN (?) ")
                .toString()

        // codSemana fills the ? in IN (?), so with codSemana 3 only visits of week 3 come back, in
        // no set order since the query has no ORDER BY.
        val cursor = executaQuery(query, codSemana)
        val calendarioSemana: ArrayList<CalendarioSemana> = ArrayList()

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val calendario = CalendarioSemana()
                calendario.dataVisita = cursor.getString(cursor.getColumnIndex("dataVisita"))
                calendario.desRede = cursor.getString(cursor.getColumnIndex("desRede"))
                calendario.nomLoja = cursor.getString(cursor.getColumnIndex("nomLoja"))
                calendario.endLoja = cursor.getString(cursor.getColumnIndex("endLoja"))
                calendario.numLoja = cursor.getString(cursor.getColumnIndex("numLoja"))
                calendario.desCidade = cursor.getString(cursor.getColumnIndex("desCidade"))
                calendario.ordemVisita = cursor.getInt(cursor.getColumnIndex("ordemVisita"))
                calendario.horaInicio = cursor.getString(cursor.getColumnIndex("horaInicio"))
                calendario.horaFim = cursor.getString(cursor.getColumnIndex("horaFim"))
                calendario.codSemana = cursor.getInt(cursor.getColumnIndex("codSemana"))
                calendario.diaSemana = cursor.getString(cursor.getColumnIndex("diaSemana"))
                calendario.nivel = nivel
                calendarioSemana.add(calendario)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return calendarioSemana
    }

    fun select(): Boolean {
        val query = StringBuilder().append("SELECT * FROM TB_Calendario_Semana ").toString()

        val cursor = executaQuery(query)
        // True as soon as the table holds at least one row; the cursor is closed before the result
        // is returned.
        val resultado = cursor.count > 0
        cursor.close()

        return resultado
    }
}
