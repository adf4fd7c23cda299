/*
 * Writes, deletes and looks up product collection rows in TB_Coleta_Produto, using the same
 * DAOHelper query helpers and Tables.insert content builder. Deletes either clear the whole table
 * or remove rows matched by empresa, categoria, marca and SKU, and select looks a row up by
 * pesquisa and SKU.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.ColetaProduto
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

/**
 * Class         DAO Helper Coleta Produto
 * Target        SQLite
 */

class ColetaProdutoDAOHelper @Throws(Exception::class) constructor(db: SQLiteDatabase) : DAOHelper(db) {

    //WRITE

    @Throws(Exception::class)
    fun insert(coletaproduto: ColetaProduto): Int {
        // Returns the new row id narrowed to Int, or -1 when SQLiteDatabase.insert fails.
        return db.insert(coletaproduto.table, null, Tables.insert(coletaproduto)).toInt()
    }

    @Throws(Exception::class)
    fun deletar() {

        //TABELAS (COLETA)
        val tables = arrayOf(
                "TB_Coleta_Produto"
        )

        // Deletes every row in TB_Coleta_Produto, across all pesquisas.
        for (t in tables.indices) {
            val sql = String.format("DELETE FROM %s", tables[t])
            executaNoQuery(sql)
        }
    }

    @Throws(Exception::class)
    fun deletar(codEmpresa: Int, codCategoria: Int, codMarca: Int, codSku: Int) {

        //TABELAS (COLETA)
        val tables = arrayOf(
                "TB_Coleta_Produto WHERE codEmpresa IN (?) AND codCategoria IN (?) AND codMarca  IN (?) AND codSku IN (?) "
        )

        // Binds the four codes in placeholder order; codPesquisa is not part of the filter, so
        // matching rows from every pesquisa are removed.
        for (t in tables.indices) {
            val sql = String.format("DELETE FROM %s", tables[t])
            executaNoQuery(sql, codEmpresa, codCategoria,codMarca,codSku)
        }
    }

    //READ

    @Throws(Exception::class)
    fun select(codPesquisa: Int, codSku: Int) : ColetaProduto? {

        // Each row read replaces the previous object, so with several matches the last row the
        // cursor yields is returned, and null is returned when none match.
        val SQL = "SELECT * FROM TB_Coleta_Produto WHERE codPesquisa IN (?) AND codSku IN (?)  "

        val rawQuery = executaQuery(SQL, codPesquisa, codSku)

        var coletaproduto: ColetaProduto? = null

        if (rawQuery.moveToFirst()) {
            do {
                coletaproduto = ColetaProduto()

                coletaproduto.id = rawQuery.getInt(rawQuery.getColumnIndex("id"))
                coletaproduto.codPesquisa = rawQuery.getInt(rawQuery.getColumnIndex("codPesquisa"))
                coletaproduto.codEmpresa = rawQuery.getInt(rawQuery.getColumnIndex("codEmpresa"))
                coletaproduto.codCategoria = rawQuery.getInt(rawQuery.getColumnIndex("codCategoria"))
                coletaproduto.codMarca = rawQuery.getInt(rawQuery.getColumnIndex("codMarca"))
                coletaproduto.codSku = rawQuery.getInt(rawQuery.getColumnIndex("codSku"))
                coletaproduto.flPresente = rawQuery.getInt(rawQuery.getColumnIndex("flPresente"))
                // preco is read as text, so whatever form was stored comes back unchanged.
                coletaproduto.preco = rawQuery.getString(rawQuery.getColumnIndex("preco"))
                coletaproduto.estoque = rawQuery.getInt(rawQuery.getColumnIndex("estoque"))
                coletaproduto.codMotivoRuptura = rawQuery.getInt(rawQuery.getColumnIndex("codMotivoRuptura"))
            } while (rawQuery.moveToNext())
        }

        rawQuery.close()

        return coletaproduto
    }
}
