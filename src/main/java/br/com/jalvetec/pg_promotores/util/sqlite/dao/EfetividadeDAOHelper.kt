/*
 * Reads and writes rows of the TB_Efetividade SQLite table through the database passed to the
 * constructor, using the db field and the executaNoQuery and executaQuery helpers of DAOHelper.
 * The write methods insert one record, delete by store and promoter or empty the table, and mark a
 * route's rows as justified. The read methods map cursor rows into lists of Efetividade or
 * CodeData, or into a single EfetividadeNumeros of counts. In the status queries, flStatus 0
 * counts as pending and 1 as checked in. Status 2 counts as justified when codJustificativa is
 * above zero, and as transmitted when it is zero or below. Every query method closes its cursor
 * once it has read the rows.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.CodeData
import br.com.jalvetec.pg_promotores.regras.model.Efetividade
import br.com.jalvetec.pg_promotores.regras.model.EfetividadeNumeros
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

/**
 * Declares no fields of its own, so every method works directly on the database handed to the
 * constructor.
 */
class EfetividadeDAOHelper @Throws(Exception::class) constructor(db: SQLiteDatabase) : DAOHelper(db) {


    /**
     * The column values come from Tables.insert and the table name from the table extension on the
     * model. Which columns get written depends on those two, not on this class.
     */
    @Throws(Exception::class)
    fun insert(efetividade: Efetividade) {
        db.insert(efetividade.table, null, Tables.insert(efetividade))
    }

    /**
     * Removes the rows that match both the store and the promoter. Each IN (?) binds one value, so
     * it acts as an equality test. A null codLoja or codPessoa throws at the !! before any SQL
     * runs, so nothing is deleted.
     */
    @Throws(Exception::class)
    fun deletarExiste(codLoja: Int?, codPessoa: Int?) {
        val sql = "DELETE FROM TB_Efetividade " +
                "WHERE codLoja IN (?) " +
                "AND codPromotor IN (?) "
        val args = arrayOf<Any>(codLoja!!, codPessoa!!)
        executaNoQuery(sql, *args)
    }

    /**
     * Clears the whole table, since there is no WHERE clause.
     */
    @Throws(Exception::class)
    fun deletarAll() {
        val sql = "DELETE FROM TB_Efetividade "

        executaNoQuery(sql)
    }

    /**
     * Runs the same unconditional DELETE as deletarAll, only built through a StringBuilder, so
     * calling either one empties TB_Efetividade.
     */
    @Throws(Exception::class)
    fun deletar() {
        var sqlDeletar = StringBuilder()
        sqlDeletar.append("DELETE FROM TB_Efetividade")
        executaNoQuery(sqlDeletar.toString())
    }

    @Throws(Exception::class)
    fun update(efetividade: Efetividade) {
        // Every row with this codRoteiro gets flStatus 2 and the justification's code, so it
        // counts as justified. A null codJustificativa, justificativa, dataTransmissao or
        // codRoteiro throws before the statement runs.
        val sql = "UPDATE TB_Efetividade " +
                "SET flStatus = 2, " +
                "codJustificativa = ?, " +
                "justificativa = ?, " +
                "dataTransmissao = ? " +
                "WHERE codRoteiro IN (?) "
        // Values are bound in the order of the four placeholders: codJustificativa, justificativa
        // and dataTransmissao in the SET, then codRoteiro in the WHERE.
        val args = arrayOf<Any>(efetividade.codJustificativa!!, efetividade.justificativa!!, efetividade.dataTransmissao!!, efetividade.codRoteiro!!)
        executaNoQuery(sql, *args)
    }

