/*
 * Handles furniture-collection records and their photos in the local SQLite database, keyed by
 * store (codLoja) and survey (codPesquisa). Rows can be saved with codPesquisa 0.
 * validaPeRetornoSemIdPesquisa finds such rows for a store, and update then assigns them the real
 * survey code. select loads a survey's records with descriptions joined in and a photo list per
 * record. The delete methods remove photo rows before their parent rows. The several valida
 * methods each answer a different yes/no question about a survey's rows.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.ColetaMovel
import br.com.jalvetec.pg_promotores.regras.model.ColetaMovelFotos
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

import java.util.ArrayList

class ColetaMovelDAOHelper @Throws(Exception::class) constructor(db: SQLiteDatabase) : DAOHelper(db)  {

    @Throws(Exception::class)
    fun insert(coleta:ColetaMovel):Int{
        // Returns the new row id, narrowed to Int, which is -1 if the insert fails. This id is the
        // idColetaMovel that the photo rows refer to.
        return this.db.insert(coleta.getTable(),null,Tables.insert(coleta)).toInt()
    }

    @Throws(Exception::class)
    fun insert(fotos:ColetaMovelFotos){
        this.db.insert(fotos.getTable(),null,Tables.insert(fotos))
    }

    @Throws(Exception::class)
    fun deletar(id:Int){
        val strs:Array<String> = arrayOf(
                "TB_Coleta_Movel_Fotos WHERE idColetaMovel IN (?) ",
                "TB_Coleta_Movel WHERE id IN (?) "
        )

        for (i in strs.indices) {
            val str = strs[i]
            val query = String.format("DELETE FROM %s", str)
            this.executaNoQuery(query, id)
        }
    }

    @Throws(Exception::class)
    fun deletarTudoLoja(lojas:String) {
        // lojas is pasted directly into the IN (...) text, not bound, so it must already be a list
        // such as "3,7". The photo delete goes first because its subquery reads TB_Coleta_Movel.
        // If the parent rows were deleted first, the subquery would match nothing and the photos
        // would remain.
        val strs:Array<String> = arrayOf(
                "TB_Coleta_Movel_Fotos WHERE idColetaMovel IN (SELECT DISTINCT id FROM TB_Coleta_Movel WHERE codLoja IN ("+lojas+")) ",
                "TB_Coleta_Movel WHERE codLoja IN ("+lojas+") "
        )

        for (i in strs.indices) {
            val str = strs[i]
            val query = String.format("DELETE FROM %s", str)
            this.executaNoQuery(query)
        }
    }

    @Throws(Exception::class)
    fun deletarFotoRetorno(id:Int){
        // Removes only the photos of this record with flRetorno 0; photos with any other flRetorno
        // value are kept.
        val strs:Array<String> = arrayOf(
                "TB_Coleta_Movel_Fotos WHERE idColetaMovel IN (?) AND flRetorno IN (0) ")

        for (i in strs.indices) {
            val str = strs[i]
            val query = String.format("DELETE FROM %s", str)
            this.executaNoQuery(query, id)
        }
    }

    fun validaPeRetornoExiste(chave:String):Boolean{

        // True when any record already has this chave.
        val sql = ("SELECT * FROM TB_Coleta_Movel WHERE chave IN (?) ")

        val cursor = this.executaQuery(sql,chave)

        val exists = cursor.count > 0

        cursor.close()

        return exists
    }

    fun validaPeRetornoSemIdPesquisa(codLoja:Int):Boolean{

        // True when the store has records not yet tied to a survey, meaning codPesquisa is 0.
        val sql = ("SELECT * FROM TB_Coleta_Movel WHERE codLoja IN (?) AND codPesquisa IN (0) ")

        val cursor = this.executaQuery(sql,codLoja)

        val exists = cursor.count > 0

        cursor.close()

        return exists
    }

    @Throws(Exception::class)
    fun update(codLoja:Int, codPesquisa:Int){

        // The arguments follow placeholder order: codPesquisa fills SET and codLoja fills the
        // WHERE clause. Only rows still at codPesquisa 0 change, so records already assigned to
        // another survey are untouched.
        val sql = ("UPDATE TB_Coleta_Movel SET codPesquisa = ? WHERE codLoja IN (?) AND codPesquisa IN (0) ")

        this.executaNoQuery(sql, codPesquisa, codLoja)
    }

    @Throws(Exception::class)
    fun select(codPesquisa:Int):ArrayList<ColetaMovel> {

        // LEFT JOINs keep records that have no matching furniture or product, and IFNULL turns the
        // missing descriptions into empty strings. Joining TB_Produto on codMarca alone can repeat
        // a record once per product of that brand; DISTINCT collapses those repeats when the
        // joined text matches.
        val sql: String = ("\n                SELECT DISTINCT\n                    cm.*\n                   ,IFNULL(m.desMovel, '')      AS desMovel\n                   ,IFNULL(p.desMarca, '')      AS desMarca\n                FROM TB_Coleta_Movel cm\n                LEFT JOIN TB_Movel m            ON m.codMovel = cm.codMovel AND m.codMarca = cm.codMarca\n                LEFT JOIN TB_Produto p          ON p.codMarca = m.codMarca\n                WHERE cm.codPesquisa IN (?)\n            ")

        val cursor = this.executaQuery(sql, codPesquisa)

        val itens = arrayListOf<ColetaMovel>()

        if (cursor.moveToFirst()) {
            do {
                val item = ColetaMovel()

                item.id = cursor.getInt(cursor.getColumnIndex("id"))

                item.codPesquisa = cursor.getInt(cursor.getColumnIndex("codPesquisa"))

                item.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))

                item.flExiste = cursor.getInt(cursor.getColumnIndex("flExiste"))

                item.codMovel = cursor.getInt(cursor.getColumnIndex("codMovel"))

                item.codMarca = cursor.getInt(cursor.getColumnIndex("codMarca"))

                item.status = cursor.getInt(cursor.getColumnIndex("status"))

                // Every item this method returns carries status 2, whatever value is stored in the
                // status column.
                item.status = 2

                // One photo query runs per record, using the id read just above.
                item.listaFotos = this.selectFotosMovel(item.id!!)

                item.desMovel = cursor.getString(cursor.getColumnIndex("desMovel"))

                item.desMarca = cursor.getString(cursor.getColumnIndex("desMarca"))

                itens.add(item)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return itens
    }


    private fun selectFotosMovel(idColetaMovel:Int):ArrayList<ColetaMovelFotos>{

        // DISTINCT drops only exact duplicate photo rows.
        val sql:String = ("SELECT                                                                                                 DISTINCT cpef.*                                                                          FROM TB_Coleta_Movel_Fotos cpef                                                           WHERE cpef.idColetaMovel IN (?)                                                            ")

        val cursor = this.executaQuery(sql, idColetaMovel)
        val itens = arrayListOf<ColetaMovelFotos>()
        if (cursor.moveToFirst()) {
            do {
                val item = ColetaMovelFotos()
                item.id = cursor.getInt(cursor.getColumnIndex("id"))
                item.idColetaMovel = cursor.getInt(cursor.getColumnIndex("idColetaMovel"))
                item.foto = cursor.getString(cursor.getColumnIndex("foto"))
                item.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))

                itens.add(item)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return itens
    }

    fun valida(codPesquisa:Int):Boolean {

        val sql:StringBuilder = StringBuilder()
        sql.append(" SELECT * FROM TB_Coleta_Movel WHERE codPesquisa IN (?) ")

        val itens:ArrayList<ColetaMovel> = ArrayList()


        val cursor:Cursor = this.executaQuery(sql.toString(), codPesquisa)
        if (cursor.moveToFirst()) {
            do {
                val item = ColetaMovel()
                item.id = cursor.getInt(cursor.getColumnIndex("id"))
                item.codPesquisa = cursor.getInt(cursor.getColumnIndex("codPesquisa"))
                item.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                item.status = cursor.getInt(cursor.getColumnIndex("status"))


                itens.add(item)

            } while (cursor.moveToNext())
        }
        cursor.close()

        // valid only when there are records and every one of them has status 1
        var valido = false
        if (itens.isNotEmpty()) {
            // For example, statuses [1, 1] give true, [1, 0] give false, and no rows give false.
            valido = itens.all { it.status == 1 }
        }

        return valido

    }

    fun valida_2(codPesquisa:Int):Boolean{

        // True when the survey has any furniture record at all, whatever its status.
        val sql = StringBuilder().append(" SELECT * FROM TB_Coleta_Movel WHERE codPesquisa IN (?) ").toString()

        val cursor = this.executaQuery(sql,codPesquisa)

        val exists = cursor.count > 0

        cursor.close()

        return exists
    }

    fun valida_obrigatoriedade(codPesquisa:Int):Boolean{

        // True when at least one record of the survey still has status 0. This is the opposite
        // sense of ColetaFotoExecucaoDAOHelper.valida, which returns true when no status-0 row
        // exists.
        val sql = ("SELECT * FROM TB_Coleta_Movel WHERE codPesquisa IN (?) AND status = 0 ")

        val cursor = this.executaQuery(sql,codPesquisa)

        val exists = cursor.count>0

        cursor.close()
        return exists

    }
}
