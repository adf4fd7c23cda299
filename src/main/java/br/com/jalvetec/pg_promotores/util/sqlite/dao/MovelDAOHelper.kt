/*
 * Keeps the Movel catalogue in TB_Movel and serves it in two shapes. selectMarcas lists the
 * distinct brand pairs, with a "SELECIONE" entry placed first. selectMoveis then lists the items
 * of one chosen codMarca. selecione builds that leading entry with code 0, so a code of 0 can
 * stand for "nothing chosen yet".
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Movel
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class MovelDAOHelper (db: SQLiteDatabase) : DAOHelper(db) {

    /**
     * The table name comes from the model's table extension, and the column values come from
     * Tables.insert.
     */
    fun insert(model: Movel) { db.insert(model.table, null, Tables.insert(model)) }

    /**
     * Empties TB_Movel entirely. There is no WHERE clause.
     */
    fun deletar() { executaNoQuery("DELETE FROM TB_Movel") }

    fun selectMoveis(codMarca: Int): ArrayList<Movel> {
        val sql = "SELECT * FROM TB_Movel WHERE codMarca IN (?)"
        // With the placeholder entry's code 0, this finds nothing unless a stored row uses
        // codMarca 0, and the result is an empty list.
        val cursor = executaQuery(sql, codMarca)
        val model = ArrayList<Movel>()
        if ( cursor.moveToFirst() ) {
            do {
                val movel = Movel()
                movel.codMovel  = cursor.getInt(cursor.getColumnIndex("codMovel"))
                movel.desMovel  = cursor.getString(cursor.getColumnIndex("desMovel"))
                movel.codMarca  = cursor.getInt(cursor.getColumnIndex("codMarca"))
                movel.desMarca  = cursor.getString(cursor.getColumnIndex("desMarca"))
                movel.qtdFotoMin = cursor.getInt(cursor.getColumnIndex("qtdFotoMin"))
                movel.qtdFotoMax = cursor.getInt(cursor.getColumnIndex("qtdFotoMax"))
                movel.foto       = cursor.getString(cursor.getColumnIndex("foto"))
                model.add(movel)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return model
    }

    fun selectMarcas(): ArrayList<Movel> {
        // DISTINCT applies to the code and description pair together. One codMarca stored with two
        // spellings of desMarca therefore appears twice.
        val sql = "SELECT DISTINCT codMarca, desMarca FROM TB_Movel"
        val cursor = executaQuery(sql)
        val model = ArrayList<Movel>()
        // INSERI PRIMEIRO REGISTRO
        model.add(selecione())
        if ( cursor.moveToFirst() ) {
            do {
                val movel  = Movel()
                // Only the brand fields are filled. The other fields keep whatever defaults
                // Movel() gives them.
                movel.codMarca  = cursor.getInt(cursor.getColumnIndex("codMarca"))
                movel.desMarca  = cursor.getString(cursor.getColumnIndex("desMarca"))
                model.add(movel)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return model
    }

    /**
     * Every field is set explicitly: zero codes and counts, "SELECIONE" for both descriptions, and
     * an empty photo path.
     */
    fun selecione(): Movel {
        val movel = Movel()
        movel.codMovel  = 0
        movel.desMovel = "SELECIONE"
        movel.codMarca  = 0
        movel.desMarca  = "SELECIONE"
        movel.qtdFotoMin = 0
        movel.qtdFotoMax = 0
        movel.foto       = ""
        return movel
    }

}// FIM DA CLASSE ./////////////////////////////////////////////////////
