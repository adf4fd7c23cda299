package br.com.jalvetec.pg_promotores.util.sqlite

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase

/**
 * Base of every DAO: holds the open database and runs raw SQL with its values bound to the ?
 * placeholders in order, never concatenated into the text. Exceptions reach the caller.
 */
abstract class DAOHelper(protected val db: SQLiteDatabase) {

    /**
     * Each value is bound as its toString() text, a null as SQL NULL.
     */
    fun executaQuery(sql: String, vararg args: Any?): Cursor {
        return db.rawQueryWithFactory({ _, driver, editTable, query ->
            args.forEachIndexed { i, valor ->
                if (valor == null) query.bindNull(i + 1) else query.bindString(i + 1, valor.toString())
            }
            SQLiteCursor(driver, editTable, query)
        }, sql, null, null)
    }

    fun executaNoQuery(sql: String, vararg args: Any?) {
        if (args.isEmpty()) db.execSQL(sql) else db.execSQL(sql, args)
    }
}
