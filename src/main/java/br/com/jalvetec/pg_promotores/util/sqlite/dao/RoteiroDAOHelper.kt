/*
 * Reads and writes the local SQLite rows behind a day's visit route. TB_Roteiro rows are inserted,
 * flagged and listed for the current date in visit order, and the related TB_Pesquisa and
 * TB_CheckInOut rows are read back by codRoteiro. All SQL goes through executaQuery and
 * executaNoQuery from DAOHelper, with values bound to ? placeholders, and each query method closes
 * its cursor before returning. deletarTudo empties the route and tracker tables and deletes survey
 * and check-in data not dated on the bound day, removing child tables before TB_Pesquisa.
 * validaVisita uses select_check_in_out to decide whether the previous stop in the same person's
 * order has at least two check rows.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Check_In_Out
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

/**
 * Works on the SQLiteDatabase handed to DAOHelper, and each call runs on it at once with no
 * transaction opened here.
 */
class RoteiroDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    /**
     * Writes one row into the table named by the model's table extension, with column values built
     * by Tables.insert. With a null nullColumnHack, SQLiteDatabase.insert returns -1 instead of
     * throwing when the insert fails, and that result is not checked here.
     */
    fun insert(roteiro: Roteiro) {
        val table = roteiro.table
        db.insert(table, null, Tables.insert(roteiro))
    }

    /**
     * Sets flColeta on the route rows with this codRoteiro. IN (?) with one bound value matches
     * the same rows as =, and an unknown code updates nothing without error. Bind order matters:
     * flcoleta fills the first ? and codRoteiro fills the second.
     */
    fun update(codRoteiro: Int, flcoleta: Int) {
        var sql = StringBuilder()
        sql.append("UPDATE TB_Roteiro SET ")
        sql.append("flColeta = ? ")
        sql.append("WHERE codRoteiro IN (?) ")
        executaNoQuery(sql.toString(), flcoleta, codRoteiro)
    }

    /**
     * Returns true when at least one TB_Roteiro row has this codRoteiro, judged from cursor.count.
     * The cursor is closed before the result is returned.
     */
    fun valida(codRoteiro: Int): Boolean {
        var sql = StringBuilder()
        sql.append("SELECT * FROM TB_Roteiro ")
        sql.append("WHERE codRoteiro IN (?) ")
        val cursor = executaQuery(sql.toString(), codRoteiro)
        val existe = cursor.count > 0
        cursor.close()
        return existe
    }

    /**
     * Returns the current day's route sorted by ordemVisita, or an empty list when no row matches.
     */
    fun select(): ArrayList<Roteiro> {
        var sql = StringBuilder()
        sql.append("SELECT * FROM TB_Roteiro ")
        sql.append("WHERE dataVisita IN (?) ")
        sql.append("ORDER BY ordemVisita ")

        // The filter compares dataVisita as text with the current date formatted by FormataData
        // using DiaMesAno. A row matches only when its dataVisita was stored in exactly that
        // format.
        var cursor = executaQuery(sql.toString(),FormataData.retornaDataFormat(FormataData.DiaMesAno))
        val list = ArrayList<Roteiro>()

        // moveToFirst returns false on an empty result, which skips the do-while. Otherwise each
        // row becomes a new Roteiro added to the list in cursor order.
        if (cursor.moveToFirst()) {
            do {
                val roteiro = Roteiro()
                roteiro.codRoteiro = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                roteiro.dataVisita = cursor.getString(cursor.getColumnIndex("dataVisita"))
                roteiro.nomGerente = cursor.getString(cursor.getColumnIndex("nomGerente"))
                roteiro.nomCoordenador = cursor.getString(cursor.getColumnIndex("nomCoordenador"))
                roteiro.codSuperior = cursor.getInt(cursor.getColumnIndex("codSuperior"))
                roteiro.nomSuperior = cursor.getString(cursor.getColumnIndex("nomSuperior"))
                roteiro.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                roteiro.nomPessoa = cursor.getString(cursor.getColumnIndex("nomPessoa"))
                roteiro.codRota = cursor.getInt(cursor.getColumnIndex("codRota"))
                roteiro.codBU = cursor.getInt(cursor.getColumnIndex("codBU"))
                roteiro.desBU = cursor.getString(cursor.getColumnIndex("desBU"))
                roteiro.codSubBU = cursor.getInt(cursor.getColumnIndex("codSubBU"))
                roteiro.desSubBU = cursor.getString(cursor.getColumnIndex("desSubBU"))
                roteiro.codRede = cursor.getInt(cursor.getColumnIndex("codRede"))
                roteiro.desRede = cursor.getString(cursor.getColumnIndex("desRede"))
                roteiro.codBandeira = cursor.getInt(cursor.getColumnIndex("codBandeira"))
                roteiro.desBandeira = cursor.getString(cursor.getColumnIndex("desBandeira"))
                roteiro.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                roteiro.nomLoja = cursor.getString(cursor.getColumnIndex("nomLoja"))
                roteiro.endLoja = cursor.getString(cursor.getColumnIndex("endLoja"))
                roteiro.numLoja = cursor.getString(cursor.getColumnIndex("numLoja"))
                roteiro.codCidade = cursor.getInt(cursor.getColumnIndex("codCidade"))
                roteiro.desCidade = cursor.getString(cursor.getColumnIndex("desCidade"))
                roteiro.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
                roteiro.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
                roteiro.ordemVisita = cursor.getInt(cursor.getColumnIndex("ordemVisita"))
                roteiro.horaInicio = cursor.getString(cursor.getColumnIndex("horaInicio"))
                roteiro.horaFim = cursor.getString(cursor.getColumnIndex("horaFim"))
                roteiro.codJustificativa = cursor.getInt(cursor.getColumnIndex("codJustificativa"))
                roteiro.desJustificativa = cursor.getString(cursor.getColumnIndex("desJustificativa"))
                roteiro.distCheckIn = cursor.getString(cursor.getColumnIndex("distCheckin"))
                roteiro.distCheckOut = cursor.getString(cursor.getColumnIndex("distCheckout"))
                roteiro.flProduto = cursor.getInt(cursor.getColumnIndex("flProduto"))
                roteiro.flQuestionario = cursor.getInt(cursor.getColumnIndex("flQuestionario"))
                roteiro.flFotoExecucao = cursor.getInt(cursor.getColumnIndex("flFotoExecucao"))
                roteiro.flPontoExtra = cursor.getInt(cursor.getColumnIndex("flPontoExtra"))
                roteiro.flMovel = cursor.getInt(cursor.getColumnIndex("flMovel"))
                roteiro.flDistanciaLoja = cursor.getInt(cursor.getColumnIndex("flDistanciaLoja"))
                roteiro.flColeta = cursor.getInt(cursor.getColumnIndex("flColeta"))
                list.add(roteiro)
            } while (cursor.moveToNext())
        }

        cursor.close()
        return list
    }

    /**
     * Loads the TB_Pesquisa row for a codRoteiro, or returns null when there is none. If several
     * rows share the code, model is replaced on every pass, so the last row the cursor yields is
     * the one returned. With no ORDER BY, that order is whatever SQLite produces.
     */
    fun select_pesquisa(codRoteiro: Int): Pesquisa? {
        var sql = StringBuilder()
        sql.append("SELECT * FROM TB_Pesquisa ")
        sql.append("WHERE codRoteiro IN (?) ")

        var cursor = executaQuery(sql.toString(), codRoteiro)
        var model: Pesquisa? = null

        if (cursor.moveToFirst()) {
            do {
                model = Pesquisa()
                model.id = cursor.getInt(cursor.getColumnIndex("id"))
                model.codRoteiro = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                model.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                model.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                model.codRota = cursor.getInt(cursor.getColumnIndex("codRota"))
                model.codBu = cursor.getInt(cursor.getColumnIndex("codBu"))
                model.codSubBu = cursor.getInt(cursor.getColumnIndex("codSubBu"))
                model.data = cursor.getString(cursor.getColumnIndex("data"))
                model.codJustificativa = cursor.getInt(cursor.getColumnIndex("codJustificativa"))
                model.desJustificativa = cursor.getString(cursor.getColumnIndex("desJustificativa"))
                model.foto = cursor.getString(cursor.getColumnIndex("foto"))
                model.flFotoEnviada = cursor.getInt(cursor.getColumnIndex("flFotoEnviada"))
                model.flPesquisaEnviada = cursor.getInt(cursor.getColumnIndex("flPesquisaEnviada"))
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return model
    }


    /**
     * Collects every TB_CheckInOut row for a codRoteiro into a list, which is empty when there are
     * none. Rows come in SQLite's natural order because no ORDER BY is given. validaVisita depends
     * only on the size of this list.
     */
    fun select_check_in_out(codRoteiro: Int): ArrayList<Check_In_Out> {
        var sql = StringBuilder()
        sql.append("SELECT * FROM TB_CheckInOut ")
        sql.append("WHERE codRoteiro IN (?) ")

        var cursor = executaQuery(sql.toString(), codRoteiro)
        val list = ArrayList<Check_In_Out>()
        // model gets a fresh Check_In_Out at the start of each pass before any read, so the
        // lateinit is always set wherever it is used.
        lateinit var model: Check_In_Out

        if (cursor.moveToFirst()) {
            do {
                model = Check_In_Out()
                model.id = cursor.getInt(cursor.getColumnIndex("id"))
                model.codRoteiro = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                model.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                model.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                model.codRota = cursor.getInt(cursor.getColumnIndex("codRota"))
                model.data = cursor.getString(cursor.getColumnIndex("data"))
                model.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
                model.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
                model.tipo = cursor.getInt(cursor.getColumnIndex("tipo"))
                model.bateria = cursor.getString(cursor.getColumnIndex("bateria"))
                model.foto = cursor.getString(cursor.getColumnIndex("foto"))
                model.erroEnvioOnline = cursor.getString(cursor.getColumnIndex("erroEnvioOnline"))
                list.add(model)
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return list
    }

    /**
     * Empties TB_Roteiro and TB_Tracker completely. The check-in, collection, form, extra-point
     * and TB_Pesquisa tables lose only rows whose data, read directly or through the parent
     * TB_Pesquisa row, falls on a day other than the bound date.
     */
    fun deletarTudo() {
        // Each entry is the text that follows DELETE FROM, including its WHERE clause. Child
        // tables come before their parents, and TB_Pesquisa comes last, because the subqueries
        // pick rows by TB_Pesquisa ids. Deleting TB_Pesquisa first would leave those child rows
        // unmatched, so they would be kept. For the same reason, the _Categorias and _Fotos tables
        // come before TB_Coleta_Foto_Execucao, whose ids they are selected through.
        val tables = arrayOf("TB_Roteiro", "TB_Tracker",
                "TB_CheckInOut WHERE strftime('%Y-%m-%d', data) <> strftime('%Y-%m-%d', ?) ",
                "TB_Coleta_Produto WHERE codPesquisa IN (SELECT DISTINCT id FROM TB_Pesquisa WHERE strftime('%Y-%m-%d', data) <> strftime('%Y-%m-%d', ?) )              ",
                "TB_Coleta_Foto_Execucao_Categorias                                                                                                                                    WHERE idColetaFotoExecucao IN (                                                                                                                                SELECT id FROM TB_Coleta_Foto_Execucao                                                                                                                 WHERE codPesquisa IN (                                                                                                                                         SELECT DISTINCT id                                                                                                                                     FROM TB_Pesquisa                                                                                                                                       WHERE strftime('%Y-%m-%d', data) <> strftime('%Y-%m-%d', ?) )                                                                              )                                                                                                                                   ",
                "TB_Coleta_Foto_Execucao_Fotos                                                                                                                                         WHERE idColetaFotoExecucao IN (                                                                                                                                SELECT id FROM TB_Coleta_Foto_Execucao                                                                                                                 WHERE codPesquisa IN (                                                                                                                                         SELECT DISTINCT id                                                                                                                                     FROM TB_Pesquisa                                                                                                                                       WHERE strftime('%Y-%m-%d', data) <> strftime('%Y-%m-%d', ?) )                                                                              )                                                                                                                                   ",
                "TB_Coleta_Foto_Execucao WHERE codPesquisa IN (SELECT DISTINCT id FROM TB_Pesquisa WHERE strftime('%Y-%m-%d', data) <> strftime('%Y-%m-%d', ?) )        ",
                "TB_Formulario_Coleta_Respostas WHERE idCabecalho IN (                                                                                                                         SELECT id FROM TB_Formulario_Coleta_Cabecalho                                                                                                          WHERE codPesquisa IN (                                                                                                                                                 SELECT DISTINCT id                                                                                                                                     FROM TB_Pesquisa                                                                                                                                       WHERE strftime('%Y-%m-%d', data) <> strftime('%Y-%m-%d', ?) )                                                                          )                                                                                                                               ",
                "TB_Formulario_Coleta_Cabecalho WHERE codPesquisa IN (SELECT DISTINCT id FROM TB_Pesquisa WHERE strftime('%Y-%m-%d', data) <> strftime('%Y-%m-%d', ?) ) ",
                "TB_Coleta_Ponto_Extra_Fotos WHERE idColetaPontoExtra IN (                                                                                                                     SELECT id FROM TB_Coleta_Ponto_Extra                                                                                                                   WHERE codPesquisa IN (                                                                                                                                                 SELECT DISTINCT id                                                                                                                                     FROM TB_Pesquisa                                                                                                                                       WHERE strftime('%Y-%m-%d', data) <> strftime('%Y-%m-%d', ?) )                                                                          )                                                                                                                               ",
                "TB_Coleta_Ponto_Extra WHERE codPesquisa IN (SELECT DISTINCT id FROM TB_Pesquisa WHERE strftime('%Y-%m-%d', data) <> strftime('%Y-%m-%d', ?) )          ",
                "TB_Pesquisa WHERE strftime('%Y-%m-%d', data) <> strftime('%Y-%m-%d', ?) "
        )

        var sql: String
        for (table in tables) {
            // Every filtered entry holds exactly one ?, so a single bound value is enough.
            // strftime('%Y-%m-%d', …) on both sides compares calendar days only: a stored value
            // with any time of day on the bound day reduces to the same day string and is kept. A
            // data value SQLite cannot parse gives NULL, so the <> test is not true and that row
            // is also kept.
            if (table.contains("?")) {
                sql = "DELETE FROM %s".format(table)
                // The bound date comes from FormataData with SQLData, and strftime must be able to
                // parse it for the day comparison to select anything.
                executaNoQuery(sql,FormataData.retornaDataFormat(FormataData.SQLData))
            }else{
                sql = "DELETE FROM %s".format(table)
                // Entries without a ? have no WHERE clause, so the whole table is deleted.
                executaNoQuery(sql)
            }
        }
    }

    /**
     * Returns true when the stop may be visited. The stop with ordemVisita 1 always passes. Any
     * other stop needs the same person's stop at ordemVisita - 1 to have two or more TB_CheckInOut
     * rows. Example: ordemVisita 3 with codPessoa 7 looks up the codRoteiro at order 2 for person
     * 7. It returns true only if select_check_in_out gives that code at least two rows.
     * ordemVisita and codPessoa must be non-null, or !! throws.
     */
    fun validaVisita(roteiro: Roteiro): Boolean{
        if (roteiro.ordemVisita!! == 1) return true
        var sql = StringBuilder()
        sql.append("SELECT codRoteiro FROM TB_Roteiro ")
        sql.append("WHERE ordemVisita IN (?) and codPessoa = ? ")

        // The lookup does not filter by dataVisita, so any TB_Roteiro row for that person at that
        // order qualifies, and only the first one read is used.
        var cursor = executaQuery(sql.toString(), roteiro.ordemVisita!! -1 ,roteiro.codPessoa!!)

        // cod stays 0 when no previous stop is found, and the check-in lookup then runs for
        // codRoteiro 0.
        var cod = 0
        if(cursor.count > 0 && cursor.moveToFirst()){
            cod = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
        }
        cursor.close()

        val list = select_check_in_out(cod)
        // Fewer than two check rows, including none at all, give false.
        if(list.isEmpty()) return false
        if(list.size < 2) return  false
        return true
    }

}
