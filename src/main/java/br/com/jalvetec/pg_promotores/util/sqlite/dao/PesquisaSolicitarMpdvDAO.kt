/*
 * Ties a DAO to a database connection through DAOHelper, declaring no queries of its own.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper

class PesquisaSolicitarMpdvDAO(db: SQLiteDatabase) : DAOHelper(db) {
}
