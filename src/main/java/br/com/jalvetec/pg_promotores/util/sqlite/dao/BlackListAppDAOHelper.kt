/*
 * Keeps the TB_BlackList_App table, where each row pairs a nome with a packages string: insert
 * adds one BlackListApp through Tables.insert, deletar removes all rows, and select returns every
 * row as a list in the order the query yields them.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.BlackListApp
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class BlackListAppDAOHelper (db: SQLiteDatabase): DAOHelper(db) {

    fun insert(blackListApp: BlackListApp){
        val table = blackListApp.table
        val contentValues = Tables.insert(blackListApp)
        db.insert(table, null, contentValues)
    }

    fun deletar() {
        val query = StringBuilder()
                .append("DELETE FROM TB_BlackList_App")
                .toString()

        executaNoQuery(query)
    }

    fun select(): ArrayList<BlackListApp> {
        val query = StringBuilder()
                .append("SELECT * FROM TB_BlackList_App")
                .toString()

        val cursor = executaQuery(query)
        val blackLists: ArrayList<BlackListApp> = ArrayList()

        // Only nome and packages are copied from each row; an empty table or a null cursor leaves
        // the list empty.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val blackListApp = BlackListApp()
                blackListApp.nome = cursor.getString(cursor.getColumnIndex("nome"))
                blackListApp.packages = cursor.getString(cursor.getColumnIndex("packages"))
                blackLists.add(blackListApp)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return blackLists
    }



}