    /**
     * Returns every row for one promoter as full Efetividade objects, sorted by desRede and then
     * by nomFantasia. DISTINCT * only drops rows that are identical in every column. A null
     * codPromotor throws at the !!, and a promoter with no rows gives an empty list.
     */
    @Throws(Exception::class)
    fun selectLojas(codPromotor: Int?, data_selecionada: Int?): ArrayList<Efetividade> {
        var sqlPesquisar = StringBuilder()
        sqlPesquisar.append("SELECT distinct  ")
        sqlPesquisar.append("* FROM TB_Efetividade ")
        sqlPesquisar.append("WHERE codPromotor = ? ")
        sqlPesquisar.append("ORDER BY desRede, nomFantasia ")
        val lista = arrayListOf<Efetividade>()
        val args: Array<Any> = arrayOf(codPromotor!!)
        val c = executaQuery(sqlPesquisar.toString(), *args)

        // moveToFirst is false on an empty cursor, which skips the do-while. Otherwise the body
        // runs once per row until moveToNext reports the end.
        if (c.moveToFirst()) {
            do {
                val pesquisa = Efetividade()
                // Columns are looked up by name on every row, so these strings must match the
                // table's column names exactly for the mapping to work.
                pesquisa.codVisita = c.getInt(c.getColumnIndex("codVisita"))
                pesquisa.codLoja = c.getInt(c.getColumnIndex("codLoja"))
                pesquisa.desRede = c.getString(c.getColumnIndex("desRede"))
                pesquisa.nomFantasia = c.getString(c.getColumnIndex("nomFantasia"))
                pesquisa.endereco = c.getString(c.getColumnIndex("endereco"))
                pesquisa.desCidade = c.getString(c.getColumnIndex("desCidade"))
                pesquisa.codPromotor = c.getInt(c.getColumnIndex("codPromotor"))
                pesquisa.nomPromotor = c.getString(c.getColumnIndex("nomPromotor"))
                pesquisa.telefone = c.getString(c.getColumnIndex("telefone"))
                pesquisa.nomCoordenador = c.getString(c.getColumnIndex("nomCoordenador"))
                pesquisa.codCoordenador = c.getInt(c.getColumnIndex("codCoordenador"))
                pesquisa.dataTransmissao = c.getString(c.getColumnIndex("dataTransmissao"))
                pesquisa.dataVisita = c.getString(c.getColumnIndex("dataVisita"))

                pesquisa.versao = c.getString(c.getColumnIndex("versao"))
                pesquisa.horaCheckin = c.getString(c.getColumnIndex("horaCheckin"))
                pesquisa.horaCheckout = c.getString(c.getColumnIndex("horaCheckout"))
                pesquisa.justificativa = c.getString(c.getColumnIndex("justificativa"))
                pesquisa.flStatus = c.getInt(c.getColumnIndex("flStatus"))
                pesquisa.flJustificar = c.getInt(c.getColumnIndex("flJustificar"))
                pesquisa.codBu = c.getInt(c.getColumnIndex("codBu"))
                pesquisa.codRoteiro = c.getInt(c.getColumnIndex("codRoteiro"))

                lista.add(pesquisa)

            } while (c.moveToNext())
        }

        // The cursor is closed only after the list is complete. The objects already hold the ints
        // and immutable strings read from it, so they stay usable afterwards.
        c.close()
        return lista
    }
    /**
     * Builds a pick list of the promoter's stores, ordered by desRede and nomFantasia. The list
     * always starts with two fixed entries: codigo -1 labelled SELECIONE and codigo 0 labelled
     * CASA. With no matching rows it still has size 2, and with three stores it has size 5.
     */
    @Throws(Exception::class)
    fun selectLojasOrigem(codPromotor: Int?): ArrayList<CodeData> {
        val sqlPesquisar = StringBuilder()
        sqlPesquisar.append("SELECT distinct  ")
        sqlPesquisar.append("* FROM TB_Efetividade ")
        sqlPesquisar.append("WHERE codPromotor = ? ")
        sqlPesquisar.append("ORDER BY desRede, nomFantasia ")
        val lista = arrayListOf<CodeData>()
        val args: Array<Any> = arrayOf(codPromotor!!)
        val c = executaQuery(sqlPesquisar.toString(), *args)

        val selecione = CodeData()
        selecione.codigo = -1
        selecione.descricao = "SELECIONE"
        lista.add(selecione)
        val casa = CodeData()
        casa.codigo = 0
        casa.descricao = "CASA"
        lista.add(casa)

        // Both branches close the cursor and return the same list; the else branch only covers an
        // empty result.
        return if (c.moveToFirst()) {
            do {
                val pesquisa = CodeData()
                // Each store contributes codLoja as the code and a two-line label. The label is
                // the trade name, a newline, then Endereço: followed by the address, a dash and
                // the city.
                pesquisa.codigo = c.getInt(c.getColumnIndex("codLoja"))
                pesquisa.descricao = (c.getString(c.getColumnIndex("nomFantasia")) +
                        "\nEndereço: " +
                        c.getString(c.getColumnIndex("endereco")) + " - " + c.getString(c.getColumnIndex("desCidade")))

                lista.add(pesquisa)

            } while (c.moveToNext())
            c.close()
            lista
        } else {
            c.close()
            lista
        }
    }
    /**
     * Reads the distinct dataVisita values of the whole table and keeps whichever one the cursor
     * reaches last. The query has no ORDER BY, so that value follows SQLite's row order, not date
     * order. An empty table returns an empty string.
     */
    @Throws(Exception::class)
    fun selectDataDiaAnterior(data_selecionada: Int?): String {
        val sqlSelecionar = StringBuilder()
        sqlSelecionar.append("SELECT distinct dataVisita ")
        sqlSelecionar.append("FROM TB_Efetividade")

        val c = executaQuery(sqlSelecionar.toString())

        // retorna a dataVisita da última linha lida
        var dataVisita: String
        if (c.moveToFirst()) {
            do {
                dataVisita = c.getString(c.getColumnIndex("dataVisita"))
            } while (c.moveToNext())
        } else {
            dataVisita = ""
        }

        c.close()
        return dataVisita
    }

