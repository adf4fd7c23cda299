/*
 * Keeps the local TB_Ajuda_Custo_Novo table in step with lists of AjudaCustoNovo records, using
 * the SQLite database handed to the DAOHelper base. deletar clears the table. insert writes one
 * record, and inserir and inserirNew repeat it over a list. Reads map each cursor row back to an
 * AjudaCustoNovo by column name, and select(nivel) builds one summary per person on top of
 * select(nivel, codPessoa). selectEnvio and updateEnvio share the same filter, so reading the
 * unsent rows before marking them sent covers the same set of rows.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.AjudaCustoNovo
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper

/**
 * All SQL goes through executaNoQuery and executaQuery from DAOHelper, with values passed as
 * arguments in the same order as the ? placeholders in each statement.
 */
class AjudaCustoDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {
    /**
     * Has no WHERE clause, so every row is removed, including rows whose flEnviado or
     * flEnviadoSuper is still 0.
     */
    fun deletar() {
        val sql = StringBuilder()
        sql.append("DELETE FROM TB_Ajuda_Custo_Novo")
        executaNoQuery(sql.toString())
    }

    fun inserir(lista: ArrayList<AjudaCustoNovo>, context: Context) {
        // Progress is first set up with the list size and mode 3. Each row then gets a message
        // call with mode 1 and a count call with mode 2. An empty list still makes this first
        // call, with size 0.
        Util.manipulaLoading(context, lista.size, "", 3)

        for (i in lista.indices) {
            val ajudaCusto = lista[i]
            insert(ajudaCusto)

            // The _TIPO token in loading_manipulacao is swapped for the ajuda-custo message, then
            // formatted with the one-based count and the list size. For a list of 5, the first
            // pass formats 1 and 5.
            Util.manipulaLoading(context, 0, String.format(context.resources.getString(R.string.loading_manipulacao).replace("_TIPO", context.resources.getString(R.string.msg_insert_dados_ajuda_custo)), i + 1, lista.size), 1)
            // Passes i + 1, so the last pass reports lista.size, e.g. 5 for a list of 5.
            Util.manipulaLoading(context, i + 1, "", 2)
        }
    }

    /**
     * Writes the rows in list order with no Context and no progress calls. A null field in any
     * record throws at that record, after the earlier inserts have already run.
     */
    fun inserirNew(lista: ArrayList<AjudaCustoNovo>) {
        for (i in lista.indices) {
            val ajudaCusto = lista[i]
            insert(ajudaCusto)
        }
    }

    /**
     * Each !! throws before executaNoQuery runs, so a record with any null field writes nothing.
     * The array slots must keep the order of the 18 columns in the statement, or values end up
     * under the wrong column.
     */
    fun insert(ajudaCustoNovo: AjudaCustoNovo) {
        val query = StringBuilder()
        query.append("INSERT INTO TB_Ajuda_Custo_Novo (codCompetenciaAjudaCusto, codCompetencia, codPessoa, nomePessoa, codLojaInicio, codLojaFim, qtdVisitas, valorVisita, valorTotal, codBandeira, desLojaInicio, desLojaFim, enderecoLojaInicio, enderecoLojaFim, flValorPreenchido, flEnviado, desCompetencia, flEnviadoSuper) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")

        val p: Array<Any?> = arrayOfNulls(18)
        p[0] = ajudaCustoNovo.codCompetenciaAjudaCusto!!
        p[1] = ajudaCustoNovo.codCompetencia!!
        p[2] = ajudaCustoNovo.codPessoa!!
        p[3] = ajudaCustoNovo.nomePessoa!!
        p[4] = ajudaCustoNovo.codLojaInicio!!
        p[5] = ajudaCustoNovo.codLojaFim!!
        p[6] = ajudaCustoNovo.qtdVisitas!!
        p[7] = ajudaCustoNovo.valorVisita!!
        p[8] = ajudaCustoNovo.valorTotal!!
        p[9] = ajudaCustoNovo.codBandeira!!
        p[10] = ajudaCustoNovo.desLojaInicio!!
        p[11] = ajudaCustoNovo.desLojaFim!!
        p[12] = ajudaCustoNovo.enderecoLojaInicio!!
        p[13] = ajudaCustoNovo.enderecoLojaFim!!
        p[14] = ajudaCustoNovo.flValorPreenchido!!
        p[15] = ajudaCustoNovo.flEnviado!!
        p[16] = ajudaCustoNovo.desCompetencia!!
        p[17] = ajudaCustoNovo.flEnviadoSuper!!

        executaNoQuery(query.toString(), *p)
    }

