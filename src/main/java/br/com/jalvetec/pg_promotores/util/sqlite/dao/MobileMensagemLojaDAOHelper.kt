/*
 * Keeps store-specific messages in TB_Mobile_Mensagem_Loja. They are written as
 * Mobile_MensagemLoja models, one at a time or as a list through inserirNew. They are read back as
 * plain Mobile_Mensagem objects for one store code. deletar empties the table before a new batch
 * is loaded.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Mobile_Mensagem
import br.com.jalvetec.pg_promotores.regras.model.Mobile_MensagemLoja
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class MobileMensagemLojaDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    // INSERE Mobile_MensagemLoja
    fun insert(mobile_Mensagem: Mobile_MensagemLoja) {
        db.insert(mobile_Mensagem.table, null, Tables.insert(mobile_Mensagem))
    }

    // DELETAR funçao que excute delete.
    fun deletar() {
        // The single-entry array makes the loop issue one DELETE with no WHERE, removing the
        // messages of every store.
        val tabela = arrayOf("TB_Mobile_Mensagem_Loja")
        for ( i in tabela.indices ) {
            val query = "DELETE FROM %s".format(tabela[i])
            executaNoQuery(query)
        }
    }

    /**
     * Inserts the items one by one in list order through insert. An empty list does nothing. No
     * transaction is opened here, so rows inserted before a failure stay in the table.
     */
    fun inserirNew(lista: ArrayList<Mobile_MensagemLoja>) {
        for (i in lista) {
            insert(i)
        }
    }

    // LEITURA da tabela Mobile_Mensagem_Loja CAMPOS * WHERE codLoja -----
    fun select(codLoja: Int): ArrayList<Mobile_Mensagem> {
        // Only rows for the given store are returned.
        val sql = "SELECT * FROM TB_Mobile_Mensagem_Loja where codLoja = ? "
        val cursor = executaQuery(sql, codLoja)
        val model = ArrayList<Mobile_Mensagem>()
        // When no rows match, the list stays empty rather than null.
        if ( cursor.moveToFirst() ) {
            do {
                // The result type is Mobile_Mensagem, so only the five message columns are copied.
                // codLoja and any other column of this table are dropped.
                val mensagem                 = Mobile_Mensagem()
                    mensagem.codMobileMensagem    = cursor.getInt   ( cursor.getColumnIndex("codMobileMensagem")  )
                    mensagem.tituloMobileMensagem = cursor.getString( cursor.getColumnIndex("tituloMobileMensagem")  )
                    mensagem.desMobileMensagem    = cursor.getString( cursor.getColumnIndex("desMobileMensagem")  )
                    mensagem.fotoMobileMensagem   = cursor.getString( cursor.getColumnIndex("fotoMobileMensagem")  )
                    mensagem.linkMobileMensagem   = cursor.getString( cursor.getColumnIndex("linkMobileMensagem")  )
                model.add(mensagem)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return model
    }

}
