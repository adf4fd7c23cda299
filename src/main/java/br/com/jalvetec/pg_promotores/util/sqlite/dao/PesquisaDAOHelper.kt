/*
 * Reads and writes rows of TB_Pesquisa through the executaQuery and executaNoQuery helpers
 * inherited from DAOHelper, binding each value as a ? parameter instead of splicing it into the
 * SQL text. Rows are keyed two ways: by codRoteiro to delete, clear or set the justification and
 * to load a row, and by id for the occurrence flag, the stock fields and the form lookup. Every
 * query method closes its cursor before returning, and one query joins TB_Roteiro to report
 * whether any matching row exists.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

/**
 * Holds no state of its own; each call runs on the db handed to DAOHelper.
 */
class PesquisaDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    /**
     * Turns the model into column values via Tables.insert and stores them in the table named by
     * pesquisa.getTable(); SQLiteDatabase.insert returns the new row id as a Long, or -1 on
     * failure, and that value is narrowed to Int.
     */
    fun insert(pesquisa: Pesquisa): Int {
        return db
                .insert(pesquisa.getTable(), null, Tables.insert(pesquisa)).toInt()
    }

    fun deletar(codRoteiro: Int) {
        // IN (?) with one bound value acts as equality, so every row with that codRoteiro is
        // removed.
        val sql = "DELETE FROM " + "TB_Pesquisa" + " WHERE " + "codRoteiro" + " IN (?) "
        executaNoQuery(sql, codRoteiro)
    }

    /**
     * Resets the same four justification columns that update_justificativa writes, on every row
     * with the given codRoteiro.
     */
    fun update(codRoteiro: Int) {
        val sql = "UPDATE " + "TB_Pesquisa" + " SET " +
                "codJustificativa" + " = ?, " +
                "desJustificativa" + " = ?, " +
                "foto" + " = ?, " +
                "flFotoEnviada" + " = ? WHERE " +
                "codRoteiro" + " IN (?) "
        // Clears the justification: the same empty values the justification dialog's delete writes.
        executaNoQuery(sql, 0, "", "", 0, codRoteiro)
    }

    fun updateOcorrencia(codPesquisa: Int, statusOcorrencia: Int) {
        val sql = "UPDATE " + "TB_Pesquisa" + " SET " +
                "flTemOcorrencia" + " = ?  WHERE " +
                "id" + " IN (?) "
        // Arguments follow placeholder order: the status fills the SET clause first, then
        // codPesquisa is matched against id.
        executaNoQuery(sql, statusOcorrencia, codPesquisa)
    }

    fun update_justificativa(pesquisa: Pesquisa) {
        val sql = "UPDATE " + "TB_Pesquisa" + " SET " +
                "codJustificativa" + " = ?, " +
                "desJustificativa" + " = ?, " +
                "foto" + " = ?, " +
                "flFotoEnviada" + " = ? WHERE " +
                "codRoteiro" + " IN (?) "
        // Each !! throws NullPointerException before any SQL runs if that model field is null, so
        // the caller must set all five.
        executaNoQuery(sql,
                pesquisa.codJustificativa!!,
                pesquisa.desJustificativa!!,
                pesquisa.foto!!,
                pesquisa.flFotoEnviada!!,
                pesquisa.codRoteiro!!)
    }

    /**
     * Returns null when no row has this codRoteiro; if several do, each is mapped in turn and only
     * the last one read is returned.
     */
    fun select(codRoteiro: Int): Pesquisa? {
        val sql = "SELECT * FROM " + "TB_Pesquisa" + " WHERE " + "codRoteiro" + " IN (?) "

        val cursor = executaQuery(sql, codRoteiro)
        var roteiro: Pesquisa? = null
        if (cursor.moveToFirst()) {
            do {
                roteiro = Pesquisa()
                roteiro.id = cursor.getInt(cursor.getColumnIndex("id"))
                roteiro.codRoteiro = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                roteiro.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                roteiro.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                roteiro.codRota = cursor.getInt(cursor.getColumnIndex("codRota"))
                roteiro.codBu = cursor.getInt(cursor.getColumnIndex("codBu"))
                roteiro.codSubBu = cursor.getInt(cursor.getColumnIndex("codSubBu"))
                roteiro.data = cursor.getString(cursor.getColumnIndex("data"))
                roteiro.codJustificativa = cursor.getInt(cursor.getColumnIndex("codJustificativa"))
                roteiro.desJustificativa = cursor.getString(cursor.getColumnIndex("desJustificativa"))
                roteiro.foto = cursor.getString(cursor.getColumnIndex("foto"))
                roteiro.flFotoEnviada = cursor.getInt(cursor.getColumnIndex("flFotoEnviada"))
                roteiro.flPesquisaEnviada = cursor.getInt(cursor.getColumnIndex("flPesquisaEnviada"))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return roteiro
    }

    /**
     * Same column mapping as select, but matched on id instead of codRoteiro; null when no row has
     * that id, and the last row read wins if several match.
     */
    fun selectPesquisaFormularioPromotor(codPesquisa: Int): Pesquisa? {
        val sql = "SELECT * FROM " + "TB_Pesquisa" + " WHERE " + "id" + " IN (?) "
        val cursor = executaQuery(sql, codPesquisa)
        var pesquisa: Pesquisa? = null
        if (cursor.moveToFirst()) {
            do {
                pesquisa = Pesquisa()
                pesquisa.id = cursor.getInt(cursor.getColumnIndex("id"))
                pesquisa.codRoteiro = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                pesquisa.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                pesquisa.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                pesquisa.codRota = cursor.getInt(cursor.getColumnIndex("codRota"))
                pesquisa.codBu = cursor.getInt(cursor.getColumnIndex("codBu"))
                pesquisa.codSubBu = cursor.getInt(cursor.getColumnIndex("codSubBu"))
                pesquisa.data = cursor.getString(cursor.getColumnIndex("data"))
                pesquisa.codJustificativa = cursor.getInt(cursor.getColumnIndex("codJustificativa"))
                pesquisa.desJustificativa = cursor.getString(cursor.getColumnIndex("desJustificativa"))
                pesquisa.foto = cursor.getString(cursor.getColumnIndex("foto"))
                pesquisa.flFotoEnviada = cursor.getInt(cursor.getColumnIndex("flFotoEnviada"))
                pesquisa.flPesquisaEnviada = cursor.getInt(cursor.getColumnIndex("flPesquisaEnviada"))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return pesquisa
    }

    /**
     * True when at least one TB_Pesquisa row, joined to a TB_Roteiro row with flColeta = 1, has a
     * dataVisita that differs from the bound date rewritten by strftime as day/month/year.
     */
    fun select_pendentes_envio(): Boolean {
        val sql = "SELECT                                                                      " +
                "p.*                                                                 " +
                "FROM TB_Pesquisa p                                                      " +
                "INNER JOIN TB_Roteiro r ON r.codRoteiro = p.codRoteiro                  " +
                "WHERE                                                                       " +
                "dataVisita <> strftime('%d/%m/%Y', ?) AND r.flColeta IN (1)   "

        // The bound string comes from FormataData in its SQLData pattern, which strftime must
        // parse; if it cannot, strftime yields NULL, the <> test is never true and the method
        // returns false.
        val cursor = executaQuery(sql, FormataData.retornaDataFormat(FormataData.SQLData))

        var existe = true
        if (cursor.getCount() <= 0)
            existe = false
        cursor.close()
        return existe
    }

    /**
     * Writes flColetarEstoque and codMotivoEstoque together on the row with this id.
     */
    fun updateEstoque(codPesquisa: Int, coletado: Int, codaMotivoEstoque: Int) {
        val sql = ("UPDATE " + "TB_Pesquisa"
                + " SET flColetarEstoque = ?, codMotivoEstoque = ? WHERE id IN (?) ")
        executaNoQuery(sql, coletado, codaMotivoEstoque, codPesquisa)
    }

    /**
     * Returns 0 both when the row's codMotivoEstoque is NULL, through ifnull, and when no row has
     * that id.
     */
    fun selectMotivo(codPesquisa: Int): Int {
        val sql = "SELECT                                                                " +
                "ifnull(codMotivoEstoque,0) as codMotivoEstoque              " +
                "FROM TB_Pesquisa p                                               " +
                "WHERE                                                                " +
                "id = ?                                                       "

        val cursor = executaQuery(sql, codPesquisa)
        var codMotivoEstoque = 0
        if (cursor.moveToFirst()) codMotivoEstoque = cursor.getInt(cursor.getColumnIndex("codMotivoEstoque"))
        cursor.close()
        return codMotivoEstoque
    }
}