    fun updateRegistro(ajudaCusto: AjudaCustoNovo) {
        val query = StringBuilder()
        // IN (?) with one bound value matches the same rows as codCompetenciaAjudaCusto = ?. Only
        // the two values and two flags change; person, stores, visit count and flEnviadoSuper keep
        // their stored values.
        query.append("UPDATE TB_Ajuda_Custo_Novo SET valorVisita = ?, valorTotal = ?,  flValorPreenchido = ? ,flEnviado = ? WHERE codCompetenciaAjudaCusto IN (?) ")

        val p: Array<Any?> = arrayOfNulls(5)
        p[0] = ajudaCusto.valorVisita!!
        p[1] = ajudaCusto.valorTotal!!
        p[2] = ajudaCusto.flValorPreenchido!!
        p[3] = ajudaCusto.flEnviado!!
        p[4] = ajudaCusto.codCompetenciaAjudaCusto!!

        executaNoQuery(query.toString(), *p)
    }

    /**
     * Returns one entry per distinct codPessoa and nomePessoa pair, sorted by name, and reads only
     * those two columns from the row; everything else is derived from that person's full row list.
     * A codPessoa stored under two names yields two entries with the same totals, because the
     * inner lookup filters by codPessoa alone.
     */
    fun select(nivel: Int): ArrayList<AjudaCustoNovo> {
        val query = "SELECT distinct  codPessoa, nomePessoa FROM TB_Ajuda_Custo_Novo  ORDER BY  nomePessoa ASC "

        val cursor = executaQuery(query)

        val listaAjudaCusto = ArrayList<AjudaCustoNovo>()

        if(cursor.moveToFirst()) {
            do {
                val ajudaCusto = AjudaCustoNovo()
                ajudaCusto.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                ajudaCusto.nomePessoa = cursor.getString(cursor.getColumnIndex("nomePessoa"))
                // Runs a second query for each person while this cursor is still open. Those inner
                // rows get nivel 0, and only the summary gets the caller's nivel.
                val listaCompleta = select(0, ajudaCusto.codPessoa!!)
                val listaPendentes = listaCompleta.filter { it.flEnviado == 0 }
                val listaPendentesSuper = listaCompleta.filter { it.flEnviadoSuper == 0 }

                // Consolida os indicadores de todos os registros da pessoa
                ajudaCusto.flValorPreenchido = when {
                    // Rows 1,1 give 1, rows 0,0 give 0, and rows 1,0 give -1. The null checks
                    // cannot match here, because the inner select fills the flags with getInt.
                    listaCompleta.all { it.flValorPreenchido == 1 } -> { 1 }
                    listaCompleta.all { it.flValorPreenchido == 0 || it.flValorPreenchido == null } -> { 0 }
                    else -> {-1}
                }

                // A single sent row makes the summary 1, so rows 1,0 give 1, unlike the flag
                // above. -1 is left for values other than 0 and 1, e.g. rows 0,2.
                ajudaCusto.flEnviado = when {
                    listaCompleta.any { it.flEnviado == 1 } -> { 1 }
                    listaCompleta.all { it.flEnviado == 0 || it.flEnviado == null } -> { 0 }
                    else -> {-1}
                }

                // All rows at 1 give 1. Any row at 0 gives 0, so rows 1,0 give 0, while rows 1,2
                // give -1.
                ajudaCusto.flEnviadoSuper = when {
                    listaCompleta.all { it.flEnviadoSuper == 1 } -> { 1 }
                    listaCompleta.any { it.flEnviadoSuper == 0 || it.flEnviadoSuper == null } -> { 0 }
                    else -> {-1}
                }

                // Rows with valorTotal 10.5 and 4.5 give 15.0.
                ajudaCusto.valorTotal = listaCompleta.sumByDouble { it.valorTotal!! }
                // These are counts over the person's rows, e.g. flEnviado 1,0,0 gives pendentes 2.
                // pendentes_super counts flEnviadoSuper 0 the same way.
                ajudaCusto.pendentes = listaPendentes.size
                ajudaCusto.pendentes_super = listaPendentesSuper.size
                ajudaCusto.nivel = nivel
                listaAjudaCusto.add(ajudaCusto)

            } while (cursor.moveToNext())
        }

        cursor.close()
        return listaAjudaCusto
    }