    /**
     * Produces one entry per coordinator with a summarised status. The inner query counts the
     * coordinator's rows, doubles the count into qtd and sums flStatus. The outer CASE gives 0
     * when the sum is zero or less, 2 when it reaches qtd, and 1 in between. For example, rows at
     * 2, 0 and 1 give sum 3 against qtd 6, so 1; three rows at 2 give 6 against 6, so 2.
     */
    @Throws(Exception::class)
    fun selectCoordenador(data_selecionada: Int?): ArrayList<Efetividade> {
        val sqlPesquisar = StringBuilder()
        // The inner query yields one row per coordinator, so the outer SUM adds a single value and
        // equals the inner sum. SQLite matches FlStatus and flStatus case-insensitively. The CASE
        // result is aliased flStatus, which is the name read back below.
        sqlPesquisar.append("SELECT   codCoordenador, nomCoordenador, CASE WHEN SUM(flStatus) <= 0 THEN 0 WHEN SUM(flStatus) > 0 AND SUM(flStatus) < qtd THEN 1 ELSE 2 END flStatus FROM(   ")
        sqlPesquisar.append("SELECT codCoordenador, nomCoordenador,  (COUNT(1)*2) qtd, SUM(flStatus) as FlStatus   ")
        sqlPesquisar.append("FROM TB_Efetividade   ")
        sqlPesquisar.append("GROUP BY codCoordenador, nomCoordenador )x  ")
        sqlPesquisar.append("GROUP BY codCoordenador, nomCoordenador ")

        val lista = arrayListOf<Efetividade>()
        val c = executaQuery(sqlPesquisar.toString())

        return if (c.moveToFirst()) {
            do {
                val pesquisa = Efetividade()
                pesquisa.codCoordenador = c.getInt(c.getColumnIndex("codCoordenador"))
                pesquisa.nomCoordenador = c.getString(c.getColumnIndex("nomCoordenador"))
                pesquisa.flStatus = c.getInt(c.getColumnIndex("flStatus"))

                lista.add(pesquisa)

            } while (c.moveToNext())
            c.close()
            lista
        } else {
            c.close()
            lista
        }
    }

