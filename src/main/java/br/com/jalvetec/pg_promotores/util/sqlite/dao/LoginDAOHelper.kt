/*
 * Reads and writes the single sign-in record kept in TB_Login and clears the local tables when
 * needed. Writes go through the inherited db handle, with the column values built by Tables from
 * the Login model. Reads run raw SQL through executaQuery and copy every column into a new Login
 * by column name. Each select overload returns null when no row matches. deletarTudo works on
 * every table listed in Tables.listTables, not only TB_Login.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

/**
 * The SQLiteDatabase given to the constructor is handed to DAOHelper, which exposes it as db and
 * provides executaQuery and executaNoQuery.
 */
class LoginDAOHelper (db: SQLiteDatabase) : DAOHelper(db) {

    // INSERE Login
    fun insert(login: Login) {
        // The table name comes from the table extension on the model, and the row values come from
        // Tables.insert. The row id returned by db.insert is not used.
        db.insert(login.table, null, Tables.insert(login))
    }

    // ATUALIZA Login
    fun update(login: Login) {
        // Updates only the row whose codPessoa equals the model's. The !! makes a Login with a
        // null codPessoa throw NullPointerException before any SQL runs.
        db.update(login.table, Tables.update(login, "codPessoa"), "codPessoa = ? ", arrayOf(Integer.toString(login.codPessoa!!)))
    }

    // LEITURA da tabela Login CAMPOS * --------------------------------
    fun select(): Login? {
        // There is no WHERE or ORDER BY. If the table holds several rows, the loop below builds a
        // new Login for each one and returns only the last row read.
        val sql = "SELECT * FROM TB_Login "
        val cursor = executaQuery(sql)
        var model: Login? = null
        // moveToFirst is false on an empty result, so model stays null and the caller gets null.
        if ( cursor.moveToFirst() ) {
            do {
                model = Login()
                // getColumnIndex returns -1 for a column name the table lacks, and the getter then
                // throws. Each name here must match a TB_Login column exactly.
                model.codPessoa   = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                model.nomPessoa   = cursor.getString(cursor.getColumnIndex("nomPessoa"))
                model.codRota     = cursor.getInt(cursor.getColumnIndex("codRota"))
                model.desRota     = cursor.getString(cursor.getColumnIndex("desRota"))
                model.codBU       = cursor.getInt(cursor.getColumnIndex("codBU"))
                model.desBU       = cursor.getString(cursor.getColumnIndex("desBU"))
                model.codSubBU    = cursor.getInt(cursor.getColumnIndex("codSubBU"))
                model.desSubBU    = cursor.getString(cursor.getColumnIndex("desSubBU"))
                model.codPerfil   = cursor.getInt(cursor.getColumnIndex("codPerfil"))
                model.desPerfil   = cursor.getString(cursor.getColumnIndex("desPerfil"))
                model.telefone    = cursor.getString(cursor.getColumnIndex("telefone"))
                model.email       = cursor.getString(cursor.getColumnIndex("email"))
                model.fotoPerfil  = cursor.getString(cursor.getColumnIndex("fotoPerfil"))
                model.endereco    = cursor.getString(cursor.getColumnIndex("endereco"))
                model.cidade      = cursor.getString(cursor.getColumnIndex("cidade"))
                model.usuario     = cursor.getString(cursor.getColumnIndex("usuario"))
                model.senha       = cursor.getString(cursor.getColumnIndex("senha"))
                model.nivel       = cursor.getInt(cursor.getColumnIndex("nivel"))
            } while (cursor.moveToNext())
        }
        // The cursor is closed before return. An exception while reading would skip this line.
        cursor.close()
        return model
    }