    fun selectEnvio(): ArrayList<AjudaCustoNovo> {
        // Uses the same filter as updateEnvio: rows with a value filled in that have not been
        // sent. flEnviadoSuper is not read into the results.
        val query = "SELECT * FROM TB_Ajuda_Custo_Novo WHERE flValorPreenchido = 1 AND flEnviado = 0"

        val cursor = executaQuery(query)

        val listaAjudaCusto = ArrayList<AjudaCustoNovo>()

        if(cursor.moveToFirst()) {
            do {
                val ajudaCusto = AjudaCustoNovo()
                ajudaCusto.codCompetenciaAjudaCusto = cursor.getInt(cursor.getColumnIndex("codCompetenciaAjudaCusto"))
                ajudaCusto.codCompetencia = cursor.getInt(cursor.getColumnIndex("codCompetencia"))
                ajudaCusto.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                ajudaCusto.nomePessoa = cursor.getString(cursor.getColumnIndex("nomePessoa"))
                ajudaCusto.codLojaInicio = cursor.getInt(cursor.getColumnIndex("codLojaInicio"))
                ajudaCusto.codLojaFim = cursor.getInt(cursor.getColumnIndex("codLojaFim"))
                ajudaCusto.qtdVisitas = cursor.getInt(cursor.getColumnIndex("qtdVisitas"))
                ajudaCusto.valorVisita = cursor.getDouble(cursor.getColumnIndex("valorVisita"))
                ajudaCusto.valorTotal = cursor.getDouble(cursor.getColumnIndex("valorTotal"))
                ajudaCusto.codBandeira = cursor.getInt(cursor.getColumnIndex("codBandeira"))
                ajudaCusto.desLojaInicio = cursor.getString(cursor.getColumnIndex("desLojaInicio"))
                ajudaCusto.desLojaFim = cursor.getString(cursor.getColumnIndex("desLojaFim"))
                ajudaCusto.enderecoLojaInicio = cursor.getString(cursor.getColumnIndex("enderecoLojaInicio"))
                ajudaCusto.enderecoLojaFim = cursor.getString(cursor.getColumnIndex("enderecoLojaFim"))
                ajudaCusto.flValorPreenchido = cursor.getInt(cursor.getColumnIndex("flValorPreenchido"))
                ajudaCusto.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))
                ajudaCusto.desCompetencia = cursor.getString(cursor.getColumnIndex("desCompetencia"))
                listaAjudaCusto.add(ajudaCusto)

            } while (cursor.moveToNext())
        }

        cursor.close()
        return listaAjudaCusto
    }

    /**
     * Call this after selectEnvio has read the rows, since marking them first leaves selectEnvio
     * nothing to return. Rows that meet the filter between the two calls are marked too, without
     * having been read.
     */
    fun updateEnvio() {
        val query = StringBuilder()
        query.append("UPDATE TB_Ajuda_Custo_Novo SET flEnviado = 1 WHERE flValorPreenchido = 1 AND flEnviado = 0 ")

        executaNoQuery(query.toString())
    }

    fun selectEnvioSuper(codPessoa: Int): ArrayList<AjudaCustoNovo> {
        // ifnull treats rows whose flEnviadoSuper is NULL the same as rows holding 0. flEnviado
        // plays no part in this filter.
        val query = "SELECT * FROM TB_Ajuda_Custo_Novo WHERE ifnull(flEnviadoSuper,0) = 0 AND codPessoa = ? "

        val cursor = executaQuery(query, codPessoa)

        val listaAjudaCusto = ArrayList<AjudaCustoNovo>()

        if(cursor.moveToFirst()) {
            do {
                val ajudaCusto = AjudaCustoNovo()
                ajudaCusto.codCompetenciaAjudaCusto = cursor.getInt(cursor.getColumnIndex("codCompetenciaAjudaCusto"))
                ajudaCusto.codCompetencia = cursor.getInt(cursor.getColumnIndex("codCompetencia"))
                ajudaCusto.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                ajudaCusto.nomePessoa = cursor.getString(cursor.getColumnIndex("nomePessoa"))
                ajudaCusto.codLojaInicio = cursor.getInt(cursor.getColumnIndex("codLojaInicio"))
                ajudaCusto.codLojaFim = cursor.getInt(cursor.getColumnIndex("codLojaFim"))
                ajudaCusto.qtdVisitas = cursor.getInt(cursor.getColumnIndex("qtdVisitas"))
                ajudaCusto.valorVisita = cursor.getDouble(cursor.getColumnIndex("valorVisita"))
                ajudaCusto.valorTotal = cursor.getDouble(cursor.getColumnIndex("valorTotal"))
                ajudaCusto.codBandeira = cursor.getInt(cursor.getColumnIndex("codBandeira"))
                ajudaCusto.desLojaInicio = cursor.getString(cursor.getColumnIndex("desLojaInicio"))
                ajudaCusto.desLojaFim = cursor.getString(cursor.getColumnIndex("desLojaFim"))
                ajudaCusto.enderecoLojaInicio = cursor.getString(cursor.getColumnIndex("enderecoLojaInicio"))
                ajudaCusto.enderecoLojaFim = cursor.getString(cursor.getColumnIndex("enderecoLojaFim"))
                ajudaCusto.flValorPreenchido = cursor.getInt(cursor.getColumnIndex("flValorPreenchido"))
                ajudaCusto.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))
                ajudaCusto.flEnviadoSuper = cursor.getInt(cursor.getColumnIndex("flEnviadoSuper"))
                ajudaCusto.desCompetencia = cursor.getString(cursor.getColumnIndex("desCompetencia"))
                listaAjudaCusto.add(ajudaCusto)

            } while (cursor.moveToNext())
        }

        cursor.close()
        return listaAjudaCusto
    }

    fun select(nivel: Int, codPessoa: Int): ArrayList<AjudaCustoNovo> {
        // IN (?) with one bound value acts as an equality on codPessoa. The result is sorted by
        // codLojaInicio and then codLojaFim.
        val query = "SELECT * FROM TB_Ajuda_Custo_Novo WHERE codPessoa in (?) ORDER BY  codLojaInicio, codLojaFim"

        val cursor = executaQuery(query, codPessoa)

        val listaAjudaCusto = ArrayList<AjudaCustoNovo>()

        if(cursor.moveToFirst()) {
            do {
                val ajudaCusto = AjudaCustoNovo()
                ajudaCusto.codCompetenciaAjudaCusto = cursor.getInt(cursor.getColumnIndex("codCompetenciaAjudaCusto"))
                ajudaCusto.codCompetencia = cursor.getInt(cursor.getColumnIndex("codCompetencia"))
                ajudaCusto.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                ajudaCusto.nomePessoa = cursor.getString(cursor.getColumnIndex("nomePessoa"))
                ajudaCusto.codLojaInicio = cursor.getInt(cursor.getColumnIndex("codLojaInicio"))
                ajudaCusto.codLojaFim = cursor.getInt(cursor.getColumnIndex("codLojaFim"))
                ajudaCusto.qtdVisitas = cursor.getInt(cursor.getColumnIndex("qtdVisitas"))
                ajudaCusto.valorVisita = cursor.getDouble(cursor.getColumnIndex("valorVisita"))
                ajudaCusto.valorTotal = cursor.getDouble(cursor.getColumnIndex("valorTotal"))
                ajudaCusto.codBandeira = cursor.getInt(cursor.getColumnIndex("codBandeira"))
                ajudaCusto.desLojaInicio = cursor.getString(cursor.getColumnIndex("desLojaInicio"))
                ajudaCusto.desLojaFim = cursor.getString(cursor.getColumnIndex("desLojaFim"))
                ajudaCusto.enderecoLojaInicio = cursor.getString(cursor.getColumnIndex("enderecoLojaInicio"))
                ajudaCusto.enderecoLojaFim = cursor.getString(cursor.getColumnIndex("enderecoLojaFim"))
                ajudaCusto.flValorPreenchido = cursor.getInt(cursor.getColumnIndex("flValorPreenchido"))
                ajudaCusto.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))
                ajudaCusto.flEnviadoSuper = cursor.getInt(cursor.getColumnIndex("flEnviadoSuper"))
                ajudaCusto.desCompetencia = cursor.getString(cursor.getColumnIndex("desCompetencia"))
                ajudaCusto.nivel = nivel

                // Here pendentes and pendentes_super come from this row's flags alone, so each is
                // 0 or 1 rather than a count. For example, flEnviado 1 gives pendentes 1.
                ajudaCusto.pendentes = if (ajudaCusto.flEnviado == 0) 0 else 1
                ajudaCusto.pendentes_super = if (ajudaCusto.flEnviadoSuper == 0) 0 else 1

                listaAjudaCusto.add(ajudaCusto)

            } while (cursor.moveToNext())
        }

        cursor.close()
        return listaAjudaCusto
    }

}
