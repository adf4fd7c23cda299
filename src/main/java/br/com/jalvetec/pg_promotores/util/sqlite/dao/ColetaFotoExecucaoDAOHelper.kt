/*
 * Stores and reads photo-execution records for a survey, along with their child photo and category
 * rows, in the local SQLite database. The three insert overloads write one row each, using the
 * table name and values that each model supplies. select loads the parent rows for a survey, then
 * runs one extra query per parent for its photos and one for its categories, so nested lists come
 * back fully filled. deletar removes the children before the parent. select_tipo_foto and valida
 * answer yes/no questions by counting matching rows.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucao
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucaoCategorias
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucaoFotos
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

import java.util.ArrayList

class ColetaFotoExecucaoDAOHelper @Throws(Exception::class) constructor(db: SQLiteDatabase) : DAOHelper(db) {
    @Throws(Exception::class)
    fun insert(coletafotoexecucao:ColetaFotoExecucao):Int{
        // Returns the new row id from SQLiteDatabase.insert, narrowed from Long to Int; a failed
        // insert gives -1. Callers can use this id as idColetaFotoExecucao when inserting the
        // child photo and category rows.
        return this.db.insert(coletafotoexecucao.getTable(),null,Tables.insert(coletafotoexecucao)).toInt()
    }

    @Throws(Exception::class)
    fun insert(coletafotoexecucaofotos:ColetaFotoExecucaoFotos){
        // The row id that insert returns is dropped, so a failed child insert is not reported back
        // to the caller.
        this.db.insert(coletafotoexecucaofotos.getTable(),null,Tables.insert(coletafotoexecucaofotos))
    }

    @Throws(Exception::class)
    fun insert(categorias:ColetaFotoExecucaoCategorias){
        this.db.insert(categorias.getTable(),null,Tables.insert(categorias))
    }

    @Throws(Exception::class)
    fun deletar(id:Int){
        // Each entry is the text after DELETE FROM, and each one filters on the same id.
        // Categories and photos come before the parent, so no child row is left pointing at an id
        // that is already gone.
        val strs:Array<String> = arrayOf(
                "TB_Coleta_Foto_Execucao_Categorias WHERE idColetaFotoExecucao IN (?) ",
                "TB_Coleta_Foto_Execucao_Fotos WHERE idColetaFotoExecucao IN (?) ",
                "TB_Coleta_Foto_Execucao WHERE id IN (?) ")

        for (i in strs.indices) {

            val str = strs[i]

            val query = String.format("DELETE FROM %s", str)

            this.executaNoQuery(query, id)

        }
    }

    @Throws(Exception::class)
    fun select(codPesquisa:Int):ArrayList<ColetaFotoExecucao>{

        // The INNER JOIN keeps only executions whose codTipo has a matching TB_Tipo_Foto row. An
        // execution with an unknown type is left out of the result, even though it is still
        // stored.
        val sql:String = ("SELECT                                                                                                             fe.id                                                                                                     ,fe.codPesquisa                                                                                            ,fe.codTipo                                                                                                ,fe.status                                                                                                 ,ctipo.desTipoExecucao AS desTipo                                                                   FROM TB_Coleta_Foto_Execucao fe                                                                            INNER JOIN TB_Tipo_Foto ctipo ON ctipo.codTipoExecucao = fe.codTipo                                        WHERE codPesquisa IN (?) ")

        val cursor = this.executaQuery(sql, codPesquisa)
        val itens = arrayListOf<ColetaFotoExecucao>()
        // An empty result skips the loop, and an empty list is returned. For each parent row, two
        // more queries run while this cursor is still open.
        if (cursor.moveToFirst()) {
            do {
                val item = ColetaFotoExecucao()

                item.id = cursor.getInt(cursor.getColumnIndex("id"))

                item.codPesquisa = cursor.getInt(cursor.getColumnIndex("codPesquisa"))

                item.codTipo = cursor.getInt(cursor.getColumnIndex("codTipo"))

                item.desTipo = cursor.getString(cursor.getColumnIndex("desTipo"))

                item.status = cursor.getInt(cursor.getColumnIndex("status"))

                // item.id was set from the id column a few lines above, and it keys both child
                // lookups.
                item.listafotos = this.selectFotosFotoExecucao(item.id!!)

                item.listaCategorias = this.selectCategoriasFotoExecucao(item.id!!)

                itens.add(item)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return itens
    }

    private fun selectFotosFotoExecucao(idColetaFotoExecucao:Int):ArrayList<ColetaFotoExecucaoFotos>{

        // DISTINCT drops exact duplicate photo rows. Rows that differ only by id all remain.
        val sql:String = ("SELECT                                                                                                 DISTINCT fe.*                                                                            FROM TB_Coleta_Foto_Execucao_Fotos fe                                                           WHERE fe.idColetaFotoExecucao IN (?)                                                            ")

        val cursor = this.executaQuery(sql, idColetaFotoExecucao)
        val itens = arrayListOf<ColetaFotoExecucaoFotos>()
        if (cursor.moveToFirst()) {
            do {
                val item = ColetaFotoExecucaoFotos()
                item.id = cursor.getInt(cursor.getColumnIndex("id"))
                item.idColetaFotoExecucao = cursor.getInt(cursor.getColumnIndex("idColetaFotoExecucao"))
                item.foto = cursor.getString(cursor.getColumnIndex("foto"))
                item.tipoFoto = cursor.getInt(cursor.getColumnIndex("tipoFoto"))
                item.flFotoEnviada = cursor.getInt(cursor.getColumnIndex("flFotoEnviada"))

                itens.add(item)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return itens
    }

    private fun selectCategoriasFotoExecucao(idColetaFotoExecucao:Int):ArrayList<ColetaFotoExecucaoCategorias>{

        // The INNER JOIN drops any category whose codEmpresa/codCategoria pair has no product.
        // DISTINCT collapses the copies the join creates: two products sharing codEmpresa 5 and
        // codCategoria 3 give two identical rows, and only one is kept.
        val sql:String = ("SELECT                                                                                                 DISTINCT fe.*, p.desEmpresa, p.desCategoria                                              FROM TB_Coleta_Foto_Execucao_Categorias fe                                                      INNER JOIN TB_Produto p ON fe.codEmpresa = p.codEmpresa AND fe.codCategoria = p.codCategoria    WHERE fe.idColetaFotoExecucao IN (?)           ")


        val cursor = this.executaQuery(sql, idColetaFotoExecucao)
        val itens = arrayListOf<ColetaFotoExecucaoCategorias>()
        if (cursor.moveToFirst()) {
            do {
                val item = ColetaFotoExecucaoCategorias()
                item.id = cursor.getInt(cursor.getColumnIndex("id"))
                item.idColetaFotoExecucao = cursor.getInt(cursor.getColumnIndex("idColetaFotoExecucao"))
                item.codEmpresa = cursor.getInt(cursor.getColumnIndex("codEmpresa"))
                item.codCategoria = cursor.getInt(cursor.getColumnIndex("codCategoria"))
                item.desEmpresa = cursor.getString(cursor.getColumnIndex("desEmpresa"))
                item.desCategoria = cursor.getString(cursor.getColumnIndex("desCategoria"))

                itens.add(item)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return itens
    }

    @Throws(Exception::class)
    fun select_tipo_foto(codPesquisa:Int, codTipoFotoExecucao:Int):Boolean{

        // True when at least one execution of this photo type is already stored for the survey.
        val sql = ("SELECT * FROM TB_Coleta_Foto_Execucao WHERE codPesquisa IN (?) AND codTipo IN (?)   ")

        val cursor = this.executaQuery(sql, codPesquisa, codTipoFotoExecucao)

        val exists = cursor.count>0

        cursor.close()
        return exists
    }

    @Throws(Exception::class)
    fun valida(codPesquisa:Int):Boolean{

        // Counts executions of the survey that still have status 0. The method returns true when
        // there are none, which includes a survey with no executions at all.
        val sql:String = ("SELECT                                              *                                     FROM TB_Coleta_Foto_Execucao fe              WHERE codPesquisa IN (?) AND fe.status = 0   ")

        val cursor = this.executaQuery(sql,codPesquisa)

        val nenhumPendente:Boolean = cursor.count <= 0

        cursor.close()

        return nenhumPendente
    }

    @Throws(Exception::class)
    fun selectFoto(id:Int):ArrayList<ColetaFotoExecucaoFotos>{
        // Same mapping as selectFotosFotoExecucao, but public and without DISTINCT, so duplicate
        // rows come back as separate items.
        val sql = "SELECT * FROM TB_Coleta_Foto_Execucao_Fotos WHERE idColetaFotoExecucao IN (?)"

        val cursor = this.executaQuery(sql, id)
        val itens = arrayListOf<ColetaFotoExecucaoFotos>()
        if (cursor.moveToFirst()) {
            do {
                val item = ColetaFotoExecucaoFotos()
                item.id = cursor.getInt(cursor.getColumnIndex("id"))
                item.idColetaFotoExecucao = cursor.getInt(cursor.getColumnIndex("idColetaFotoExecucao"))
                item.foto = cursor.getString(cursor.getColumnIndex("foto"))
                item.tipoFoto = cursor.getInt(cursor.getColumnIndex("tipoFoto"))
                item.flFotoEnviada = cursor.getInt(cursor.getColumnIndex("flFotoEnviada"))

                itens.add(item)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return itens
    }
}