    // LEITURA da tabela Login CAMPOS * WHERE usuario e senha -----------
    fun select(usuario: String, senha: String): Login? {
        // IN with a single placeholder acts as equality. usuario and senha are passed as bound
        // arguments in that order, so their text is never spliced into the SQL.
        val sql = "SELECT * FROM TB_Login WHERE usuario IN (?) AND senha IN (?) "
        val cursor = executaQuery(sql, usuario, senha)
        var model: Login? = null
        // When there is no matching user and password pair, the result is null. Callers can use
        // that result as a failed match.
        if ( cursor.moveToFirst() ) {
            do {
                model = Login()
                model.codPessoa   = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                model.nomPessoa   = cursor.getString(cursor.getColumnIndex("nomPessoa"))
                model.codRota     = cursor.getInt(cursor.getColumnIndex("codRota"))
                model.desRota     = cursor.getString(cursor.getColumnIndex("desRota"))
                model.codBU       = cursor.getInt(cursor.getColumnIndex("codBU"))
                model.desBU       = cursor.getString(cursor.getColumnIndex("desBU"))
                model.codSubBU    = cursor.getInt(cursor.getColumnIndex("codSubBU"))
                model.desSubBU    = cursor.getString(cursor.getColumnIndex("desSubBU"))
                model.codPerfil   = cursor.getInt(cursor.getColumnIndex("codPerfil"))
                model.desPerfil   = cursor.getString(cursor.getColumnIndex("desPerfil"))
                model.telefone    = cursor.getString(cursor.getColumnIndex("telefone"))
                model.email       = cursor.getString(cursor.getColumnIndex("email"))
                model.fotoPerfil  = cursor.getString(cursor.getColumnIndex("fotoPerfil"))
                model.endereco    = cursor.getString(cursor.getColumnIndex("endereco"))
                model.cidade      = cursor.getString(cursor.getColumnIndex("cidade"))
                model.usuario     = cursor.getString(cursor.getColumnIndex("usuario"))
                model.senha       = cursor.getString(cursor.getColumnIndex("senha"))
                model.nivel       = cursor.getInt(cursor.getColumnIndex("nivel"))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return model
    }

    // LEITURA da tabela Login CAMPOS * WHERE usuario -------------------
    fun select(usuario: String): Login? {
        // Matches on usuario alone. If the name appears in more than one row, the last row read
        // wins.
        val sql = "SELECT * FROM TB_Login WHERE usuario IN (?) "
        val cursor = executaQuery(sql, usuario)
        var model: Login? = null
        if ( cursor.moveToFirst() ) {
            do {
            model = Login()
                model.codPessoa   = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                model.nomPessoa   = cursor.getString(cursor.getColumnIndex("nomPessoa"))
                model.codRota     = cursor.getInt(cursor.getColumnIndex("codRota"))
                model.desRota     = cursor.getString(cursor.getColumnIndex("desRota"))
                model.codBU       = cursor.getInt(cursor.getColumnIndex("codBU"))
                model.desBU       = cursor.getString(cursor.getColumnIndex("desBU"))
                model.codSubBU    = cursor.getInt(cursor.getColumnIndex("codSubBU"))
                model.desSubBU    = cursor.getString(cursor.getColumnIndex("desSubBU"))
                model.codPerfil   = cursor.getInt(cursor.getColumnIndex("codPerfil"))
                model.desPerfil   = cursor.getString(cursor.getColumnIndex("desPerfil"))
                model.telefone    = cursor.getString(cursor.getColumnIndex("telefone"))
                model.email       = cursor.getString(cursor.getColumnIndex("email"))
                model.fotoPerfil  = cursor.getString(cursor.getColumnIndex("fotoPerfil"))
                model.endereco    = cursor.getString(cursor.getColumnIndex("endereco"))
                model.cidade      = cursor.getString(cursor.getColumnIndex("cidade"))
                model.usuario     = cursor.getString(cursor.getColumnIndex("usuario"))
                model.senha       = cursor.getString(cursor.getColumnIndex("senha"))
                model.nivel       = cursor.getInt(cursor.getColumnIndex("nivel"))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return model
    }

    // Tabelas com "?" no nome recebem a data atual como parâmetro
    fun deletarTudo() {
        // Walks every table registered in Tables.listTables and empties each one.
        for ( i in Tables.listTables.indices ) {
            // For an entry whose table text contains "?", String.format copies the "?" into the
            // DELETE statement. The date passed next is then bound to that placeholder by
            // executaNoQuery.
            if ( Tables.listTables[i].table.contains("?")) {
                executaNoQuery(String.format("DELETE FROM %s", Tables.listTables[i].table), FormataData.retornaDataFormat(FormataData.SQLData))
            } else {
                // Entries without a placeholder are deleted with no arguments, which removes all
                // their rows.
                executaNoQuery(String.format("DELETE FROM %s", Tables.listTables[i].table))
            }
        }
    }

}// FIM DA CLASSE ./////////////////////////////////////////////////////
