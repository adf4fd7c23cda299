/*
 * Stores and reads in-store "ponto extra" collection records in TB_Coleta_Ponto_Extra and their
 * photos in TB_Coleta_Ponto_Extra_Fotos, running SQL through executaQuery and executaNoQuery from
 * DAOHelper. Records are usually inserted with codPesquisa 0 and later linked to a pesquisa by
 * update, once validaPeRetornoSemIdPesquisa shows that unlinked rows exist for the store. Deletes
 * always remove the photo rows before their parent record. select joins lookup tables for display
 * labels, attaches each record's photos and rewrites status, while the valida methods only count
 * or inspect rows for a codPesquisa.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtra
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtraFotos
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

/**
 * Class         DAO Helper ColetaPontoExtra
 * Target        SQLite
 */

class ColetaPontoExtraDAOHelper @Throws(Exception::class) constructor(db: SQLiteDatabase) : DAOHelper(db) {

    //WRITE

    @Throws(Exception::class)
    fun insert(coleta: ColetaPontoExtra): Int {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and toInt narrows that
        // Long; the content values come from Tables.insert and the table name from the model's
        // table extension.
        return db.insert(coleta.table, null, Tables.insert(coleta)).toInt()
    }

    @Throws(Exception::class)
    fun insert(fotos: ColetaPontoExtraFotos) : Unit {
        // The returned row id is discarded, so a -1 failure from insert never reaches the caller.
        db.insert(fotos.table, null, Tables.insert(fotos))
    }

    @Throws(Exception::class)
    fun deletar(id: Int) {

        //TABELAS (COLETA)
        val tables = arrayOf(
                "TB_Coleta_Ponto_Extra_Fotos WHERE idColetaPontoExtra IN (?) ",
                "TB_Coleta_Ponto_Extra WHERE id IN (?) "
        )

        // Runs one DELETE for each entry, photos first and then the record, binding the same id to
        // each single placeholder.
        for (t in tables.indices) {
            val sql = String.format("DELETE FROM %s", tables[t])
            executaNoQuery(sql, id)
        }
    }

    @Throws(Exception::class)
    fun deletarTudoLoja(lojas: String) {

        //TABELAS (COLETA)
        val tables = arrayOf(
                "TB_Coleta_Ponto_Extra_Fotos WHERE idColetaPontoExtra IN (SELECT DISTINCT id FROM TB_Coleta_Ponto_Extra WHERE codLoja IN (" + lojas + ")) ",
                "TB_Coleta_Ponto_Extra WHERE codLoja IN (" + lojas + ") "
        )

        // lojas is spliced into both IN lists as text, so it must already be a comma-separated
        // list such as "10,12". The photo delete has to run first because its subquery finds the
        // records by codLoja and would match nothing once they were deleted.
        for (t in tables.indices) {
            val sql = String.format("DELETE FROM %s", tables[t])
            executaNoQuery(sql)
        }
    }

    @Throws(Exception::class)
    fun deletarFotoRetorno(id: Int) {

        //TABELAS (COLETA)
        val tables = arrayOf(
                "TB_Coleta_Ponto_Extra_Fotos WHERE idColetaPontoExtra IN (?) AND flRetorno IN (0) "
        )

        // Only photos with flRetorno 0 are removed; photos flagged with flRetorno 1 stay attached
        // to the record.
        for (t in tables.indices) {
            val sql = String.format("DELETE FROM %s", tables[t])
            executaNoQuery(sql, id)
        }
    }

    fun validaPeRetornoExiste(chave: String) : Boolean {

        // Returns true when at least one record carries this chave; the local cursor named db
        // hides the class's db field inside this method.
        var SQL = "SELECT * FROM TB_Coleta_Ponto_Extra WHERE chave IN (?) "
        val db = executaQuery(SQL, chave)

        val boRetorno : Boolean = db.count > 0

        db.close()

        return boRetorno
    }

    fun validaPeRetornoSemIdPesquisa(codLoja: Int) : Boolean {

        // codPesquisa 0 marks records not yet linked to a pesquisa, which are the same rows that
        // update later relinks.
        var SQL = "SELECT * FROM TB_Coleta_Ponto_Extra WHERE codLoja IN (?) AND codPesquisa IN (0) "
        val db = executaQuery(SQL, codLoja)

        val boRetorno : Boolean = db.count > 0

        db.close()

        return boRetorno
    }

    @Throws(Exception::class)
    fun update(codLoja: Int, codPesquisa: Int){
        // The arguments are bound as codPesquisa and then codLoja to match the placeholder order.
        // Because only rows still at 0 change, a second call leaves already linked rows alone.
        var SQL = "UPDATE TB_Coleta_Ponto_Extra SET codPesquisa = ? WHERE codLoja IN (?) AND codPesquisa IN (0) "
        executaNoQuery(SQL, codPesquisa, codLoja)
    }

