/*
 * Stores and reads the rows of the expense-allowance report table TB_Relatorio_Ajuda_Custo_Novo
 * through the executaNoQuery and executaQuery helpers inherited from DAOHelper. Rows go in one at
 * a time through insert, either in a plain loop (inserirNew) or with loading-screen updates after
 * each row (inserir), and deletar empties the table. Reading is a four-level drill-down:
 * selectPessoa lists people, selectCompetencia lists a person's competencias,
 * selectCompetenciaDatas lists route dates, and selectCompetenciaLojas returns the full rows of
 * one date. Each upper level's valorVisita is not stored but summed by the private selectValor
 * helpers, which query the level below again. Those sums therefore bottom out in
 * selectCompetenciaLojas, where rows not flagged flElegivelAjc = 1 count as 0.0.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.RelatorioAjudaCustoNovo
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper

/**
 * Declares no fields of its own, so every method reads the table as it stands at the moment of the
 * call.
 */
class RelatorioAjudaCustoDAOHelper : DAOHelper {

    /**
     *	construtor
     *
     *	@param	db banco de dados SQLite
     */
    constructor(db: SQLiteDatabase) : super(db) {}

    /**
     *	Inserir RelatorioAjudaCustoNovo no banco de dados
     *
     *	@param	relatorioAjudaCustoNovo objeto para ser inserido
     */
    fun insert(relatorioAjudaCustoNovo: RelatorioAjudaCustoNovo) {
        // The 28 columns and 28 placeholders are matched by position to valores[0..27], so adding
        // or reordering a column means changing the column list, the placeholders, the array size
        // and the indices together.
        val sb = "INSERT INTO TB_Relatorio_Ajuda_Custo_Novo (codCompetenciaAjudaCustoDetalhe," +
                " codCompetencia, desCompetencia, dataInicio," +
                " dataFim, codRota, desRota," +
                " nomPessoa, nomPessoaSuperior, dataRoteiro," +
                " codLojaInicio, desBandeiraInicio, nomFantasiaInicio," +
                " enderecoInicio, cidadeInicio, ufInicio," +
                " codLojaFim, desBandeiraFim, nomFantasiaFim," +
                " enderecoFim, cidadeFim, ufFim," +
                "desJustificativa, flElegivelAjc, codPessoa, codPessoaSuperior," +
                " valorVisita, codJustificativa) " +
                "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Every property is unwrapped with !!, so a single null field throws a
        // NullPointerException while the array is being filled, before executaNoQuery runs.
        val valores = arrayOfNulls<Any>(28)
        valores[0] = relatorioAjudaCustoNovo.codCompetenciaAjudaCustoDetalhe!!
        valores[1] = relatorioAjudaCustoNovo.codCompetencia!!
        valores[2] = relatorioAjudaCustoNovo.desCompetencia!!
        valores[3] = relatorioAjudaCustoNovo.dataInicio!!
        valores[4] = relatorioAjudaCustoNovo.dataFim!!
        valores[5] = relatorioAjudaCustoNovo.codRota!!
        valores[6] = relatorioAjudaCustoNovo.desRota!!
        valores[7] = relatorioAjudaCustoNovo.nomPessoa!!
        valores[8] = relatorioAjudaCustoNovo.nomPessoaSuperior!!
        valores[9] = relatorioAjudaCustoNovo.dataRoteiro!!
        valores[10] = relatorioAjudaCustoNovo.codLojaInicio!!
        valores[11] = relatorioAjudaCustoNovo.desBandeiraInicio!!
        valores[12] = relatorioAjudaCustoNovo.nomFantasiaInicio!!
        valores[13] = relatorioAjudaCustoNovo.enderecoInicio!!
        valores[14] = relatorioAjudaCustoNovo.cidadeInicio!!
        valores[15] = relatorioAjudaCustoNovo.ufInicio!!
        valores[16] = relatorioAjudaCustoNovo.codLojaFim!!
        valores[17] = relatorioAjudaCustoNovo.desBandeiraFim!!
        valores[18] = relatorioAjudaCustoNovo.nomFantasiaFim!!
        valores[19] = relatorioAjudaCustoNovo.enderecoFim!!
        valores[20] = relatorioAjudaCustoNovo.cidadeFim!!
        valores[21] = relatorioAjudaCustoNovo.ufFim!!
        valores[22] = relatorioAjudaCustoNovo.desJustificativa!!
        valores[23] = relatorioAjudaCustoNovo.flElegivelAjc!!
        valores[24] = relatorioAjudaCustoNovo.codPessoa!!
        valores[25] = relatorioAjudaCustoNovo.codPessoaSuperior!!
        valores[26] = relatorioAjudaCustoNovo.valorVisita!!
        valores[27] = relatorioAjudaCustoNovo.codJustificativa!!
        // The spread operator passes the 28 array elements as separate bind arguments rather than
        // as one array argument.
        executaNoQuery(sb, *valores)
    }

