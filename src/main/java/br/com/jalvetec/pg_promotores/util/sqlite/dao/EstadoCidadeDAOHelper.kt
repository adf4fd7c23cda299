/*
 * Stores and reads rows of TB_Estado_Cidade, from which distinct states, cities and bandeira
 * entries are listed by code and description. Lists for cascading selection come from selectUf(),
 * then selectCidade(Int) filtered by a state code, then selectBandeira() filtered by state and
 * city. Each of these puts a placeholder entry with code 0 and text "SELECT" at index 0.
 * selectEstado() and selectCidade(Int?) return their rows without that placeholder.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.EstadoCidade
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class EstadoCidadeDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {
    /**
     * The target table comes from the imported table extension on EstadoCidade, and the column
     * values from Tables.insert.
     */
    fun insert(estadoCidade: EstadoCidade) {
        db.insert(estadoCidade.table, null, Tables.insert(estadoCidade))
    }

    /**
     * Removes every row of the table; deletar() runs the same statement.
     */
    fun deletarAll() {
        val sb = StringBuilder()
        sb.append("DELETE FROM TB_Estado_Cidade ")
        executaNoQuery(sb.toString())
    }

    fun selectEstado(): ArrayList<EstadoCidade> {
        val lista = ArrayList<EstadoCidade>()

        // DISTINCT applies to the codUf/desUf pair, so one state code stored with two different
        // names yields two entries.
        val cursor = executaQuery("SELECT DISTINCT codUf,desUf FROM TB_Estado_Cidade ORDER BY desUf ASC ")

        // The count check guards moveToFirst, so an empty table returns an empty list.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val estadoCidade = EstadoCidade()
                estadoCidade.codUf = cursor.getInt(cursor.getColumnIndex("codUf"))
                estadoCidade.desUf = cursor.getString(cursor.getColumnIndex("desUf"))
                lista.add(estadoCidade)
            } while (cursor.moveToNext())
        }
        cursor.close()

        return lista
    }

    /**
     * This overload takes Int?. A call with a non-null Int resolves to selectCidade(Int) below
     * because Int is more specific, while an Int? argument lands here. On the JVM the two take
     * Integer and int, so they do not clash.
     */
    fun selectCidade(codUf: Int?): ArrayList<EstadoCidade> {
        val lista = ArrayList<EstadoCidade>()

        // codUf!! throws NullPointerException on null before any query runs.
        val cursor = executaQuery("SELECT DISTINCT codUf,desUf,codCidade,desCidade FROM TB_Estado_Cidade where codUf = ? ORDER BY desUf,desCidade ASC", codUf!!)

        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val estadoCidade = EstadoCidade()
                estadoCidade.codUf = cursor.getInt(cursor.getColumnIndex("codUf"))
                estadoCidade.desUf = cursor.getString(cursor.getColumnIndex("desUf"))
                estadoCidade.codCidade = cursor.getInt(cursor.getColumnIndex("codCidade"))
                // Only this overload upper-cases city names, using toUpperCase() with the default
                // locale.
                estadoCidade.desCidade = cursor.getString(cursor.getColumnIndex("desCidade")).toUpperCase()
                lista.add(estadoCidade)
            } while (cursor.moveToNext())
        }
        cursor.close()

        return lista
    }

    fun deletar() {
        executaNoQuery("DELETE FROM TB_Estado_Cidade")

    }

    /**
     * Works like selectEstado() but puts the placeholder first: two distinct states give a list of
     * size 3, with the placeholder at index 0 and codUf 0.
     */
    fun selectUf(): ArrayList<EstadoCidade> {
        val sb = StringBuilder()

        sb.append("SELECT DISTINCT codUf, desUf FROM TB_Estado_Cidade ORDER BY desUf ")

        val cursor = executaQuery(sb.toString())
        val lista = ArrayList<EstadoCidade>()

        lista.add(selecioneUf())

        // The null check only guards the loop; the placeholder is already in the list, so an empty
        // table still returns one entry.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val estadoCidade = EstadoCidade()
                estadoCidade.codUf = cursor.getInt(cursor.getColumnIndex("codUf"))
                estadoCidade.desUf = cursor.getString(cursor.getColumnIndex("desUf"))
                lista.add(estadoCidade)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return lista
    }

    /**
     * Fills only codCidade and desCidade. codUf is not read back, and names keep their stored
     * case.
     */
    fun selectCidade(codUf: Int): ArrayList<EstadoCidade> {
        val sb = StringBuilder()

        sb.append("SELECT DISTINCT codCidade, desCidade FROM TB_Estado_Cidade WHERE codUf IN (?) order by desCidade ")

        val cursor = executaQuery(sb.toString(),codUf)
        val lista = ArrayList<EstadoCidade>()

        lista.add(selecioneCidade())

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val estadoCidade = EstadoCidade()
                estadoCidade.codCidade = cursor.getInt(cursor.getColumnIndex("codCidade"))
                estadoCidade.desCidade = cursor.getString(cursor.getColumnIndex("desCidade"))
                lista.add(estadoCidade)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return lista
    }

    fun selectBandeira(codUf: Int, codCidade: Int): ArrayList<EstadoCidade> {
        val sb = StringBuilder()

        // codUf fills the first ? and codCidade the second, and distinct codBandeira/desBandeira
        // pairs follow the placeholder.
        sb.append("SELECT DISTINCT codBandeira, desBandeira FROM TB_Estado_Cidade WHERE codUf IN (?) AND codCidade IN (?) ORDER BY desBandeira ")

        val cursor = executaQuery(sb.toString(),codUf,codCidade)
        val lista = ArrayList<EstadoCidade>()

        lista.add(selecioneBandeira())

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val estadoCidade = EstadoCidade()
                estadoCidade.codBandeira = cursor.getInt(cursor.getColumnIndex("codBandeira"))
                estadoCidade.desBandeira = cursor.getString(cursor.getColumnIndex("desBandeira"))
                lista.add(estadoCidade)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return lista
    }

    /**
     * Each call builds a new placeholder; fields other than code and text keep EstadoCidade's
     * defaults.
     */
    fun selecioneUf(): EstadoCidade {
        val estadoCidade = EstadoCidade()
        estadoCidade.codUf = 0
        estadoCidade.desUf = "SELECT"

        return estadoCidade
    }

    /**
     * This is a new city placeholder on each call, with codCidade 0 so it cannot match a stored
     * code greater than 0.
     */
    fun selecioneCidade(): EstadoCidade {
        val estadoCidade = EstadoCidade()
        estadoCidade.codCidade = 0
        estadoCidade.desCidade = "SELECT"

        return estadoCidade
    }

    /**
     * This is a new bandeira placeholder on each call, used as index 0 of selectBandeira().
     */
    fun selecioneBandeira(): EstadoCidade {
        val estadoCidade = EstadoCidade()
        estadoCidade.codBandeira = 0
        estadoCidade.desBandeira = "SELECT"

        return estadoCidade
    }
}