    fun updateRetorno(coletapontoextra: ColetaPontoExtra) {
        val sql = StringBuilder()

        sql.append("TB_Coleta_Ponto_Extra")

        val values = ContentValues()
        values.put("flExiste", coletapontoextra.flExiste)
        values.put("codJustificativa", coletapontoextra.codJustificativa)
        values.put("status", coletapontoextra.status)

        // Only flExiste, codJustificativa and status are written, matched by id; a null id throws
        // on !!, and the affected-row count is ignored.
        db.update(sql.toString(), values, "id = ?", arrayOf(coletapontoextra.id!!.toString()))

    }

    //READ

    @Throws(Exception::class)
    fun select(codPesquisa: Int): ArrayList<ColetaPontoExtra> {

        val sql = StringBuilder()

        // The LEFT JOINs keep every record even when a lookup row is missing, and IFNULL turns the
        // missing labels into empty strings; justifications only match TB_CodeData rows whose tipo
        // is JUSTIFICATIVA_PONTO_EXTRA.
        sql.append("SELECT                                                                                                             ")
        sql.append("    cpe.*                                                                                                     ,")
        sql.append("    IFNULL(tpe.desTipoPontoExtra, '') AS desTipoPontoExtra                                                    ,")
        sql.append("    IFNULL(p.desEmpresa, '') AS desEmpresa                                                                    ,")
        sql.append("    IFNULL(p.desCategoria, '') AS desCategoria                                                                ,")
        sql.append("    IFNULL(p.desMarca, '') AS desMarca                                                                        ,")
        sql.append("    IFNULL(cd.descricao, '') AS desJustificativa                                                     ")
        sql.append(" FROM TB_Coleta_Ponto_Extra cpe                                                                               ")
        sql.append("                                                                                                              ")
        sql.append("    LEFT JOIN TB_Tipo_Ponto_Extra tpe ON tpe.codTipoPontoExtra = cpe.codTipoPontoExtra                        ")
        sql.append("    LEFT JOIN TB_Produto p ON p.codEmpresa = cpe.codEmpresa AND p.codCategoria = cpe.codCategoria AND p.codMarca = cpe.codMarca")
        sql.append("    LEFT JOIN TB_CodeData cd ON cd.codigo = cpe.codJustificativa AND cd.tipo = 'JUSTIFICATIVA_PONTO_EXTRA'   ")
        sql.append(" WHERE cpe.codPesquisa IN (?)                                                                                  ")

        var cursor = executaQuery(sql.toString(),codPesquisa)

        val coletas = ArrayList<ColetaPontoExtra>()

        if (cursor.moveToFirst()) {
            do {
                val coletapontoextra = ColetaPontoExtra()

                // Cursor.getInt reads a NULL column as 0, so absent codes come back as 0 rather
                // than null.
                coletapontoextra.id = cursor.getInt(cursor.getColumnIndex("id"))
                coletapontoextra.codPesquisa = cursor.getInt(cursor.getColumnIndex("codPesquisa"))
                coletapontoextra.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                coletapontoextra.flExiste = cursor.getInt(cursor.getColumnIndex("flExiste"))
                coletapontoextra.codTipoPontoExtra = cursor.getInt(cursor.getColumnIndex("codTipoPontoExtra"))
                coletapontoextra.codEmpresa = cursor.getInt(cursor.getColumnIndex("codEmpresa"))
                coletapontoextra.codCategoria = cursor.getInt(cursor.getColumnIndex("codCategoria"))
                coletapontoextra.codMarca = cursor.getInt(cursor.getColumnIndex("codMarca"))
                coletapontoextra.flRetorno = cursor.getInt(cursor.getColumnIndex("flRetorno"))
                coletapontoextra.codJustificativa = cursor.getInt(cursor.getColumnIndex("codJustificativa"))
                coletapontoextra.status = cursor.getInt(cursor.getColumnIndex("status"))
                coletapontoextra.chave = cursor.getString(cursor.getColumnIndex("chave"))

                //RETORNO
                if (coletapontoextra.flRetorno != null && coletapontoextra.flRetorno == 1 && coletapontoextra.status == 0){
                    // The stored status is replaced. It becomes 1 only when flRetorno is 1 and
                    // status is 0, and 2 otherwise. For example, flRetorno 1 with status 1 becomes
                    // 2, and flRetorno 0 becomes 2. Passing the object to updateRetorno therefore
                    // saves this remapped value.
                    coletapontoextra.status = 1
                }
                else{
                    coletapontoextra.status = 2
                }

                // Issues one extra query per record while the outer cursor is still open.
                coletapontoextra.listaFotos = selectFotosPontoExtra(coletapontoextra.id !!)

                //Label
                coletapontoextra.desTipoPontoExtra       = cursor.getString(cursor.getColumnIndex("desTipoPontoExtra"))
                coletapontoextra.desEmpresa       = cursor.getString(cursor.getColumnIndex("desEmpresa"))
                coletapontoextra.desCategoria       = cursor.getString(cursor.getColumnIndex("desCategoria"))
                coletapontoextra.desMarca       = cursor.getString(cursor.getColumnIndex("desMarca"))
                coletapontoextra.desJustificativa    = cursor.getString(cursor.getColumnIndex("desJustificativa"))

                coletas.add(coletapontoextra)
            } while (cursor.moveToNext())
        }

        cursor.close()

        return coletas
    }