    /**
     * 	Deletar RelatorioAjudaCustoNovo do banco de dados
     */
    fun deletar() {
        // There is no WHERE clause, so this removes every row of the report table.
        val sb = "DELETE FROM TB_Relatorio_Ajuda_Custo_Novo"
        executaNoQuery(sb)
    }

    /**
     *	Inserir ArrayList<RelatorioAjudaCustoNovo> no banco de dados
     *
     *	@param	lista, ArrayList<RelatorioAjudaCustoNovo>
     */
    fun inserir(lista: ArrayList<RelatorioAjudaCustoNovo>, context: Context) {
        // Called once with the list size before any insert; inside Util.manipulaLoading the last
        // argument selects the kind of update, and here it is 3.
        Util.manipulaLoading(context,
                /* count */ lista.size,
                /* msgLoading */ "",
                /* TipoTaskAsync */ 3)

        // For an empty list the range is 0..-1, so no row is inserted, although the loading set-up
        // call above has already run with a count of 0.
        for (i in 0..(lista.size-1)) {
            val obj = lista[i]

            insert(obj)

            // The _TIPO marker in the generic loading text is replaced with the text for this
            // report. The String.format below then relies on the resource keeping two format
            // specifiers for the position and the total.
            var msg = context.resources.getString(R.string.loading_manipulacao)
                    .replace("_TIPO", context.resources.getString(R.string.msg_insert_relatorio_dados_ajuda_custo))
            // i is zero-based, so i + 1 is shown: with 5 items the messages run from 1 of 5 to 5 of 5.
            msg = String.format(msg, i + 1, lista.size)

            // After each insert the text update is sent with count 0, and then the progress count
            // i + 1 is sent with an empty message.
            Util.manipulaLoading(context, 0, msg, 1)
            Util.manipulaLoading(context, i + 1, "", 2)
        }
    }
	
	// Insere os registros sem atualizar o loading
	fun inserirNew(lista: ArrayList<RelatorioAjudaCustoNovo>) {
		// Same insert loop with no Context and no loading calls; an empty list does nothing.
		for (i in 0..(lista.size-1)) {
            val obj = lista[i]
            insert(obj)
        }
	}
    /**
     *	Retornar ArrayList<RelatorioAjudaCustoNovo> com as datas de roteiro da competencia da pessoa
     *
     * 	@param	nivel do relatorio
     * 	@param	codPessoa da pessoa
     * 	@param	codCompetencia da competencia
     *
     *	@return	ArrayList relatorioAjudaCustoNovo
     */
    fun selectCompetenciaDatas(nivel: Int, codPessoa: Int, codCompetencia: Int): ArrayList<RelatorioAjudaCustoNovo> {
        // DISTINCT over these five columns yields one entry per route date unless a date's rows
        // differ in nomPessoa or desCompetencia. Dates are ordered by their stored text.
        val sb = "SELECT DISTINCT codPessoa, nomPessoa, codCompetencia, " +
                "desCompetencia, dataRoteiro FROM TB_Relatorio_Ajuda_Custo_Novo " +
                "WHERE codCompetencia IN (?) and codPessoa in (?) ORDER BY  dataRoteiro "
        val cursor = executaQuery(sb, codCompetencia, codPessoa)

        val lstDados = ArrayList<RelatorioAjudaCustoNovo>()
        if (cursor.moveToFirst()) {
            do {
                val obj = RelatorioAjudaCustoNovo()
                // Taken from the parameter instead of the cursor; the WHERE clause makes the two
                // equal.
                obj.codPessoa = codPessoa
                obj.nomPessoa = cursor.getString(cursor.getColumnIndex("nomPessoa"))
                obj.codCompetencia = cursor.getInt(cursor.getColumnIndex("codCompetencia"))
                obj.desCompetencia = cursor.getString(cursor.getColumnIndex("desCompetencia"))
                obj.dataRoteiro = cursor.getString(cursor.getColumnIndex("dataRoteiro"))
                // Each date runs a further query through selectValorData, so a competencia with 10
                // dates costs 11 queries. The !! relies on dataRoteiro being non-null in the row.
                obj.valorVisita = selectValorData(codPessoa, codCompetencia, obj.dataRoteiro!!)
                obj.nivel = nivel

                lstDados.add(obj)
            } while (cursor.moveToNext())
        }
        // The loop above runs the nested queries while this cursor is still open, and the cursor
        // is closed only after the last row.
        cursor.close()
        return lstDados
    }