    /**
     * Same status roll-up as selectCoordenador, but grouped by supervisor and limited to one
     * coordinator's rows. A null codCoordenador throws at the !!, and a coordinator with no rows
     * yields an empty list.
     */
    @Throws(Exception::class)
    fun selectSupervisor(codCoordenador: Int?, data_selecionada: Int?): ArrayList<Efetividade> {
        val sqlPesquisar = StringBuilder()
        sqlPesquisar.append("SELECT   codSupervisor, nomSupervisor, CASE WHEN SUM(flStatus) <= 0 THEN 0 WHEN SUM(flStatus) > 0 AND SUM(flStatus) < qtd THEN 1 ELSE 2 END flStatus FROM(   ")
        sqlPesquisar.append("SELECT codSupervisor, nomSupervisor,  (COUNT(1)*2) qtd, SUM(flStatus) as FlStatus   ")
        sqlPesquisar.append("FROM TB_Efetividade   ")
        sqlPesquisar.append("WHERE codCoordenador IN (?)   ")
        sqlPesquisar.append("GROUP BY codSupervisor, nomSupervisor )x  ")
        sqlPesquisar.append("GROUP BY codSupervisor, nomSupervisor ")

        val lista = arrayListOf<Efetividade>()
        val args: Array<Any> = arrayOf(codCoordenador!!)
        val c = executaQuery(sqlPesquisar.toString(), *args)

        return if (c.moveToFirst()) {
            do {
                val pesquisa = Efetividade()
                pesquisa.codSupervisor = c.getInt(c.getColumnIndex("codSupervisor"))
                pesquisa.nomSupervisor = c.getString(c.getColumnIndex("nomSupervisor"))
                pesquisa.flStatus = c.getInt(c.getColumnIndex("flStatus"))

                lista.add(pesquisa)

            } while (c.moveToNext())
            c.close()
            lista
        } else {
            c.close()
            lista
        }
    }

    /**
     * Same roll-up again, with one entry per promoter under the given supervisor, sorted by
     * promoter name. The outer query already groups by codPromotor and nomPromotor, so DISTINCT
     * removes nothing further.
     */
    @Throws(Exception::class)
    fun selectPromotor(codSupervisor: Int?, data_selecionada: Int?): ArrayList<Efetividade> {
        val sqlPesquisar = StringBuilder()
        sqlPesquisar.append("SELECT    DISTINCT codPromotor, nomPromotor,    CASE WHEN SUM(flStatus) <= 0 THEN 0 WHEN SUM(flStatus) > 0 AND SUM(flStatus) < qtd THEN 1 ELSE 2 END flStatus FROM(    ")
        sqlPesquisar.append("SELECT codPromotor, nomPromotor, (COUNT(1)*2) qtd, SUM(flStatus) as FlStatus    ")
        sqlPesquisar.append("FROM TB_Efetividade    ")
        sqlPesquisar.append("WHERE codSupervisor = ?    ")
        sqlPesquisar.append("GROUP BY codPromotor, nomPromotor )X GROUP BY codPromotor, nomPromotor ")
        sqlPesquisar.append("ORDER BY nomPromotor ASC ")

        val lista = arrayListOf<Efetividade>()
        val args: Array<Any> = arrayOf(codSupervisor!!)
        val c = executaQuery(sqlPesquisar.toString(), *args)

        if (c.moveToFirst()) {
            do {
                val pesquisa = Efetividade()
                pesquisa.codPromotor = c.getInt(c.getColumnIndex("codPromotor"))
                pesquisa.nomPromotor = c.getString(c.getColumnIndex("nomPromotor"))
                pesquisa.flStatus = c.getInt(c.getColumnIndex("flStatus"))

                lista.add(pesquisa)

            } while (c.moveToNext())
        }

        c.close()
        return lista
    }