    /**
     * Loads every photo row for one record, keeping flRetorno and flEnviado so callers can
     * separate photo kinds and upload state.
     */
    private fun selectFotosPontoExtra(idColetaPontoExtra: Int): ArrayList<ColetaPontoExtraFotos> {

        val sql = StringBuilder()

        sql.append("SELECT                                                                                                 ")
        sql.append("    DISTINCT cpef.*                                                                          ")
        sql.append(" FROM TB_Coleta_Ponto_Extra_Fotos cpef                                                           ")
        sql.append(" WHERE cpef.idColetaPontoExtra IN (?)                                                            ")

        var cursor = executaQuery(sql.toString(),idColetaPontoExtra)

        val coletasPE = ArrayList<ColetaPontoExtraFotos>()

        if (cursor.moveToFirst()) {
            do {
                val coletapontoextrafotos = ColetaPontoExtraFotos()

                coletapontoextrafotos.id = cursor.getInt(cursor.getColumnIndex("id"))
                coletapontoextrafotos.idColetaPontoExtra = cursor.getInt(cursor.getColumnIndex("idColetaPontoExtra"))
                coletapontoextrafotos.foto = cursor.getString(cursor.getColumnIndex("foto"))
                coletapontoextrafotos.flRetorno = cursor.getInt(cursor.getColumnIndex("flRetorno"))
                coletapontoextrafotos.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))


                coletasPE.add(coletapontoextrafotos)
            } while (cursor.moveToNext())
        }

        cursor.close()

        return coletasPE
    }

    //Existe Coleta de Ponto Extra e todas estão com status 1
    fun valida(codPesquisa: Int) : Boolean {

        // Reads the raw stored status, not the remapped value produced by select.
        var SQL = " SELECT * FROM TB_Coleta_Ponto_Extra WHERE codPesquisa IN (?) "

        val db = executaQuery(SQL, codPesquisa)

        val pontosExtras = ArrayList<ColetaPontoExtra>()

        var status : Boolean = false

        if (db.moveToFirst()) {
            do {
                val pontoExtra = ColetaPontoExtra()

                pontoExtra.id = db.getInt(db.getColumnIndex("id"))
                pontoExtra.codPesquisa = db.getInt(db.getColumnIndex("codPesquisa"))
                pontoExtra.codLoja = db.getInt(db.getColumnIndex("codLoja"))
                pontoExtra.status = db.getInt(db.getColumnIndex("status"))

                pontosExtras.add(pontoExtra)
            } while (db.moveToNext())
        }

        db.close()

        if(pontosExtras.size > 0){
            // all returns true on an empty list, so the size guard makes "no records" yield false.
            // For example, statuses [1,1] give true, [1,0] give false, and no rows give false.
            status = pontosExtras.all { coleta -> coleta.status == 1 }
        }
        return status
    }

    fun valida_2(codPesquisa: Int) : Boolean {

        // Returns true when any record exists for the pesquisa, whatever its status.
        var SQL = " SELECT * FROM TB_Coleta_Ponto_Extra WHERE codPesquisa IN (?) "

        val dbReader = executaQuery(SQL, codPesquisa)

        val boRetorno : Boolean = dbReader.count > 0

        dbReader.close() // Importante fechar o cursor

        return boRetorno
    }

    fun valida_obrigatoriedade(codPesquisa: Int) : Boolean {

        // Returns true while at least one record for the pesquisa still has status 0.
        val SQL = "SELECT * FROM TB_Coleta_Ponto_Extra WHERE codPesquisa IN (?) AND status = 0 "

        val pontosExtras = executaQuery(SQL, codPesquisa)

        val boRetorno : Boolean = pontosExtras.count > 0

        pontosExtras.close()

        return boRetorno
    }
}
