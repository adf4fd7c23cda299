/*
 * Keeps the general mobile messages in TB_Mobile_Mensagem. insert adds one Mobile_Mensagem at a
 * time. deletar empties the table. select returns every stored message in the order the query
 * yields them. All calls use the db and query helpers inherited from DAOHelper.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Mobile_Mensagem
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class MobileMensagemDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    // INSERE Mobile_Mensagem
    fun insert(mobile_Mensagem: Mobile_Mensagem) {
        db.insert(mobile_Mensagem.table, null, Tables.insert(mobile_Mensagem))
    }

    // DELETAR funçao que excute delete.
    fun deletar() {
        // The single-entry array makes the loop run exactly one DELETE with no WHERE.
        val tabela = arrayOf("TB_Mobile_Mensagem")
        for ( i in tabela.indices ) {
            val query = "DELETE FROM %s".format(tabela[i])
            executaNoQuery(query)
        }
    }

    // LEITURA da tabela Mobile_Mensagem CAMPOS * ------------------------
    fun select(): ArrayList<Mobile_Mensagem> {
        // No filter or ordering is applied, so the list reflects whatever order SQLite returns.
        val sql = "SELECT * FROM TB_Mobile_Mensagem "
        val cursor = executaQuery(sql)
        // The list is created before the query is checked. An empty table, or a null cursor,
        // yields an empty list, never null.
        val model = ArrayList<Mobile_Mensagem>()
        if ( cursor != null && cursor.moveToFirst() ) {
            do {
                val mensagem                 = Mobile_Mensagem()
                    mensagem.codMobileMensagem    = cursor.getInt   ( cursor.getColumnIndex("codMobileMensagem")  )
                    mensagem.tituloMobileMensagem = cursor.getString( cursor.getColumnIndex("tituloMobileMensagem")  )
                    mensagem.desMobileMensagem    = cursor.getString( cursor.getColumnIndex("desMobileMensagem")  )
                    mensagem.fotoMobileMensagem   = cursor.getString( cursor.getColumnIndex("fotoMobileMensagem")  )
                    mensagem.linkMobileMensagem   = cursor.getString( cursor.getColumnIndex("linkMobileMensagem")  )
                // A new Mobile_Mensagem is built for each row, so every row appears in the result.
                model.add(mensagem)
            } while (cursor.moveToNext())
        }
        if (cursor != null) { cursor.close() }
        return model
    }

}
