/*
 * Reads and writes the form tables of a local SQLite database: form definitions, their question,
 * SKU and hierarchy rows, and the collection headers in TB_Formulario_Coleta_Cabecalho with their
 * answers. Inserts take column values from Tables.insert and the table name from each model's
 * table property. Deletes and lookups go through the inherited executaNoQuery and executaQuery,
 * and the ? placeholders are bound in the order the arguments are passed. The list queries build
 * one model per cursor row, then run one more status query per row, which reduces the status
 * values 0, 1 and 2 of the matching headers to one number. selectFormularioReps reads headers with
 * status 2 and flEnviado 0, and updateFormReps sets flEnviado to 1, which takes a header out of
 * that list.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import br.com.jalvetec.pg_promotores.coleta.formulario.util.QueryFormularioHierarquia
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.FormularioColetaCabecalho
import br.com.jalvetec.pg_promotores.regras.model.FormularioColetaResposta
import br.com.jalvetec.pg_promotores.regras.model.FormularioHierarquia
import br.com.jalvetec.pg_promotores.regras.model.FormularioSku
import br.com.jalvetec.pg_promotores.regras.model.Formulario_Perguntas
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

/**
 * Data-access helper over the SQLiteDatabase handed to DAOHelper. It keeps no state of its own, so
 * every method runs a fresh query against that database.
 */
