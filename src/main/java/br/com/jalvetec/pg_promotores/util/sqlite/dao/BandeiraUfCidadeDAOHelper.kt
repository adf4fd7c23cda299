/*
 * Reads and clears rows of TB_Bandeira_Uf_Cidade, a table whose rows carry codUf, codCidade and
 * codBandeira, each with its description column. insert writes one model object through
 * Tables.insert, and deletarBandeiraCidadeUf empties the whole table. The three select methods
 * narrow step by step: selectUf lists the distinct uf pairs, selectCidade lists the cidades of one
 * codUf, and selectBandeira lists the bandeiras of one cidade within one uf. Each result list
 * starts with a placeholder of code 0 and text "SELECT", built by the matching selecione method,
 * ahead of the rows sorted by description.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.BandeiraUfCidade
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class BandeiraUfCidadeDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    fun insert(bandeiraUfCidade: BandeiraUfCidade) {
        val table = bandeiraUfCidade.table
        val contentValues = Tables.insert(bandeiraUfCidade)
        db.insert(table, null, contentValues)
    }

    fun deletarBandeiraCidadeUf() {
        val query = StringBuilder()
                .append("DELETE FROM TB_Bandeira_Uf_Cidade")
                .toString()

        executaNoQuery(query)
    }

    fun selectUf(): ArrayList<BandeiraUfCidade> {
        val query = StringBuilder()
                .append("SELECT DISTINCT codUf, desUf ")
                .append("FROM TB_Bandeira_Uf_Cidade ")
                .append(" order by desUf ")
                .toString()

        val cursor = executaQuery(query)
        val bandeiraUfCidade: ArrayList<BandeiraUfCidade> = ArrayList()
        // The placeholder goes in before any row is read, so index 0 always holds the code-0 entry
        // and an empty table still yields a list of size 1.
        bandeiraUfCidade.add(selecioneUf())

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val bandeira = BandeiraUfCidade()
                // Only codUf and desUf are filled here; the other fields keep the values
                // BandeiraUfCidade() starts with.
                bandeira.codUf = cursor.getInt(cursor.getColumnIndex("codUf"))
                bandeira.desUf = cursor.getString(cursor.getColumnIndex("desUf"))
                bandeiraUfCidade.add(bandeira)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return bandeiraUfCidade
    }

    fun selectCidade(codUf: Int): ArrayList<BandeiraUfCidade> {
        val query = StringBuilder()
                .append("SELECT DISTINCT codCidade, desCidade ")
                .append("FROM TB_Bandeira_Uf_Cidade ")
                .append("WHERE  codUf IN (?) ")
                .append("order by desCidade ")
                .toString()

        val cursor = executaQuery(query, codUf)
        val bandeiraUfCidade: ArrayList<BandeiraUfCidade> = ArrayList()
        bandeiraUfCidade.add(selecioneCidade())

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val bandeira = BandeiraUfCidade()
                bandeira.codCidade = cursor.getInt(cursor.getColumnIndex("codCidade"))
                bandeira.desCidade = cursor.getString(cursor.getColumnIndex("desCidade"))
                bandeiraUfCidade.add(bandeira)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return bandeiraUfCidade
    }

    fun selectBandeira(codCidade: Int, codUf: Int): ArrayList<BandeiraUfCidade> {
        val query = StringBuilder()
                .append("SELECT DISTINCT codBandeira, desBandeira ")
                .append("FROM TB_Bandeira_Uf_Cidade ")
                .append("WHERE codCidade = ? AND codUf = ? ")
                .append("order by desBandeira ")
                .toString()

        // The arguments follow the order of the ? marks, codCidade then codUf, so for codCidade 10
        // and codUf 3 only rows holding both values qualify.
        val cursor = executaQuery(query, codCidade, codUf)
        val bandeiraUfCidade: ArrayList<BandeiraUfCidade> = ArrayList()
        bandeiraUfCidade.add(selecioneBandeira())

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val bandeira = BandeiraUfCidade()
                bandeira.codBandeira = cursor.getInt(cursor.getColumnIndex("codBandeira"))
                bandeira.desBandeira = cursor.getString(cursor.getColumnIndex("desBandeira"))
                bandeiraUfCidade.add(bandeira)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return bandeiraUfCidade
    }

    /**
     * Code 0 marks the placeholder; selectUf puts it at index 0, so rows read from the table start
     * at index 1.
     */
    fun selecioneUf(): BandeiraUfCidade {
        val bandeira = BandeiraUfCidade()
        bandeira.codUf = 0
        bandeira.desUf = "SELECT"

        return bandeira
    }

    fun selecioneCidade(): BandeiraUfCidade {
        val bandeira = BandeiraUfCidade()
        bandeira.codCidade = 0
        bandeira.desCidade = "SELECT"

        return bandeira
    }

    fun selecioneBandeira(): BandeiraUfCidade {
        val bandeira = BandeiraUfCidade()
        bandeira.codBandeira = 0
        bandeira.desBandeira = "SELECT"

        return bandeira
    }
}