    /**
     * Counts the whole table by status into one EfetividadeNumeros. The counts are total, pending
     * (flStatus 0), checked in (1), justified (2 with codJustificativa above 0) and transmitted (2
     * with codJustificativa 0 or below).
     */
    @Throws(Exception::class)
    fun selectEfetividade(data_selecionada: Int?): EfetividadeNumeros {
        val sqlPesquisar = StringBuilder()
        sqlPesquisar.append("SELECT    ")
        sqlPesquisar.append("qtdTotal,    ")
        sqlPesquisar.append("qtdPendentes,    ")
        sqlPesquisar.append("qtdCheckin,    ")
        sqlPesquisar.append("qtdJustificadas,    ")
        sqlPesquisar.append("qtdTransmitidas ")
        // Each FROM item is a count subquery that returns one row. The comma-joined product of
        // single rows is exactly one row, so the loop below runs once.
        sqlPesquisar.append("FROM (   ")
        sqlPesquisar.append("SELECT         ")
        sqlPesquisar.append("COUNT(*) as qtdTotal from TB_Efetividade ")
        sqlPesquisar.append(") as qtdTotal,       ")
        sqlPesquisar.append("(SELECT count(*) as qtdPendentes FROM tb_efetividade WHERE  flStatus = 0 ) as qtdPendentes,        ")
        sqlPesquisar.append("(SELECT count(*) as qtdCheckin FROM tb_efetividade WHERE  flStatus = 1 ) as qtdCheckin,            ")
        // A row with flStatus 2 and a NULL codJustificativa fails both comparisons, so it counts
        // as neither justified nor transmitted. The same holds for flStatus values outside 0 to 2,
        // so the four status counts can add up to less than qtdTotal.
        sqlPesquisar.append("(SELECT count(*) as qtdJustificadas FROM tb_efetividade WHERE  flStatus = 2 AND codJustificativa > 0 ) as qtdJustificadas,       ")
        sqlPesquisar.append("(SELECT count(*) as qtdTransmitidas FROM tb_efetividade WHERE  flStatus = 2 AND codJustificativa <= 0) as qtdTransmitidas  ")

        val c = executaQuery(sqlPesquisar.toString())
        val pesquisa = EfetividadeNumeros()

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    pesquisa.qtdTotal = c.getInt(c.getColumnIndex("qtdTotal"))
                    pesquisa.qtdPendentes = c.getInt(c.getColumnIndex("qtdPendentes"))
                    pesquisa.qtdCheckin = c.getInt(c.getColumnIndex("qtdCheckin"))
                    pesquisa.qtdJustificadas = c.getInt(c.getColumnIndex("qtdJustificadas"))
                    pesquisa.qtdTransmitidas = c.getInt(c.getColumnIndex("qtdTransmitidas"))

                } while (c.moveToNext())
            }
        }

        c.close()
        return pesquisa
    }

    /**
     * Gives the same counts for one promoter, but pending and check-in are set to 0 instead of
     * counted. All four placeholders take codPessoa, in the order they appear in the SQL.
     */
    @Throws(Exception::class)
    fun selectEfetividade(codPessoa: Int?, data_selecionada: Int?): EfetividadeNumeros {
        val sqlPesquisar = StringBuilder()
        sqlPesquisar.append("SELECT    ")
        sqlPesquisar.append("e.codPromotor,    ")
        sqlPesquisar.append("(SELECT count(*) as qtdTotal FROM TB_Efetividade where codPromotor = ?  ) as qtdTotal,        ")
        sqlPesquisar.append("(SELECT count(*) as qtdJustificadas FROM tb_efetividade WHERE  flStatus = 2 AND codJustificativa > 0 AND codPromotor = ? ) as qtdJustificadas,       ")
        sqlPesquisar.append("(SELECT count(*) as qtdTransmitidas FROM tb_efetividade WHERE  flStatus = 2 AND codJustificativa <= 0 AND codPromotor = ? ) as qtdTransmitidas ")
        // The outer FROM returns one row per matching table row, and each carries identical
        // subquery counts. The loop therefore overwrites the result with the same values each
        // time. With no matching rows the loop never runs, and the returned object keeps the
        // values EfetividadeNumeros starts with.
        sqlPesquisar.append("FROM TB_Efetividade e ")
        sqlPesquisar.append("WHERE codPromotor = ?")

        val args: Array<Any> = arrayOf(codPessoa!!, codPessoa, codPessoa, codPessoa)
        val c = executaQuery(sqlPesquisar.toString(), *args)
        val pesquisa = EfetividadeNumeros()

        if (c.moveToFirst()) {
            do {
                pesquisa.qtdPendentes = 0
                pesquisa.qtdCheckin = 0
                pesquisa.qtdTotal = c.getInt(c.getColumnIndex("qtdTotal"))
                pesquisa.qtdJustificadas = c.getInt(c.getColumnIndex("qtdJustificadas"))
                pesquisa.qtdTransmitidas = c.getInt(c.getColumnIndex("qtdTransmitidas"))

            } while (c.moveToNext())
        }

        c.close()
        return pesquisa
    }

    /**
     * Same counts filtered by codCoordenador. DISTINCT e.codSupervisor gives one outer row per
     * supervisor under the coordinator. Every such row repeats the coordinator-wide counts, so the
     * last one read equals the first.
     */
    fun selectEfetividadeCoordenador(codCoordenador: Int?, data_selecionada: Int?): EfetividadeNumeros {
        val sqlPesquisar = StringBuilder()
        sqlPesquisar.append(" SELECT ")
        sqlPesquisar.append("        distinct e.codSupervisor, ")
        sqlPesquisar.append("        (SELECT count(*) as qtdTotal FROM TB_Efetividade where codCoordenador = ?  ) as qtdTotal, ")
        sqlPesquisar.append("        (SELECT count(*) as qtdJustificadas FROM tb_efetividade WHERE  flStatus = 2 AND codJustificativa > 0 AND codCoordenador = ? ) as qtdJustificadas,")
        sqlPesquisar.append("        (SELECT count(*) as qtdTransmitidas FROM tb_efetividade WHERE  flStatus = 2 AND codJustificativa <= 0 AND codCoordenador = ? ) as qtdTransmitidas ")
        sqlPesquisar.append("        FROM TB_Efetividade e ")
        sqlPesquisar.append("        WHERE codCoordenador = ? ")

        val args: Array<Any> = arrayOf(codCoordenador!!, codCoordenador, codCoordenador, codCoordenador)
        val c = executaQuery(sqlPesquisar.toString(), *args)
        val pesquisa = EfetividadeNumeros()

        if (c.moveToFirst()) {
            do {
                pesquisa.qtdPendentes = 0
                pesquisa.qtdCheckin = 0
                pesquisa.qtdTotal = c.getInt(c.getColumnIndex("qtdTotal"))
                pesquisa.qtdJustificadas = c.getInt(c.getColumnIndex("qtdJustificadas"))
                pesquisa.qtdTransmitidas = c.getInt(c.getColumnIndex("qtdTransmitidas"))

            } while (c.moveToNext())
        }

        c.close()
        return pesquisa
    }

    /**
     * Same counting pattern, keyed on codLocationId, with each of the four placeholders bound to
     * that id. The outer rows are the distinct supervisors among rows at that location, and all of
     * them carry the same counts.
     */
    fun selectEfetividadeLocationId(codLocationId: Int?, data_selecionada: Int?): EfetividadeNumeros {
        val sqlPesquisar = StringBuilder()
        sqlPesquisar.append(" SELECT ")
        sqlPesquisar.append("        distinct e.codSupervisor, ")
        sqlPesquisar.append("        (SELECT count(*) as qtdTotal FROM TB_Efetividade where codLocationId = ?  ) as qtdTotal, ")
        sqlPesquisar.append("        (SELECT count(*) as qtdJustificadas FROM tb_efetividade WHERE  flStatus = 2 AND codJustificativa > 0 AND codLocationId = ? ) as qtdJustificadas,")
        sqlPesquisar.append("        (SELECT count(*) as qtdTransmitidas FROM tb_efetividade WHERE  flStatus = 2 AND codJustificativa <= 0 AND codLocationId = ? ) as qtdTransmitidas ")
        sqlPesquisar.append("        FROM TB_Efetividade e ")
        sqlPesquisar.append("        WHERE codLocationId = ? ")

        val args: Array<Any> = arrayOf(codLocationId!!, codLocationId, codLocationId, codLocationId)
        val c = executaQuery(sqlPesquisar.toString(), *args)
        val pesquisa = EfetividadeNumeros()

        if (c.moveToFirst()) {
            do {
                pesquisa.qtdPendentes = 0
                pesquisa.qtdCheckin = 0
                pesquisa.qtdTotal = c.getInt(c.getColumnIndex("qtdTotal"))
                pesquisa.qtdJustificadas = c.getInt(c.getColumnIndex("qtdJustificadas"))
                pesquisa.qtdTransmitidas = c.getInt(c.getColumnIndex("qtdTransmitidas"))

            } while (c.moveToNext())
        }

        c.close()
        return pesquisa
    }

    /**
     * onde não deu cheking, deu justificativa e deu transmissão
     */
    fun selectEfetividadeSupervisor(codSupervisor: Int?, data_selecionada: Int?): EfetividadeNumeros {
        // Counts for one supervisor, with all four placeholders bound to codSupervisor. The outer
        // DISTINCT e.codSupervisor collapses to a single row when the supervisor has any rows, and
        // to none otherwise.
        val sqlPesquisar = StringBuilder()
        sqlPesquisar.append(" SELECT ")
        sqlPesquisar.append("        distinct e.codSupervisor, ")
        sqlPesquisar.append("        (SELECT count(*) as qtdTotal FROM TB_Efetividade where codSupervisor = ? ) as qtdTotal, ")
        sqlPesquisar.append("        (SELECT count(*) as qtdJustificadas FROM tb_efetividade WHERE flStatus = 2 AND codJustificativa > 0 AND codSupervisor = ? ) as qtdJustificadas,")
        sqlPesquisar.append("        (SELECT count(*) as qtdTransmitidas FROM tb_efetividade WHERE flStatus = 2 AND codJustificativa <= 0 AND codSupervisor = ? ) as qtdTransmitidas ")
        sqlPesquisar.append("        FROM TB_Efetividade e ")
        sqlPesquisar.append("        WHERE codSupervisor = ? ")

        val args: Array<Any> = arrayOf(codSupervisor!!, codSupervisor, codSupervisor, codSupervisor)
        val c = executaQuery(sqlPesquisar.toString(), *args)
        val pesquisa = EfetividadeNumeros()

        if (c.moveToFirst()) {
            do {
                pesquisa.qtdPendentes = 0
                pesquisa.qtdCheckin = 0
                pesquisa.qtdTotal = c.getInt(c.getColumnIndex("qtdTotal"))
                pesquisa.qtdJustificadas = c.getInt(c.getColumnIndex("qtdJustificadas"))
                pesquisa.qtdTransmitidas = c.getInt(c.getColumnIndex("qtdTransmitidas"))

            } while (c.moveToNext())
        }

        c.close()
        return pesquisa
    }
    /**
     * onde não deu cheking, deu justificativa e deu transmissão
     */
    fun selectEfetividadePromotor(codLocationId: Int?, data_selecionada: Int?): EfetividadeNumeros {
        // Filters on codLocationId rather than on a promoter code, and runs the same query as
        // selectEfetividadeLocationId. Both therefore return the same numbers for the same id.
        val sqlPesquisar = StringBuilder()
        sqlPesquisar.append(" SELECT ")
        sqlPesquisar.append("        distinct e.codSupervisor, ")
        sqlPesquisar.append("        (SELECT count(*) as qtdTotal FROM TB_Efetividade where codLocationId = ? ) as qtdTotal, ")
        sqlPesquisar.append("        (SELECT count(*) as qtdJustificadas FROM tb_efetividade WHERE flStatus = 2 AND codJustificativa > 0 AND codLocationId = ? ) as qtdJustificadas,")
        sqlPesquisar.append("        (SELECT count(*) as qtdTransmitidas FROM tb_efetividade WHERE flStatus = 2 AND codJustificativa <= 0 AND codLocationId = ? ) as qtdTransmitidas ")
        sqlPesquisar.append("        FROM TB_Efetividade e ")
        sqlPesquisar.append("        WHERE codLocationId = ? ")

        // A null codLocationId throws at the first !! before the query runs; the three repeats
        // reuse that same value.
        val args: Array<Any> = arrayOf(codLocationId!!, codLocationId, codLocationId, codLocationId)
        val c = executaQuery(sqlPesquisar.toString(), *args)
        val pesquisa = EfetividadeNumeros()

        if (c.moveToFirst()) {
            do {
                pesquisa.qtdPendentes = 0
                pesquisa.qtdCheckin = 0
                pesquisa.qtdTotal = c.getInt(c.getColumnIndex("qtdTotal"))
                pesquisa.qtdJustificadas = c.getInt(c.getColumnIndex("qtdJustificadas"))
                pesquisa.qtdTransmitidas = c.getInt(c.getColumnIndex("qtdTransmitidas"))

            } while (c.moveToNext())
        }

        c.close()
        return pesquisa
    }


}
