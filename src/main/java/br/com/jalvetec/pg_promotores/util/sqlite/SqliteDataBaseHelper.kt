/*
 * Opens and versions the app's SQLite database. The companion stores the schema version in
 * SharedPreferences and builds a new helper with that version on every open. SQLiteOpenHelper then
 * calls onCreate for a new file or onUpgrade for a higher version. An upgrade logs the user out,
 * drops every table listed in Tables.listTables and recreates them, all in one transaction.
 */
package br.com.jalvetec.pg_promotores.util.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.regras.model.tableColuns
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import java.io.File

/**
 * TAREFAS
 * ABRIR BD
 * FECHAR BD
 * CRIAR BD
 * VERSIONAR BD
 * ATUALIZAR VERSOES
 */
class SqliteDataBaseHelper(private val mContext: Context, name: String, versao: Int) :
    SQLiteOpenHelper(mContext, name, null, versao) {

    companion object {
        /**
         * Every constructor call overwrites this name, so openDB(context) and retornaDB() use the
         * name most recently passed to a helper.
         */
        var mNomeDB: String = ""
        val PREFS: String = "PREFS_DB"
        val PREFS_VERSAO: String = "PREFS_DB_VERSAO"

        /**
         * Returns 1 when no version has been saved yet.
         */
        fun getVersao(context: Context): Int {
            val sharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            return sharedPreferences.getInt(PREFS_VERSAO, 1)
        }

        @Throws(Exception::class)
        fun criaDB(context: Context, nome: String, versao: Int) {
            val sharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt(PREFS_VERSAO, versao)
            editor.apply()
            val db = openDB(context, nome)
            closeDB(db)

        }

        @Throws(Exception::class)
        fun openDB(context: Context): SQLiteDatabase {
            return openDB(context, mNomeDB)
        }

        @Throws(Exception::class)
        fun openDB(context: Context, nome: String): SQLiteDatabase {
            // The version is read on every open, so the helper always matches what criaDB last
            // stored.
            val versao = getVersao(context)
            val helper = SqliteDataBaseHelper(context, nome, versao)
            // The first writable access runs onCreate or onUpgrade; the caller owns the returned
            // database and closes it with closeDB.
            return helper.writableDatabase
        }

        /**
         * Null or already-closed databases are ignored; a transaction still open is ended first,
         * which rolls it back unless it was marked successful.
         */
        fun closeDB(db: SQLiteDatabase?) {
            if (db != null && db.isOpen) {
                if (db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
        }

        /**
         * Builds a File from the bare name last given to a constructor.
         */
        fun retornaDB(): File {
            return File(mNomeDB)
        }
    }


    init {
        mNomeDB = name
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Mode 0 creates every table.
        executaLeitura(db, 0)
    }

    /**
     * Any upgrade, whatever the old and new numbers, wipes all tables and data and then recreates
     * the empty schema.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        executaLeitura(db, 1)
        onCreate(db)
    }

    /**
     * versao here is a mode flag, not the schema version: 0 creates tables and 1 drops them.
     */
    private fun executaLeitura(db: SQLiteDatabase, versao: Int) {
        try {
            var nomeTable: String?
            var colunasStr: LinkedHashMap<String, String>?
            val TABLES = Tables.listTables

            // A single transaction makes all the drops or creates apply together.
            db.beginTransaction()
            // VERSAO 1 - DELETANDO TABELAS
            if (versao == 1) {
                // Logs the user out before the drops, since the stored data is about to be
                // removed.
                Login().deslogar(mContext,false)

                val listaDeletadas = TABLES.listIterator()
                while (listaDeletadas.hasNext()) {
                    val tabelas = listaDeletadas.next()
                    nomeTable = tabelas.table

                    // Blank names are skipped; a null name throws, and the catch below ends the
                    // transaction without committing.
                    if (nomeTable!!.trim().isNotEmpty()) {
                        db.execSQL("DROP TABLE IF EXISTS $nomeTable")
                    }
                }
            }

            // VERSAO 0 - CRIANDO TABELAS
            if (versao == 0) {
                val listaCriadas = TABLES.listIterator()
                while (listaCriadas.hasNext()) {
                    val tabelas = listaCriadas.next()
                    nomeTable = tabelas.table
                    colunasStr = tabelas.tableColuns

                    // Tables with no columns are skipped; Util.columns turns the column map into
                    // the column part of the statement.
                    if (nomeTable!!.trim().isNotEmpty() && colunasStr != null && colunasStr.isNotEmpty()) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS " + tabelas.table + Util.columns(tabelas.tableColuns))
                    }
                }
            }
            // Reached only if every statement succeeded.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // The error is logged and not rethrown, so it does not reach onCreate or onUpgrade.
            LogTrace.logCatch(mContext,javaClass,e,true)
        } finally {
            // Without setTransactionSuccessful, ending the transaction here rolls back every drop
            // or create in it.
            if (db.inTransaction()) {
                db.endTransaction()
            }
        }
    }
}
