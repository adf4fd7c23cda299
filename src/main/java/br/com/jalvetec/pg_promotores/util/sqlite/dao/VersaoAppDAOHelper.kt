/*
 * Keeps the app version record in TB_Versao_App. update writes versao and descricao into every row
 * because it has no WHERE, and deletarVersao empties the table. select returns the last row read,
 * or null when the table is empty.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.VersaoApp
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class VersaoAppDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    fun insert(versaoApp: VersaoApp) {
        val values = Tables.insert(versaoApp)
        db.insert(versaoApp.table, null, values)
    }

    fun deletarVersao(){
        val tabelas : Array<String> = arrayOf("TB_Versao_App")
        for (i in tabelas.indices) {
            // Builds a DELETE with no WHERE for each name in tabelas, so every row of
            // TB_Versao_App is removed.
            val data = String.format(
                "DELETE FROM %s",
                tabelas[i]
            )
            executaNoQuery(data.toString())
        }
    }

    fun update(versaoApp: VersaoApp) {
        val sql = StringBuilder()
        sql
            .append("UPDATE TB_Versao_App SET ")
            .append("versao = ?, ")
            .append("descricao = ?")

        // Both !! throw if versao or descricao is null. On an empty table this update changes
        // nothing, so a first record has to come from insert.
        executaNoQuery(sql.toString(), versaoApp.versao!!, versaoApp.descricao!!)
    }

    fun select(): VersaoApp? {
        val sql = StringBuilder()
        sql
            .append("SELECT * ")
            .append("FROM TB_Versao_App ")

        val cursor = executaQuery(sql.toString())
        var obj: VersaoApp? = null

        if (cursor.moveToFirst()) {
            do {

                // Each pass replaces obj, so with two rows the second one is returned.
                obj = VersaoApp()
                obj.versao = cursor.getString(cursor.getColumnIndex("versao"))
                obj.descricao = cursor.getString(cursor.getColumnIndex("descricao"))

            } while (cursor.moveToNext())
        }

        cursor.close()

        return obj
    }

}
