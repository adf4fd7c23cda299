/*
 * Keeps the photo-type catalogue in TB_Tipo_Foto. Rows are inserted one at a time and removed all
 * at once by deletar. select reads them back sorted by desTipoExecucao. The returned list always
 * starts with the SELECIONE placeholder from selecione, so stored rows begin at index 1.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.TipoFoto
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class TipoFotoDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    fun insert(tipofoto: TipoFoto) {
        val table = tipofoto.table
        db.insert(table, null, Tables.insert(tipofoto))
    }

    /**
     * Runs one unfiltered DELETE for each name in the array, which holds only TB_Tipo_Foto.
     */
    fun deletar() {
        val table = arrayOf("TB_Tipo_Foto")
        for (i in table.indices) {
            var sql = "DELETE FROM %s ".format(table[i])
            executaNoQuery(sql)
        }
    }

    fun select(): ArrayList<TipoFoto> {
        var sql = StringBuilder()
        sql.append("SELECT * FROM TB_Tipo_Foto ")
        sql.append("ORDER BY desTipoExecucao ASC ")

        val cursor = executaQuery(sql.toString())
        val lista = ArrayList<TipoFoto>()
        // The placeholder is added before any row is read, so the list always has at least one
        // entry, even when the table is empty.
        lista.add(selecione())

        if (cursor.moveToFirst()) {
            do {
                val fotos = TipoFoto()
                fotos.codTipoExecucao = cursor.getInt(cursor.getColumnIndex("codTipoExecucao"))
                fotos.desTipoExecucao = cursor.getString(cursor.getColumnIndex("desTipoExecucao"))
                fotos.qtdFotoMin = cursor.getInt(cursor.getColumnIndex("qtdFotoMin"))
                fotos.qtdFotoMax = cursor.getInt(cursor.getColumnIndex("qtdFotoMax"))
                fotos.codTipoFoto = cursor.getInt(cursor.getColumnIndex("codTipoFoto"))
                fotos.desTipoFoto = cursor.getString(cursor.getColumnIndex("desTipoFoto"))
                fotos.flObrigatorio = cursor.getInt(cursor.getColumnIndex("flObrigatorio"))
                lista.add(fotos)
            } while (cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    /**
     * Zero codes mark this entry as holding no real photo type. qtdFotoMin and qtdFotoMax are not
     * set here and keep whatever TipoFoto gives them by default.
     */
    fun selecione(): TipoFoto {
        var fotos = TipoFoto()
        fotos.codTipoExecucao = 0
        fotos.desTipoExecucao = "SELECIONE"
        fotos.codTipoFoto = 0
        fotos.desTipoFoto = "SELECIONE"
        fotos.flObrigatorio = 0
        return fotos
    }
}