    /**
     * Sums the visit values of one date's stores. Example: stores worth 12.5 and 7.5, with only
     * the second flagged flElegivelAjc = 1, give a total of 7.5.
     */
    private fun selectValorData(codPessoa: Int, codCompetencia: Int, dataRoteiro: String): Double {
        var valor = 0.0
        for (obj in selectCompetenciaLojas(/* nivel */ 0, codPessoa, codCompetencia, dataRoteiro)) {
            valor += obj.valorVisita!!
        }

        return valor
    }

    /**
     * Sums the per-date totals of one competencia; dates worth 7.5 and 10.0 give 17.5. nivel 0 is
     * passed because only valorVisita is read.
     */
    private fun selectValorCompetencia(codPessoa: Int, codCompetencia: Int): Double {
        var valor = 0.0
        for (obj in selectCompetenciaDatas(/* nivel */ 0, codPessoa, codCompetencia)) {
            valor += obj.valorVisita!!
        }

        return valor
    }

    /**
     * Sums the competencia totals, and each of those sums its dates again, so one person's total
     * repeats the whole chain of queries down to the store rows.
     */
    private fun selectValorPessoa(codPessoa: Int): Double {
        var valor = 0.0
        for (obj in selectCompetencia(/* nivel */ 0, codPessoa)) {
            valor += obj.valorVisita!!
        }

        return valor
    }