class FormularioDAOHelper @Throws(Exception::class) constructor(
    db: SQLiteDatabase
) : DAOHelper(db) {

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on error, and these four overloads do
     * not pass that value on, so callers get no row id back.
     */
    @Throws(Exception::class)
    fun insert(formulario: Formulario) { db.insert(formulario.table, null, Tables.insert(formulario)) }
    @Throws(Exception::class)
    fun insert(formularioPerguntas: Formulario_Perguntas) { db.insert(formularioPerguntas.table, null, Tables.insert(formularioPerguntas)) }
    @Throws(Exception::class)
    fun insert(formularioSku: FormularioSku) { db.insert(formularioSku.table, null, Tables.insert(formularioSku)) }
    @Throws(Exception::class)
    fun insert(model: FormularioHierarquia) { db.insert(model.table, null, Tables.insert(model)) }

    /**
     * Clears the form, question and SKU tables one statement at a time. The hierarchy table is not
     * in this list and is cleared by deletarFormularioHierarquia.
     */
    @Throws(Exception::class)
    fun deletarTudo() {
        arrayOf("TB_Formulario",
                "TB_Formulario_Perguntas",
                "TB_Formulario_Sku")
            .forEach { executaNoQuery("DELETE FROM %s".format(it)) }
    }

    @Throws(Exception::class)
    fun deletarFormulario()  = arrayOf("TB_Formulario").forEach { executaNoQuery("DELETE FROM %s".format(it)) }
    @Throws(Exception::class)
    fun deletarFormularioPerguntas()  = arrayOf("TB_Formulario_Perguntas").forEach { executaNoQuery("DELETE FROM %s".format(it)) }
    @Throws(Exception::class)
    fun deletarFormularioSku()  = arrayOf("TB_Formulario_Sku").forEach { executaNoQuery("DELETE FROM %s".format(it)) }
    /**
     * Both arguments are comma-separated code lists that listaCodigos normalises. For example,
     * codLojas "1,2" and codFormularios "'10','11'" give codLoja in (1,2) AND codFormulario IN
     * (10,11), so every store/form combination is removed, not just matching pairs.
     */
    @Throws(Exception::class)
    fun deletarFormularioSkus(codLojas: String, codFormularios: String)  = arrayOf("TB_Formulario_Sku").forEach { executaNoQuery("DELETE FROM %s WHERE codLoja in (%s) AND codFormulario IN (%s)".format(it, listaCodigos(codLojas), listaCodigos(codFormularios))) }

    @Throws(Exception::class)
    fun deletarFormularioHierarquia() = arrayOf("TB_Formulario_Hierarquia").forEach { executaNoQuery("DELETE FROM %s".format(it)) }
    /**
     * Removes hierarchy rows for the listed stores only, whatever their form. The argument-free
     * overload above empties the whole table.
     */
    @Throws(Exception::class)
    fun deletarFormularioHierarquia(codLojas: String) = arrayOf("TB_Formulario_Hierarquia").forEach { executaNoQuery("DELETE FROM %s WHERE codLoja in (%s) ".format(it, listaCodigos(codLojas))) }

    /**
     * Turns a loose list such as " '12', 7 ,," into "12,7". Each piece is trimmed of spaces and
     * single quotes, empty pieces are dropped, and the rest is parsed as Long, so any non-numeric
     * piece throws NumberFormatException before SQL is built. Because only digits and commas come
     * back, the result can be spliced into an IN (...) list, which a single ? placeholder cannot
     * expand.
     */
    private fun listaCodigos(codigos: String): String =
        codigos.split(",")
            .map { it.trim().trim('\'').trim() }
            .filter { it.isNotEmpty() }
            .map { it.toLong() }
            .joinToString(",")

    /**
     * Quotes a table name as an SQL identifier and doubles any embedded double quote, so my"t
     * becomes "my""t". A placeholder can't bind a table name, so the name is placed in the text
     * this way.
     */
    private fun nomeTabela(tabela: String): String = "\"" + tabela.replace("\"", "\"\"") + "\""

    /**
     * Deletes only from TB_Formulario. The store's SKU and hierarchy rows stay until
     * deletarFormularioSkus or deletarFormularioHierarquia is called.
     */
    @Throws(Exception::class)
    fun deletarLoja(codLojas: String) {
        arrayOf("TB_Formulario").forEach { executaNoQuery("DELETE FROM %s WHERE codLoja IN (%s) ".format(it, listaCodigos(codLojas))) }
    }

    @Throws(Exception::class)
    fun deletarFormularioPergunta_E_Sku(codFormulario: String, tabela : String) {
        arrayOf("$tabela").forEach {
            executaNoQuery("DELETE FROM %s WHERE codFormulario IN (%s) ".format(
                nomeTabela(it), listaCodigos(codFormulario)))
        }
    }

    /**
     * Unlike the string variants above, this one binds a single store and a single form as
     * placeholders. A one-value IN (?) behaves like an equality test.
     */
    @Throws(Exception::class)
    fun deletarFormularioPergunta_Sku(codLoja: Int, codFormulario: Int) {
        var sql = StringBuilder()
        sql.append("DELETE FROM TB_Formulario_Sku ")
        sql.append("WHERE codLoja IN (?) ")
        sql.append("AND codFormulario IN (?) ")

        executaNoQuery(sql.toString(), codLoja, codFormulario)
    }

    /**
     * Returns true when the form has at least one question row. The !! throws NullPointerException
     * when codFormulario is null, before any query runs.
     */
    @Throws(Exception::class)
    fun validaFormularioPergunta(codFormulario: Int?) : Boolean {
        var sql = StringBuilder()
        sql.append("SELECT * FROM TB_Formulario_Perguntas ")
        sql.append("WHERE codFormulario IN (?) ")

        val cursor = executaQuery(sql.toString(), codFormulario!!)

        var valida = if (cursor != null && cursor.count > 0) true else false
        cursor?.close()

        return valida
    }

    /**
     * Same check as validaFormularioPergunta, made against the SKU table.
     */
    @Throws(Exception::class)
    fun validaFormularioSku(codFormulario: Int?) : Boolean {
        var sql = StringBuilder()
        sql.append("SELECT * FROM TB_Formulario_Sku ")
        sql.append("WHERE codFormulario IN (?) ")

        val cursor = executaQuery(sql.toString(), codFormulario!!)

        var valida = if (cursor != null && cursor.count > 0) true else false
        cursor?.close()

        return valida
    }

    /**
     * Lists the forms of one store that can be collected in the given survey. The three UNION ALL
     * branches pick type 1 forms with no extra condition, type 4 forms that have at least one SKU
     * row, and types 5, 6 and 7 that have at least one hierarchy row. The inner joins enforce
     * those conditions, and GROUP BY folds the duplicate rows they create.
     */
    @Throws(Exception::class)
    fun select(codPesquisa: Int, codLoja : Int) : ArrayList<Formulario> {
        var lista = ArrayList<Formulario>()
        var sql = StringBuilder()

        sql.append("SELECT DISTINCT ")
        sql.append("    f.codLoja, f.codFormulario, f.desFormulario, f.codTipoFormulario, f.desTipoFormulario, f.flMultiplasRespostas,")
        // For type 1 forms, contadorStatus counts the survey's headers for the form. The subquery
        // does not filter on store. The other branches put a literal 0 in this column.
        sql.append("       (SELECT COUNT(1) FROM TB_Formulario_Coleta_Cabecalho c WHERE c.codPesquisa IN (?) AND f.codFormulario = c.codFormulario) as contadorStatus ")
        sql.append("FROM TB_Formulario f")
        sql.append("    ")
        sql.append("WHERE f.codLoja IN (?) AND f.codTipoFormulario = 1 ")
        sql.append("GROUP BY f.codLoja, f.codFormulario, f.desFormulario, f.codTipoFormulario, f.desTipoFormulario, f.flMultiplasRespostas ")
        sql.append("UNION ALL ")
        sql.append("    ")
        sql.append("SELECT DISTINCT ")
        sql.append("    f.codLoja, f.codFormulario, f.desFormulario, f.codTipoFormulario, f.desTipoFormulario, f.flMultiplasRespostas, ")
        sql.append("    0 AS contadorStatus ")
        sql.append("FROM TB_Formulario_Sku fs ")
        sql.append("INNER JOIN TB_Formulario f ON fs.codFormulario = f.codFormulario and fs.codLoja = f.codLoja ")
        sql.append("WHERE f.codLoja IN (?) AND f.codTipoFormulario = 4 ")
        sql.append("GROUP BY f.codLoja, f.codFormulario, f.desFormulario, f.codTipoFormulario, f.desTipoFormulario, f.flMultiplasRespostas ")
        sql.append("UNION ALL ")
        sql.append("    ")
        sql.append("SELECT DISTINCT ")
        sql.append("    f.codLoja, f.codFormulario, f.desFormulario, f.codTipoFormulario, f.desTipoFormulario, f.flMultiplasRespostas, ")
        sql.append("    0 AS contadorStatus ")
        sql.append("FROM TB_Formulario_Hierarquia fh ")
        sql.append("INNER JOIN TB_Formulario f ON fh.codFormulario = f.codFormulario and fh.codLoja = f.codLoja ")
        sql.append("WHERE f.codLoja IN (?) AND f.codTipoFormulario IN (5,6,7) ")
        sql.append("GROUP BY f.codLoja, f.codFormulario, f.desFormulario, f.codTipoFormulario, f.desTipoFormulario, f.flMultiplasRespostas ")

        // The argument order follows the placeholders: the survey for the first branch's subquery,
        // then the store once for each of the three branches.
        val cursor = executaQuery(sql.toString(), codPesquisa, codLoja, codLoja, codLoja)

        if (cursor.moveToFirst())
        {
            do
            {
                var ref = Formulario()

                ref.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))

                ref.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                ref.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))

                ref.codTipoFormulario = cursor.getInt(cursor.getColumnIndex("codTipoFormulario"))
                ref.desTipoFormulario = cursor.getString(cursor.getColumnIndex("desTipoFormulario"))

                ref.flMultiplasRespostas = cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas"))

                ref.contadorColeta = cursor.getInt(cursor.getColumnIndex("contadorStatus"))

                // Runs one extra query for each listed form, so the number of round trips grows
                // with the number of forms.
                ref.status = selectStatus(codPesquisa, codLoja, ref.codFormulario!!, ref.codTipoFormulario!!)

                lista.add(ref)
            }
            while(cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    /**
     * Reduces the headers that belong to one form to a single status. Types 5–7 match headers
     * through the form's hierarchy rows and types 4 through its SKU rows, both with a LEFT JOIN,
     * so a hierarchy or SKU row that has no header still takes part with status 0. Any other type
     * reads the survey's headers for the form directly.
     */
    private fun selectStatus(codPesquisa: Int, codLoja : Int, codFormulario : Int, codTipoFormulario: Int, codSku : Int = 0, codMarca : Int = 0, codCategoria : Int = 0, codSubCategoria : Int = 0, codLinha : Int = 0) : Int {
        var lista = ArrayList<FormularioColetaCabecalho>()

        var sql = StringBuilder()

        var contadorStatus = 1
        var cursor : Cursor? = null

        // The value set on each branch is the result only when the query returns no rows. Types
        // 4–7 then give 1, and other types give 0.
        if(arrayListOf(5,6,7).contains(codTipoFormulario)) {
            contadorStatus = 1

            sql.append("SELECT                                                                                            ifnull(cc.id, 0) AS id,                                                                    ")
            sql.append("ifnull(cc.codFormulario, fh.codFormulario)              as codFormulario,                  ")
            sql.append("ifnull(cc.codSku, 0)                                    as codSku,                         ")
            sql.append("ifnull(cc.codMarca, fh.codMarca)                        as codMarca,                       ")
            sql.append("ifnull(cc.codCategoria, fh.codCategoria)                as codCategoria,                   ")
            sql.append("ifnull(cc.codSubCategoria, fh.codSubCategoria)          as codSubCategoria,                ")
            sql.append("ifnull(cc.codLinha, fh.codLinha)                         as codLinha,                      ")
            sql.append("ifnull(cc.status, 0)                                    AS status,                         ")
            sql.append("ifnull(cc.flEnviado, 0)                                 as flEnviado ")
            sql.append("FROM TB_Formulario_Hierarquia fh ")
            sql.append("INNER JOIN TB_Formulario f ON f.codFormulario = fh.codFormulario AND f.codLoja = fh.codLoja ")
            sql.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codPesquisa IN (?) AND cc.codFormulario = fh.codFormulario ")

            // Type 7 matches a header to a hierarchy row on marca, categoria and linha, type 6 on
            // marca and linha, and type 5 on all four levels. Codes not listed here are not
            // compared, so they can differ between header and hierarchy row.
            if(codTipoFormulario == 7)
            {
                sql.append(" AND fh.codMarca = cc.codMarca AND fh.codCategoria = cc.codCategoria AND fh.codLinha = cc.codLinha ")
            }
            else if(codTipoFormulario == 6)
            {
                sql.append(" AND fh.codMarca = cc.codMarca AND fh.codLinha = cc.codLinha ")
            }
            else if(codTipoFormulario == 5)
            {
                sql.append(" AND fh.codMarca = cc.codMarca AND fh.codCategoria = cc.codCategoria AND fh.codSubCategoria = cc.codSubCategoria AND fh.codLinha = cc.codLinha ")
            }
            sql.append(" ")
            // The placeholders read survey, form, store, which is the order of the executaQuery
            // arguments below.
            sql.append(" WHERE fh.codFormulario IN (?) AND fh.codLoja IN (?) ")

            cursor = executaQuery(sql.toString(), codPesquisa, codFormulario, codLoja)
        } else if(arrayListOf(4).contains(codTipoFormulario)) {
            contadorStatus = 1

            sql.append("SELECT                                                                                            ifnull(cc.id, 0) AS id,                                                                    ")
            sql.append("ifnull(cc.codFormulario, fs.codFormulario)              as codFormulario,                  ")
            sql.append("ifnull(cc.codSku, fs.codSku)                            as codSku,                         ")
            sql.append("ifnull(cc.codMarca, 0)                                  as codMarca,                       ")
            sql.append("ifnull(cc.codCategoria, 0)                              as codCategoria,                   ")
            sql.append("ifnull(cc.codSubCategoria, 0)                           as codSubCategoria,                ")
            sql.append("ifnull(cc.codLinha, 0)                                  as codLinha,                       ")
            sql.append("ifnull(cc.status, 0)                                    AS status,                         ")
            sql.append("ifnull(cc.flEnviado, 0)                                 as flEnviado ")
            sql.append("FROM TB_Formulario_Sku fs ")
            sql.append("INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario AND f.codLoja = fs.codLoja ")
            sql.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codPesquisa IN (?) AND cc.codFormulario = fs.codFormulario AND fs.codSku = cc.codSku ")
            sql.append("WHERE fs.codFormulario IN (?) AND fs.codLoja IN (?) ")

            cursor = executaQuery(sql.toString(), codPesquisa, codFormulario, codLoja)
        } else {
            contadorStatus = 0
            sql.append("SELECT * FROM TB_Formulario_Coleta_Cabecalho ")
            sql.append("WHERE codPesquisa in (?) AND codFormulario in (?) ")

            cursor = executaQuery(sql.toString(), codPesquisa, codFormulario)
        }

        Log.e("CONTADOR_STATUS", "${cursor!!.count}")
        if (cursor!!.moveToFirst())
        {
            do
            {
                var ref = FormularioColetaCabecalho()

                ref.id = cursor.getInt(cursor.getColumnIndex("id"))
                ref.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                ref.codSku = cursor.getInt(cursor.getColumnIndex("codSku"))
                ref.codMarca = cursor.getInt(cursor.getColumnIndex("codMarca"))
                ref.codCategoria = cursor.getInt(cursor.getColumnIndex("codCategoria"))
                ref.codSubCategoria = cursor.getInt(cursor.getColumnIndex("codSubCategoria"))
                ref.codLinha = cursor.getInt(cursor.getColumnIndex("codLinha"))
                ref.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))
                ref.status = cursor.getInt(cursor.getColumnIndex("status"))

                lista.add(ref)
            }
            while(cursor.moveToNext())
        }

        // With no rows the per-type default stays; all 0 -> 0, all 2 -> 2, mixed -> 1
        if (lista.isNotEmpty()) {
            // Worked example: header statuses [2, 2, 0] are neither all 0 nor all 2, so the result
            // is 1. Statuses [2, 2] give 2.
            contadorStatus = if (lista.all { validar -> validar.status == 0 }) {
                0
            } else if (lista.all { validar -> validar.status == 2 }) {
                2
            } else {
                1
            }
        }

        Log.e("STATUS ---------->", contadorStatus.toString())
        cursor.close()
        return contadorStatus
    }

    /**
     * Lists the store's type 2 forms. Each row carries the count of the survey's headers for the
     * form and a status taken from the joined header. For forms with flMultiplasRespostas other
     * than 0, the CASE returns 0 whatever the headers hold.
     */
    @Throws(Exception::class)
    fun selectPromotor(codPesquisa: Int, codLoja: Int) : ArrayList<Formulario> {
        var lista = ArrayList<Formulario>()
        var sql = StringBuilder()

        sql.append("SELECT DISTINCT ")
        sql.append("    f.codLoja, f.codFormulario, f.desFormulario, f.codTipoFormulario, f.desTipoFormulario, f.flMultiplasRespostas,")
        sql.append("   (SELECT COUNT(1) FROM TB_Formulario_Coleta_Cabecalho c WHERE c.codPesquisa IN (?) AND f.codFormulario = c.codFormulario) as contadorStatus, ")
        sql.append("    CASE ")
        sql.append("         WHEN f.flMultiplasRespostas = 0 AND IFNULL(cc.status,0) = 0 THEN 0 ")
        sql.append("         WHEN f.flMultiplasRespostas = 0 AND IFNULL(cc.status,0) > 0 THEN IFNULL(cc.status,0) ")
        sql.append("    ELSE 0 END AS status, ")
        sql.append("    IFNULL(cc.flEnviado, 0) AS flEnviado ")
        sql.append("FROM TB_Formulario f ")
        sql.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) ")
        sql.append("WHERE f.codLoja IN (?) AND f.codTipoFormulario = 2 ")
        sql.append("GROUP BY f.codLoja, f.codFormulario, f.desFormulario, f.codTipoFormulario, f.desTipoFormulario, f.flMultiplasRespostas ")

        // The survey is passed twice, once for the contadorStatus subquery and once for the LEFT
        // JOIN, and the store is passed last.
        val cursor = executaQuery(sql.toString(), codPesquisa, codPesquisa, codLoja)

        if (cursor.moveToFirst())
        {
            do
            {
                var ref = Formulario()

                ref.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))

                ref.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                ref.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))

                ref.codTipoFormulario = cursor.getInt(cursor.getColumnIndex("codTipoFormulario"))
                ref.desTipoFormulario = cursor.getString(cursor.getColumnIndex("desTipoFormulario"))

                ref.flMultiplasRespostas = cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas"))

                ref.contadorColeta = cursor.getInt(cursor.getColumnIndex("contadorStatus"))
                ref.status = cursor.getInt(cursor.getColumnIndex("status"))
                ref.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))

                lista.add(ref)
            }
            while(cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    /**
     * Counts type 2 forms that have no header with flEnviado = 1, across all stores and surveys.
     * Example: form A has two sent headers and form B has none. The join yields three rows, COUNT
     * gives 3 and the CASE sum gives 2, so the result is 1.
     */
    @Throws(Exception::class)
    fun selectQuantidadeForm() : Int {
        var status = 0
        var sql = StringBuilder()

        sql.append("SELECT                       ")
        sql.append("COUNT(f.codFormulario) - SUM(CASE WHEN IFNULL(cc.id,0) = 0 THEN 0 ELSE 1 END) AS qtd ")
        sql.append("        FROM TB_Formulario f  ")
        sql.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = f.codFormulario AND flEnviado = 1 ")
        sql.append("WHERE                       ")
        sql.append("f.codTipoFormulario = 2 ")

        val cursor = executaQuery(sql.toString())

        // The aggregate returns one row, so the loop runs once and keeps that value.
        if (cursor.moveToFirst())
        {
            do
            {
                status =  cursor.getInt(cursor.getColumnIndex("qtd"))
            }
            while(cursor.moveToNext())
        }

        cursor.close()
        return status
    }

    @Throws(Exception::class)
    private fun validaStatusFormulario(codPesquisa: Int, codFormulario : Int) : Int {
        var status = 0
        var sql = StringBuilder()

        sql.append("SELECT ")
        sql.append("    CASE ")
        sql.append("           WHEN COUNT(1) <= 0 THEN 0 ")
        sql.append("           WHEN COUNT(1) > 0 AND status = 1 THEN 1")
        sql.append("           WHEN COUNT(1) > 0 AND status = 2 THEN 2 ELSE 0 END AS status")
        sql.append("        FROM TB_Formulario_Coleta_Cabecalho cc ")
        sql.append(" INNER JOIN TB_Formulario f ON f.codFormulario AND cc.codFormulario AND f.flMultiplasRespostas = 0 ")
        sql.append(" WHERE cc.codPesquisa IN (?) AND cc.codFormulario IN (?) ")

        val cursor = executaQuery(sql.toString(), codPesquisa, codFormulario)

        if (cursor.moveToFirst())
        {
            do
            {
                status =  cursor.getInt(cursor.getColumnIndex("status"))
            }
            while(cursor.moveToNext())
        }

        cursor.close()
        return status
    }

    /**
     * Lists the SKUs of one form in one store, with product descriptions from TB_Produto, ordered
     * by category and then by SKU description. The inner join on TB_Produto drops SKU rows that
     * have no product.
     */
    @Throws(Exception::class)
    fun selectSku(codPesquisa: Int, codLoja: Int, codTipoFormulario : Int, codFormulario : Int) : ArrayList<FormularioSku> {
        var lista = ArrayList<FormularioSku>()
        var sql = StringBuilder()

        sql.append("SELECT DISTINCT ")
        sql.append("                  fs.codFormulario, ")
        sql.append("                 fs.codSku, ")
        sql.append("                        f.flMultiplasRespostas, ")
        sql.append("                  f.desFormulario, ")
        sql.append("                  p.desSku, ")
        sql.append("                 p.desCategoria, ")
        sql.append("                  (SELECT COUNT(1) FROM TB_Formulario_Coleta_Cabecalho c WHERE c.codPesquisa IN (?) AND f.codFormulario = c.codFormulario AND c.codSku = fs.codSku) as contadorStatus ")
        sql.append("FROM TB_Formulario_Sku fs ")
        sql.append("INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja ")
        sql.append("INNER JOIN TB_Produto p ON p.codSku = fs.codSku ")
        sql.append("WHERE f.codTipoFormulario IN (?) AND f.codLoja IN (?) AND fs.codFormulario IN (?) ")
        sql.append("ORDER BY p.desCategoria, p.desSku ASC ")

        // Bound in placeholder order: survey for the contadorStatus subquery, then type, store and
        // form for the WHERE clause.
        val cursor = executaQuery(sql.toString(), codPesquisa, codTipoFormulario, codLoja, codFormulario)

        if (cursor.moveToFirst())
        {
            do
            {
                var ref = FormularioSku()

                ref.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                ref.codSku = cursor.getInt(cursor.getColumnIndex("codSku"))
                ref.flMultiplasRespostas = cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas"))
                ref.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))
                ref.desSku = cursor.getString(cursor.getColumnIndex("desSku"))
                ref.desCategoria = cursor.getString(cursor.getColumnIndex("desCategoria"))
                ref.contadorColeta = cursor.getInt(cursor.getColumnIndex("contadorStatus"))
                // One status query runs for each SKU row.
                ref.status = statusFormularioSku(codPesquisa, ref.codFormulario!!, ref.codSku!!)

                lista.add(ref)

            }
            while(cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    /**
     * Reduces one SKU's headers for the survey with a different rule from selectStatus. Any 1
     * gives 1, otherwise any 2 gives 2, otherwise 0, and no headers also give 0. Example: [2, 0]
     * gives 2 here, while selectStatus would give 1 for the same list.
     */
    private fun statusFormularioSku(codPesquisa: Int, codFormulario : Int, codSku : Int) : Int {
        var lista = ArrayList<FormularioColetaCabecalho>()
        var sql = StringBuilder()

        sql.append("SELECT * FROM TB_Formulario_Coleta_Cabecalho ")
        sql.append("WHERE codPesquisa in (?) AND codFormulario in (?) AND codSku in (?)")

        val cursor = executaQuery(sql.toString(), codPesquisa, codFormulario, codSku)

        if (cursor.moveToFirst())
        {
            do
            {
                var ref = FormularioColetaCabecalho()

                ref.id = cursor.getInt(cursor.getColumnIndex("id"))
                ref.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                ref.codSku = cursor.getInt(cursor.getColumnIndex("codSku"))
                ref.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))
                ref.status = cursor.getInt(cursor.getColumnIndex("status"))

                lista.add(ref)
            }
            while(cursor.moveToNext())
        }

        cursor.close()

        return if (lista.isNotEmpty()) {
            if (lista.any { validar -> validar.status == 1 }) {
                1
            } else if (lista.any { validar -> validar.status == 2 } && !lista.any { validar -> validar.status == 1 }){
                2
            } else {
                0
            }
        } else {
            0
        }
    }

    /**
     * Returns one entry per header the survey already has for this form in this store, ordered by
     * ascending header id. The inner join leaves out forms with no header, so an empty list means
     * nothing has been collected yet.
     */
    @Throws(Exception::class)
    fun selectM(codPesquisa: Int, codLoja: Int, codFormulario: Int, codTipoFormulario: Int) : ArrayList<Formulario> {
        var lista = ArrayList<Formulario>()
        var sql = StringBuilder()

        sql.append("SELECT DISTINCT ")
        sql.append("    f.*, ")
        sql.append("    cc.id, cc.status, cc.flEnviado ")
        sql.append("FROM TB_Formulario f ")
        sql.append("INNER JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?)")
        sql.append("WHERE f.codTipoFormulario IN (?) AND f.codLoja IN (?) AND f.codFormulario IN (?) ")
        sql.append("ORDER BY cc.id ASC ")

        val cursor = executaQuery(sql.toString(), codPesquisa, codTipoFormulario, codLoja, codFormulario)

        if (cursor.moveToFirst())
        {
            do
            {
                var ref = Formulario()

                ref.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))

                ref.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                ref.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))

                ref.codTipoFormulario = cursor.getInt(cursor.getColumnIndex("codTipoFormulario"))
                ref.desTipoFormulario = cursor.getString(cursor.getColumnIndex("desTipoFormulario"))

                ref.flMultiplasRespostas = cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas"))

                ref.status = cursor.getInt(cursor.getColumnIndex("status"))
                ref.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))
                // The header id is copied onto the model so the caller can tell apart several
                // answers to the same form.
                ref.idCabecalhoMultiplos = cursor.getInt(cursor.getColumnIndex("id"))

                lista.add(ref)
            }
            while(cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    /**
     * SKU counterpart of selectM. It returns one entry per header for this form, SKU and survey,
     * ordered by header id, with product descriptions joined from TB_Produto.
     */
    @Throws(Exception::class)
    fun selectMSku(codPesquisa: Int, codLoja: Int, codFormulario: Int, codTipoFormulario: Int, codSku: Int) : ArrayList<FormularioSku> {
        var lista = ArrayList<FormularioSku>()
        var sql = StringBuilder()

        sql.append("SELECT DISTINCT ")
        sql.append("                    ")
        sql.append("                  fs.codFormulario, ")
        sql.append("                 fs.codSku, ")
        sql.append("                  f.desFormulario, ")
        sql.append("                  p.desSku, ")
        sql.append("                 p.desCategoria, ")
        sql.append("                   cc.id, cc.status ")
        sql.append("            FROM TB_Formulario_Sku fs ")
        sql.append("INNER JOIN TB_Produto p ON p.codSku = fs.codSku ")
        sql.append(" INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja ")
        sql.append("INNER JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = fs.codFormulario AND fs.codSku = cc.codSku AND cc.codPesquisa IN (?) ")
        sql.append("WHERE f.codTipoFormulario IN (?) AND f.codLoja IN (?) AND f.codFormulario IN (?) AND cc.codSku IN (?) ")
        sql.append("ORDER BY cc.id ASC ")

        val cursor = executaQuery(sql.toString(), codPesquisa, codTipoFormulario, codLoja, codFormulario, codSku)

        if (cursor.moveToFirst())
        {
            do
            {
                var ref = FormularioSku()

                ref.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                ref.codSku = cursor.getInt(cursor.getColumnIndex("codSku"))
                ref.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))
                ref.desSku = cursor.getString(cursor.getColumnIndex("desSku"))
                ref.desCategoria = cursor.getString(cursor.getColumnIndex("desCategoria"))

                ref.status = cursor.getInt(cursor.getColumnIndex("status"))
                ref.idCabecalhoMultiplos = cursor.getInt(cursor.getColumnIndex("id"))

                lista.add(ref)

            }
            while(cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    /**
     * The answers already collected for one item of a multiple-answer hierarchy form (the
     * hierarchy list's counterpart of selectMSku), oldest first, as rows of the same dialog.
     */
    fun selectMHierarquia(codPesquisa: Int, codLoja: Int, codTipoFormulario: Int, item: FormularioHierarquia) : ArrayList<FormularioSku> {
        val lista = ArrayList<FormularioSku>()
        val sql = "SELECT cc.id, cc.status, f.codFormulario, f.desFormulario FROM TB_Formulario_Coleta_Cabecalho cc " +
                "INNER JOIN TB_Formulario f ON f.codFormulario = cc.codFormulario AND f.codLoja IN (?) " +
                "WHERE cc.codPesquisa IN (?) AND f.codTipoFormulario IN (?) AND cc.codFormulario IN (?) " +
                "AND cc.codMarca IN (?) AND cc.codCategoria IN (?) AND cc.codSubCategoria IN (?) AND cc.codLinha IN (?) ORDER BY cc.id ASC "
        // The store comes first because its placeholder sits in the join condition, before the
        // WHERE placeholders. A null hierarchy code is bound as 0, so it matches headers stored
        // with 0 on that level.
        val cursor = executaQuery(sql, codLoja, codPesquisa, codTipoFormulario, item.codFormulario!!,
                item.codMarca ?: 0, item.codCategoria ?: 0, item.codSubCategoria ?: 0, item.codLinha ?: 0)
        if (cursor.moveToFirst()) {
            do {
                val ref = FormularioSku()
                ref.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                // Hierarchy headers are matched by level codes, not by SKU, so the SKU field is
                // fixed at 0.
                ref.codSku = 0
                ref.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))
                // Builds the label from brand and line and skips null or empty parts. For example,
                // "Brand" and "Line" give "Brand - Line", and "Brand" with an empty line gives
                // "Brand".
                ref.desSku = listOf(item.desMarca, item.desLinha).filter { !it.isNullOrEmpty() }.joinToString(" - ")
                ref.desCategoria = item.desCategoria
                ref.status = cursor.getInt(cursor.getColumnIndex("status"))
                ref.idCabecalhoMultiplos = cursor.getInt(cursor.getColumnIndex("id"))
                lista.add(ref)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return lista
    }

    /**
     * Returns true when the finished headers (status 2) cover the mandatory rows: type 1 forms,
     * and the SKU rows of type 4 forms, for the store and survey. Example: 3 mandatory rows and 2
     * finished headers give 0, so the result is false. With no mandatory forms, both counts are 0
     * and 0 >= 0, so the result is true.
     */
    fun validaPreenchimento(codPesquisa: Int, codLoja : Int) : Boolean {
        var sql = StringBuilder()

        sql.append("SELECT ")
        sql.append("CASE WHEN SUM(IFNULL(x.qtdColetado,0)) >= SUM(IFNULL(x.qtd,0)) THEN 1 ELSE 0 END as status ")
        sql.append("  FROM ")
        sql.append("( ")
        sql.append("    SELECT ")
        sql.append("      COUNT(f.codFormulario) as qtd, COUNT(cc.codFormulario) as qtdColetado ")
        sql.append("    FROM TB_Formulario f ")
        sql.append("    LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) AND status = 2 ")
        sql.append("    WHERE ")
        sql.append("         f.codLoja IN (?) AND f.codTipoFormulario = 1 AND f.flObrigatorio = 1 ")
        sql.append("    UNION  ")
        sql.append("     SELECT ")
        sql.append("      COUNT(f.codFormulario) as qtd, COUNT(cc.codFormulario) as qtdColetado ")
        sql.append("    FROM TB_Formulario_Sku fs ")
        sql.append("    INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja ")
        sql.append("    LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = fs.codFormulario AND cc.codSku = fs.codSku AND cc.codPesquisa IN (?) AND status = 2 ")
        sql.append("    WHERE ")
        sql.append("         f.codLoja IN (?) AND f.codTipoFormulario = 4 AND f.flObrigatorio = 1 ")
        sql.append("         ")
        sql.append(")x ")

        var valida = false
        // Survey and store are bound in pairs, one pair for each side of the UNION.
        val cursor = executaQuery(sql.toString(), codPesquisa, codLoja, codPesquisa, codLoja)

        if (cursor.moveToFirst())
        {
            do
            {
                var status = cursor.getInt(cursor.getColumnIndex("status"))

                if(status == 1)
                {
                    valida = true
                }
            }
            while(cursor.moveToNext())
        }

        cursor.close()

        return valida
    }

    /**
     * Returns true when none of the mandatory type 1 or type 4 forms of the store has a header
     * with status 1 in the survey. Example: one such header makes the sum 1, the CASE gives 0, and
     * the method returns false. When there are no mandatory forms, SUM over no rows is NULL, the
     * CASE falls to ELSE 1, and the result is true.
     */
    fun validaPreenchimentoMultiplasRespostas(codPesquisa: Int, codLoja: Int) : Boolean {
        var sql = StringBuilder()

        sql.append("SELECT ")
        sql.append("CASE WHEN SUM(IFNULL(x.qtdColetado,0)) >= 1 THEN 0 ELSE 1 END as status ")
        sql.append("  FROM ")
        sql.append("( ")
        sql.append("      SELECT ")
        sql.append("           cc.codFormulario, COUNT(cc.codFormulario) as qtdColetado ")
        sql.append("    FROM TB_Formulario f ")
        sql.append("    LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) AND status = 1 ")
        sql.append("    WHERE ")
        sql.append("         f.codLoja IN (?) AND f.codTipoFormulario = 1 AND f.flObrigatorio = 1 ")
        sql.append("    GROUP BY ")
        sql.append("          cc.codFormulario ")
        sql.append("    UNION  ")
        sql.append("    SELECT ")
        sql.append("          cc.codFormulario, COUNT(cc.codFormulario) as qtdColetado ")
        sql.append(" FROM TB_Formulario_Sku fs ")
        sql.append(" INNER JOIN TB_Formulario f ON f.codFormulario = fs.codFormulario and fs.codLoja = f.codLoja ")
        sql.append("LEFT JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = fs.codFormulario AND cc.codSku = fs.codSku AND cc.codPesquisa IN (?) AND status = 1 ")
        sql.append("    WHERE ")
        sql.append("          f.codLoja IN (?) AND f.codTipoFormulario = 4 AND f.flObrigatorio = 1 ")
        sql.append("    GROUP BY ")
        sql.append("       cc.codFormulario ")
        sql.append(")x ")

        var valida = false
        val cursor = executaQuery(sql.toString(), codPesquisa, codLoja, codPesquisa, codLoja)

        if (cursor.moveToFirst())
        {
            do
            {
                var status = cursor.getInt(cursor.getColumnIndex("status"))

                if(status == 1)
                {
                    valida = true
                }
            }
            while(cursor.moveToNext())
        }

        cursor.close()

        return valida
    }

    /**
     * Returns true when the store has at least one form of the given type with a header in the
     * survey that has status 1 and flEnviado 0. The loop only ever sets the flag to true, so the
     * result is the same as moveToFirst succeeding.
     */
    @Throws(Exception::class)
    fun validaPendenteColeta(codPesquisa: Int, codLoja: Int, codTipoFormulario: Int) : Boolean {
        var sql = StringBuilder()
        sql.append("                  SELECT ")
        sql.append("                  * ")
        sql.append("                   FROM TB_Formulario f ")
        sql.append("  INNER JOIN TB_Formulario_Coleta_Cabecalho cc on cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) AND status = 1 AND cc.flEnviado = 0 ")
        sql.append("  WHERE ")
        sql.append("       f.codTipoFormulario IN (?)  AND f.codLoja IN (?) ")

        val cursor = executaQuery(sql.toString(), codPesquisa, codTipoFormulario, codLoja)

        var valida = false

        if (cursor.moveToFirst())
        {
            do
            {
                valida = true
            }
            while(cursor.moveToNext())
        }

        cursor.close()

        return valida
    }

    /**
     * Collects headers with status 2 and flEnviado 0 for type 2 forms of store 0 in the survey.
     * Each header is loaded with its answers, which takes one extra query per header. Calling
     * updateFormReps on a header removes it from later results.
     */
    @Throws(Exception::class)
    fun selectFormularioReps(codPesquisa: Int) : ArrayList<FormularioColetaCabecalho> {
        val sql = StringBuilder()
        sql.append("   SELECT                 cc.*  ")
        sql.append("        FROM TB_Formulario_Coleta_Cabecalho cc ")
        sql.append("    INNER JOIN TB_Formulario f on f.codFormulario = cc.codFormulario AND f.codLoja IN (0) AND codTipoFormulario IN (2) AND cc.codPesquisa IN (?)")
        sql.append("WHERE       cc.status = 2 AND cc.flEnviado = 0 ")

        val cursor = executaQuery(sql.toString(), codPesquisa)

        var lista = ArrayList<FormularioColetaCabecalho>()

        if (cursor.moveToFirst())
        {
            do
            {
                var ref = FormularioColetaCabecalho()

                ref.id = cursor.getInt(cursor.getColumnIndex("id"))
                ref.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                ref.codSku = cursor.getInt(cursor.getColumnIndex("codSku"))
                ref.respostas = selectColetaFormularioRespostas(ref.id!!)

                lista.add(ref)

            }
            while(cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    /**
     * Returns the question, alternative and text of every answer stored under one header, in the
     * order the database returns them.
     */
    @Throws(Exception::class)
    fun selectColetaFormularioRespostas(idCabecalho : Int) : ArrayList<FormularioColetaResposta> {
        val sql = StringBuilder()
        sql.append("   SELECT                                                                 ")
        sql.append("codPergunta,                                                       ")
        sql.append("codAlternativa,                                                    ")
        sql.append("desResposta                                                    ")
        sql.append("FROM TB_Formulario_Coleta_Respostas                                ")
        sql.append("WHERE idCabecalho IN (?) ")

        val cursor = executaQuery(sql.toString(), idCabecalho)

        var lista = ArrayList<FormularioColetaResposta>()

        if (cursor.moveToFirst())
        {
            do
            {
                var ref = FormularioColetaResposta()

                ref.codPergunta = cursor.getInt(cursor.getColumnIndex("codPergunta"))
                ref.codAlternativa = cursor.getInt(cursor.getColumnIndex("codAlternativa"))
                ref.desResposta = cursor.getString(cursor.getColumnIndex("desResposta"))

                lista.add(ref)
            }
            while(cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    /**
     * Sets flEnviado to 1 for one header. This removes the header from selectFormularioReps, from
     * validaPendenteColeta and from the count in selectQuantidadeForm.
     */
    @Throws(Exception::class)
    fun updateFormReps(id : Int) {
        val sql = StringBuilder()
        sql.append("UPDATE TB_Formulario_Coleta_Cabecalho SET flEnviado = 1 WHERE id IN (?) ")
        executaNoQuery(sql.toString(), id)
    }

    @Throws(Exception::class)
    fun validaFormularioPerguntas_E_Sku(codFormulario: String, tabela: String) : Boolean {
        var sql = "SELECT * FROM %s WHERE codFormulario IN (%s) "
            .format(nomeTabela(tabela), listaCodigos(codFormulario))

        val cursor = executaQuery(sql.toString())

        val valida = cursor.count > 0
        cursor.close()
        return valida
    }

    /**
     * Returns true when the store/form pair has at least one SKU row. This is the read-side check
     * for deletarFormularioPergunta_Sku.
     */
    @Throws(Exception::class)
    fun validaFormulario_Sku(codLoja: Int, codFormulario: Int) : Boolean {
        var sql = StringBuilder()
        sql.append("SELECT * FROM TB_Formulario_Sku ")
        sql.append("WHERE codLoja IN (?) AND codFormulario IN (?)")

        val cursor = executaQuery(sql.toString(), codLoja, codFormulario)

        val valida = cursor.count > 0
        cursor.close()
        return valida
    }

    /**
     * Lists hierarchy items for one level of the form. The SQL comes from a template chosen by
     * type and level, and its _CD… tokens are replaced with the numbers passed in. All values are
     * Ints, so only digits go into the text. _CDCATEGORIA does not occur inside _CDSUBCATEGORIA,
     * so the order of the replace calls does not change the result.
     */
    @Throws(Exception::class)
    fun selectHierarquia(codPesquisa: Int, codLoja: Int, codTipoFormulario : Int, codFormulario : Int, codMarca : Int, codCategoria : Int, codSubCategoria : Int, codLinha : Int, nivel : Int, nivelTela : Int) : ArrayList<FormularioHierarquia> {
        var lista = ArrayList<FormularioHierarquia>()

        Log.e("QUERY_FORM", "tipo: $codTipoFormulario, nivel: $nivel")

        var sql = QueryFormularioHierarquia.getQuery(codTipoFormulario, nivel)
            .replace("_CDPESQUISA", codPesquisa.toString())
            .replace("_CDTIPOFORMULARIO", codTipoFormulario.toString())
            .replace("_CDLOJA", codLoja.toString())
            .replace("_CDFORMULARIO", codFormulario.toString())
            .replace("_CDMARCA", codMarca.toString())
            .replace("_CDCATEGORIA", codCategoria.toString())
            .replace("_CDSUBCATEGORIA", codSubCategoria.toString())

        Log.e("QUERY_FORM", sql)

        val cursor = executaQuery(sql)

        if (cursor.moveToFirst())
        {
            do
            {
                var ref = FormularioHierarquia()

                ref.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                ref.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                ref.codMarca = cursor.getInt(cursor.getColumnIndex("codMarca"))
                ref.desMarca = cursor.getString(cursor.getColumnIndex("desMarca"))
                ref.codCategoria = cursor.getInt(cursor.getColumnIndex("codCategoria"))
                ref.desCategoria = cursor.getString(cursor.getColumnIndex("desCategoria"))
                ref.codSubCategoria = cursor.getInt(cursor.getColumnIndex("codSubCategoria"))
                ref.desSubCategoria = cursor.getString(cursor.getColumnIndex("desSubCategoria"))
                ref.codLinha = cursor.getInt(cursor.getColumnIndex("codLinha"))
                ref.desLinha = cursor.getString(cursor.getColumnIndex("desLinha"))

                ref.flMultiplasRespostas = cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas"))

                ref.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))

                ref.contadorColeta = cursor.getInt(cursor.getColumnIndex("contadorStatus"))
                // Each item's status comes from one more query, built from that row's own level
                // codes. nivel and nivelTela are copied unchanged onto every item.
                ref.status = statusFormularioHierarquia(codPesquisa, codFormulario, codTipoFormulario, nivel, codLoja, ref.codMarca!!, ref.codCategoria!!, ref.codSubCategoria!!, ref.codLinha!!)
                ref.nivel = nivel
                ref.nivelQtdTela = nivelTela

                lista.add(ref)

            }
            while(cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    /**
     * The level codes go to getQueryStatus as arguments, and only the survey, type, store and form
     * tokens are replaced here. With no rows the result defaults to 1, while statusFormularioSku
     * defaults to 0.
     */
    private fun statusFormularioHierarquia(codPesquisa: Int, codFormulario : Int, codTipoFormulario : Int, nivel : Int, codLoja: Int, codMarca : Int, codCategoria : Int, codSubCategoria : Int, codLinha : Int) : Int {
        var lista = ArrayList<FormularioHierarquia>()

        var sql = QueryFormularioHierarquia.getQueryStatus(codTipoFormulario, nivel, codMarca, codCategoria, codSubCategoria, codLinha)
            .replace("_CDPESQUISA", codPesquisa.toString())
            .replace("_CDTIPOFORMULARIO", codTipoFormulario.toString())
            .replace("_CDLOJA", codLoja.toString())
            .replace("_CDFORMULARIO", codFormulario.toString())

        Log.e("QUERY_STATUS", sql)

        val cursor = executaQuery(sql)

        if (cursor.moveToFirst())
        {
            do
            {
                var ref = FormularioHierarquia()

                ref.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                ref.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                ref.codMarca = cursor.getInt(cursor.getColumnIndex("codMarca"))
                ref.desMarca = cursor.getString(cursor.getColumnIndex("desMarca"))
                ref.codCategoria = cursor.getInt(cursor.getColumnIndex("codCategoria"))
                ref.desCategoria = cursor.getString(cursor.getColumnIndex("desCategoria"))
                ref.codSubCategoria = cursor.getInt(cursor.getColumnIndex("codSubCategoria"))
                ref.desSubCategoria = cursor.getString(cursor.getColumnIndex("desSubCategoria"))
                ref.codLinha = cursor.getInt(cursor.getColumnIndex("codLinha"))
                ref.desLinha = cursor.getString(cursor.getColumnIndex("desLinha"))

                ref.status = cursor.getInt(cursor.getColumnIndex("status"))

                lista.add(ref)

            }
            while(cursor.moveToNext())
        }

        cursor.close()

        // No rows -> 1; all 0 -> 0; all 2 -> 2; mixed -> 1
        val contadorStatus =
            if (lista.isNotEmpty()) {
                // Example: statuses [0, 2] are neither all 0 nor all 2, so this branch gives 1.
                if (lista.all {hierarquia -> hierarquia.status == 0 }) {
                    0
                } else {
                    if (lista.all {hierarquia -> hierarquia.status == 2 }){
                        2
                    } else {
                        1
                    }
                }
            }
            else {
                1
        }

        Log.e("STATUS_LOG", contadorStatus.toString())

        return contadorStatus
    }
}
