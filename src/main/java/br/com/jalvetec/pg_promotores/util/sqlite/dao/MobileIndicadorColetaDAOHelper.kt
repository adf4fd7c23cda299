/*
 * Stores and queries the collection-indicator settings held in TB_Mobile_Indicador_Coleta. insert
 * and deletar keep the table in step with the model. select returns the row for a given flag.
 * valida_obrigatorio only answers whether that flag is marked mandatory.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.MobileIndicadorColeta
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class MobileIndicadorColetaDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    // INSERE MobileIndicadorColeta
    fun insert(indicador: MobileIndicadorColeta) {
        db.insert(indicador.table, null, Tables.insert(indicador))
    }

    // DELETAR funçao que excute delete.
    fun deletar() {
        // The array holds one table name, so the loop runs a single unconditional DELETE that
        // empties the table.
        val tabela = arrayOf("TB_Mobile_Indicador_Coleta")
        for ( i in tabela.indices ) {
            val query = "DELETE FROM %s ".format(tabela[i])
            executaNoQuery(query)
        }
    }

    fun select(tipo: String): MobileIndicadorColeta? {
        // The flag is matched exactly as given. Unlike valida_obrigatorio, this query does not
        // upper-case it.
        val sql = "SELECT * FROM TB_Mobile_Indicador_Coleta WHERE desMobileIndicadorColetaFlag IN (?) "
        val cursor = executaQuery(sql, tipo)
        var model: MobileIndicadorColeta? = null
        // If several rows share the flag, only the last one read is returned. The result is null
        // when there is no match.
        if ( cursor != null && cursor.moveToFirst() ) {
            do {
                model = MobileIndicadorColeta()
                model.codMobileIndicadorColeta = cursor.getInt(cursor.getColumnIndex("codMobileIndicadorColeta"))
                model.desMobileIndicadorColeta = cursor.getString(cursor.getColumnIndex("desMobileIndicadorColeta"))
                model.desMobileIndicadorColetaFlag = cursor.getString(cursor.getColumnIndex("desMobileIndicadorColetaFlag"))
                model.flObrigatorio = cursor.getInt(cursor.getColumnIndex("flObrigatorio"))
            } while (cursor.moveToNext())
        }
        if (cursor != null) { cursor.close() }
        return model
    }

    fun valida_obrigatorio(tipo: String): Boolean {
        // Counts only rows whose flObrigatorio is 1. A flag that exists with any other value gives
        // false.
        val sql = "SELECT * FROM TB_Mobile_Indicador_Coleta WHERE desMobileIndicadorColetaFlag IN (?) AND flObrigatorio = 1 "
        // The argument is upper-cased first, so "foto" is looked up as "FOTO". Stored flags must
        // therefore be upper case to match.
        val cursor = executaQuery(sql, tipo.toUpperCase())
        val obrigatorio = cursor.count > 0
        cursor.close()
        return obrigatorio
    }

}