    /**
     *	Retornar ArrayList<RelatorioAjudaCustoNovo> com as lojas da data de roteiro
     *
     * 	@param	nivel do relatorio
     * 	@param	codPessoa da pessoa
     * 	@param	codCompetencia da competencia
     * 	@param	dataRoteiro data do roteiro
     *
     *	@return	ArrayList relatorioAjudaCustoNovo
     */
    fun selectCompetenciaLojas(nivel: Int, codPessoa: Int, codCompetencia: Int, dataRoteiro: String): ArrayList<RelatorioAjudaCustoNovo> {
        // SELECT * reads every column. DESC applies only to codLojaFim, so rows are sorted by
        // codLojaInicio ascending, then codLojaFim descending.
        val sb = "SELECT * FROM TB_Relatorio_Ajuda_Custo_Novo WHERE codCompetencia IN (?) " +
                "AND  dataRoteiro IN (?) and codPessoa in (?) " +
                "ORDER BY codLojaInicio, codLojaFim DESC "
        // Bind values follow placeholder order: competencia, route date, person.
        val cursor = executaQuery(sb, codCompetencia, dataRoteiro, codPessoa)

        val lstDados = ArrayList<RelatorioAjudaCustoNovo>()
        if (cursor.moveToFirst()) {
            do {
                val obj = RelatorioAjudaCustoNovo()
                obj.codCompetencia = cursor.getInt(cursor.getColumnIndex("codCompetencia"))
                obj.desCompetencia = cursor.getString(cursor.getColumnIndex("desCompetencia"))
                obj.dataInicio = cursor.getString(cursor.getColumnIndex("dataInicio"))
                obj.dataFim = cursor.getString(cursor.getColumnIndex("dataFim"))
                obj.codRota = cursor.getInt(cursor.getColumnIndex("codRota"))
                obj.desRota = cursor.getString(cursor.getColumnIndex("desRota"))
                obj.nomPessoa = cursor.getString(cursor.getColumnIndex("nomPessoa"))
                obj.nomPessoaSuperior = cursor.getString(cursor.getColumnIndex("nomPessoaSuperior"))
                obj.dataRoteiro = cursor.getString(cursor.getColumnIndex("dataRoteiro"))
                obj.codLojaInicio = cursor.getInt(cursor.getColumnIndex("codLojaInicio"))
                obj.desBandeiraInicio = cursor.getString(cursor.getColumnIndex("desBandeiraInicio"))
                obj.nomFantasiaInicio = cursor.getString(cursor.getColumnIndex("nomFantasiaInicio"))
                obj.enderecoInicio = cursor.getString(cursor.getColumnIndex("enderecoInicio"))
                obj.cidadeInicio = cursor.getString(cursor.getColumnIndex("cidadeInicio"))
                obj.ufInicio = cursor.getString(cursor.getColumnIndex("ufInicio"))
                obj.codLojaFim = cursor.getInt(cursor.getColumnIndex("codLojaFim"))
                obj.desBandeiraFim = cursor.getString(cursor.getColumnIndex("desBandeiraFim"))
                obj.nomFantasiaFim = cursor.getString(cursor.getColumnIndex("nomFantasiaFim"))
                obj.enderecoFim = cursor.getString(cursor.getColumnIndex("enderecoFim"))
                obj.cidadeFim = cursor.getString(cursor.getColumnIndex("cidadeFim"))
                obj.ufFim = cursor.getString(cursor.getColumnIndex("ufFim"))
                obj.desJustificativa = cursor.getString(cursor.getColumnIndex("desJustificativa"))
                obj.flElegivelAjc = cursor.getInt(cursor.getColumnIndex("flElegivelAjc"))
                obj.codJustificativa = cursor.getInt(cursor.getColumnIndex("codJustificativa"))
                // Only rows whose flElegivelAjc equals 1 keep the stored valorVisita; any other
                // value, including 0 or a null column (read as 0), counts as 0.0.
                obj.valorVisita = if (obj.flElegivelAjc == 1) {
                    cursor.getDouble(cursor.getColumnIndex("valorVisita"))
                } else {
                    0.0
                }
                obj.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                obj.codPessoaSuperior = cursor.getInt(cursor.getColumnIndex("codPessoaSuperior"))
                obj.nivel = nivel

                lstDados.add(obj)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return lstDados
    }

    /**
     *	Retornar ArrayList<RelatorioAjudaCustoNovo> com as competencias da pessoa
     *
     * 	@param	nivel do relatorio
     * 	@param	codPessoa da pessoa
     *
     *	@return	ArrayList relatorioAjudaCustoNovo
     */
    fun selectCompetencia(nivel: Int, codPessoa: Int): ArrayList<RelatorioAjudaCustoNovo> {
        // DISTINCT includes dataInicio and dataFim, so a competencia whose rows carry different
        // start or end dates is listed once per combination, and each entry receives the full
        // competencia total.
        val sb = "SELECT DISTINCT codPessoa, nomPessoa, codCompetencia," +
                " desCompetencia, dataInicio, dataFim FROM TB_Relatorio_Ajuda_Custo_Novo " +
                "WHERE codPessoa IN (?) ORDER BY  desCompetencia "
        val cursor = executaQuery(sb, codPessoa)

        val lstDados = ArrayList<RelatorioAjudaCustoNovo>()
        if (cursor.moveToFirst()) {
            do {
                val obj = RelatorioAjudaCustoNovo()
                obj.nivel = nivel
                obj.codPessoa = codPessoa
                obj.nomPessoa = cursor.getString(cursor.getColumnIndex("nomPessoa"))
                obj.codCompetencia = cursor.getInt(cursor.getColumnIndex("codCompetencia"))
                obj.desCompetencia = cursor.getString(cursor.getColumnIndex("desCompetencia"))
                obj.dataInicio = cursor.getString(cursor.getColumnIndex("dataInicio"))
                obj.dataFim = cursor.getString(cursor.getColumnIndex("dataFim"))
                // The !! relies on codCompetencia being read from the row above; a null column is
                // read by getInt as 0 rather than null.
                obj.valorVisita = selectValorCompetencia(codPessoa, obj.codCompetencia!!)

                lstDados.add(obj)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return lstDados
    }

    /**
     *	Retornar ArrayList<RelatorioAjudaCustoNovo> com as pessoas
     *
     * 	@param	nivel do relatorio
     *
     *	@return	ArrayList relatorioAjudaCustoNovo
     */
    fun selectPessoa(nivel: Int): ArrayList<RelatorioAjudaCustoNovo> {
        // One entry per distinct codPessoa and nomPessoa pair, ordered by name; no filter is
        // applied.
        val sb = "SELECT DISTINCT codPessoa, nomPessoa FROM TB_Relatorio_Ajuda_Custo_Novo " +
                " ORDER BY  nomPessoa "
        val cursor = executaQuery(sb)

        val lstDados = ArrayList<RelatorioAjudaCustoNovo>()
        if (cursor.moveToFirst()) {
            do {
                val obj = RelatorioAjudaCustoNovo()
                obj.nivel = nivel
                obj.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                obj.nomPessoa = cursor.getString(cursor.getColumnIndex("nomPessoa"))
                // Each listed person triggers a full recomputation through selectValorPessoa, so
                // listing n people runs the competencia, date and store queries for each of them.
                obj.valorVisita = selectValorPessoa(obj.codPessoa!!)

                lstDados.add(obj)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return lstDados
    }
}
