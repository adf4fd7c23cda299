/*
 * Keeps extra-point types in TB_Tipo_Ponto_Extra. insert adds a row using the model's table and
 * the values from Tables.insert, and deletar empties the whole table. select returns the stored
 * rows after a leading SELECIONE placeholder with code 0, so stored rows begin at index 1.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.TipoPontoExtra
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class TipoPontoExtraDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    fun insert(model: TipoPontoExtra) {
        val table = model.table
        db.insert(table, null, Tables.insert(model))
    }

    fun deletar() {
        var sql = StringBuilder()
        sql.append("DELETE FROM TB_Tipo_Ponto_Extra")
        executaNoQuery(sql.toString())
    }

    /**
     * No ORDER BY is given, so rows follow SQLite's natural order. Index 0 of the result is always
     * the placeholder, even when the table is empty.
     */
    fun select(): ArrayList<TipoPontoExtra> {
        var sql = StringBuilder()
        sql.append("SELECT * FROM TB_Tipo_Ponto_Extra ")

        val cursor = executaQuery(sql.toString())
        val lista = ArrayList<TipoPontoExtra>()
        lista.add(selecione())

        if (cursor.moveToFirst()) {
            do {
                val extra = TipoPontoExtra()
                extra.codTipoPontoExtra = cursor.getInt(cursor.getColumnIndex("codTipoPontoExtra"))
                extra.desTipoPontoExtra = cursor.getString(cursor.getColumnIndex("desTipoPontoExtra"))
                extra.minimo = cursor.getInt(cursor.getColumnIndex("minimo"))
                extra.maximo = cursor.getInt(cursor.getColumnIndex("maximo"))
                lista.add(extra)
            } while (cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    /**
     * Zero values for the code, minimo and maximo mark the placeholder as holding no real type.
     */
    private fun selecione(): TipoPontoExtra {
        var extra = TipoPontoExtra()
        extra.codTipoPontoExtra = 0
        extra.desTipoPontoExtra = "SELECIONE"
        extra.minimo = 0
        extra.maximo = 0
        return extra
    }
}
