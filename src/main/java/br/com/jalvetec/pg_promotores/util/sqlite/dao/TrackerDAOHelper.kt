/*
 * Saves location tracker records locally and returns the ones not yet marked as sent. select reads
 * rows whose flEnviado is 0. update sets flEnviado to 1 for one id, after which select no longer
 * returns that row.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Tracker
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class TrackerDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    /**
     * The target table comes from the table extension property on Tracker, and the column values
     * come from Tables.insert.
     */
    fun insert(tracker: Tracker) {
        val values = Tables.insert(tracker)
        db.insert(tracker.table, null, values)
    }

    fun update(tracker: Tracker){
        val sql = StringBuilder()
        sql
            .append("UPDATE TB_Tracker SET flEnviado = 1 ")
            .append("WHERE id IN (?) ")

        // IN (?) binds a single value, so only the row with this id changes. id!! throws if the
        // tracker has no id. Trackers built by select always have one, because getInt yields an
        // Int.
        executaNoQuery(sql.toString(), tracker.id!!)
    }

    fun select(): ArrayList<Tracker> {
        val sql = StringBuilder()
        sql
            .append("SELECT * ")
            .append("FROM TB_Tracker ")
            .append("WHERE flEnviado IN (0) ")

        val cursor = executaQuery(sql.toString())
        val array: ArrayList<Tracker> = arrayListOf<Tracker>()

        // On an empty result moveToFirst is false, and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                val obj: Tracker = Tracker()
                obj.id = cursor.getInt(cursor.getColumnIndex("id"))
                obj.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                obj.data = cursor.getString(cursor.getColumnIndex("data"))
                obj.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
                obj.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
                obj.bateria = cursor.getString(cursor.getColumnIndex("bateria"))
                array.add(obj)
            } while (cursor.moveToNext())
        }

        cursor.close()

        return array
    }

}
