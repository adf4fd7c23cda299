/*
 * Stores and reads TB_Biblioteca rows, and marks each row read back by checking whether its file
 * already sits in the app's external files directory. insert and deletar write and clear the
 * table, and update sets flLido to 1 for one codBiblioteca. select_categoria lists the distinct
 * categories after a code-0 "SELECIONE" entry from selecione, select(codCategoria, context) lists
 * the items of one category, and select() without arguments returns only the row count.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Biblioteca
import br.com.jalvetec.pg_promotores.regras.model.DownloadArquivo
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

import java.io.File

class BibliotecaDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    fun insert(biblioteca: Biblioteca) {
        val table = biblioteca.table
        val contentValues = Tables.insert(biblioteca)
        db.insert(table, null, contentValues)
    }

    fun deletar() {
        // The loop over a one-element array runs a single DELETE on TB_Biblioteca with no WHERE,
        // removing every row.
        for (table: String in arrayOf("TB_Biblioteca")) {
            val query = String.format("DELETE FROM %s", table)
            executaNoQuery(query)
        }
    }

    fun update(codBiblioteca: Int?) {
        val query = StringBuilder()
                .append("UPDATE TB_Biblioteca ")
                .append("SET flLido = 1 ")
                .append("WHERE codBiblioteca IN (?) ")
                .toString()

        // The !! throws NullPointerException on a null id before the statement runs; otherwise the
        // id fills the ? in IN (?), so only rows with that codBiblioteca get flLido set.
        executaNoQuery(query, codBiblioteca!!)
    }

    /**
     * Returns the items of one category sorted by desBiblioteca, with every stored column copied
     * onto a Biblioteca.
     */
    fun select(codCategoria: Int, context: Context): ArrayList<Biblioteca> {
        val query = StringBuilder()
                .append("SELECT * FROM TB_Biblioteca WHERE codBibliotecaCategoria IN (?) ORDER BY desBiblioteca ASC ")
                .toString()

        val cursor = executaQuery(query, codCategoria)
        val bibliotecas: ArrayList<Biblioteca> = ArrayList()

        if (cursor.moveToFirst()) {
            do {
                val biblioteca = Biblioteca()
                biblioteca.codBiblioteca = cursor.getInt(cursor.getColumnIndex("codBiblioteca"))
                biblioteca.desBiblioteca = cursor.getString(cursor.getColumnIndex("desBiblioteca"))
                biblioteca.codBibliotecaCategoria = cursor.getInt(cursor.getColumnIndex("codBibliotecaCategoria"))
                biblioteca.desBibliotecaCategoria = cursor.getString(cursor.getColumnIndex("desBibliotecaCategoria"))
                biblioteca.descricao = cursor.getString(cursor.getColumnIndex("descricao"))
                biblioteca.nomeArquivo = cursor.getString(cursor.getColumnIndex("nomeArquivo"))
                biblioteca.codSubBu = cursor.getInt(cursor.getColumnIndex("codSubBu"))
                biblioteca.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                biblioteca.flLido = cursor.getInt(cursor.getColumnIndex("flLido"))

                // Verifica se o aquivo já foi baixado
                val file = File(context.getExternalFilesDir(null), biblioteca.nomeArquivo)
                // A regular file named nomeArquivo under getExternalFilesDir(null) counts as
                // already downloaded, so download_arquivo gets progress 100 and onSuccess true;
                // when no such file exists, download_arquivo is not set here.
                if (file.isFile) {
                    val download = DownloadArquivo()
                    download.progress = 100
                    download.onSuccess = true

                    biblioteca.download_arquivo = download
                }

                bibliotecas.add(biblioteca)
            } while (cursor.moveToNext())
        }
        cursor.close()

        return bibliotecas
    }

    fun select_categoria(): ArrayList<Biblioteca> {
        val query = StringBuilder()
                .append("SELECT ")
                .append("DISTINCT codBibliotecaCategoria, desBibliotecaCategoria ")
                .append("FROM TB_Biblioteca ")
                .append("ORDER BY desBibliotecaCategoria ASC ")
                .toString()

        val cursor = executaQuery(query)
        val bibliotecas: ArrayList<Biblioteca> = ArrayList()
        // The SELECIONE entry goes in first, so categories read from the table begin at index 1
        // and an empty table returns a list of size 1.
        bibliotecas.add(selecione())

        if (cursor.moveToFirst()) {
            do {
                val biblioteca = Biblioteca()
                biblioteca.codBibliotecaCategoria = cursor.getInt(cursor.getColumnIndex("codBibliotecaCategoria"))
                biblioteca.desBibliotecaCategoria = cursor.getString(cursor.getColumnIndex("desBibliotecaCategoria"))

                bibliotecas.add(biblioteca)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return bibliotecas
    }

    /**
     * Loads every TB_Biblioteca row into a cursor and returns cursor.count, so 0 means the table
     * is empty.
     */
    fun select(): Int {
        val query = StringBuilder().append("SELECT * FROM TB_Biblioteca ").toString()

        val cursor = executaQuery(query)
        val contador = cursor.count
        cursor.close()

        return contador
    }

    private fun selecione(): Biblioteca {
        val biblioteca = Biblioteca()
        biblioteca.codBibliotecaCategoria = 0
        biblioteca.desBibliotecaCategoria = "SELECIONE"

        return biblioteca
    }
}
