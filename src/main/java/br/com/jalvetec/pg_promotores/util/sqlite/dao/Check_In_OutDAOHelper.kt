/*
 * Stores check-in and check-out records in TB_CheckInOut and reads them back, using the inherited
 * executaNoQuery and executaQuery with each ? bound, in order, to the arguments that follow the
 * SQL. Rows arrive through insert. select() lists those with flEnviado 0 and selectFoto() those
 * with flFotoEnviada 0. update, updateCarregado, updateEnviado and update_foto then set those
 * flags to 1, and updateErro records a failure message. valida() compares today's check-ins with
 * check-outs across today's routes. Every reader copies the same columns into a new Check_In_Out
 * per row, closes its cursor and returns an empty list (or null) when nothing matches.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Check_In_Out
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList

class Check_In_OutDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {

    fun insert(checkInOut: Check_In_Out) {
        // The table name comes from the record's table extension and the column values from
        // Tables.insert, so the row written follows however those build it.
        db.insert(checkInOut.table, null, Tables.insert(checkInOut))
    }

    fun update(checkInOut: Check_In_Out) {
        val sql = "UPDATE TB_CheckInOut SET flEnviado = 1 WHERE id IN (?) "
        // id!! throws a NullPointerException when the record has no id, for instance one never
        // read back from the table; IN with a single bound value acts as an equality test.
        executaNoQuery(sql, checkInOut.id!!)
    }

    fun update_foto(id: Int) {
        val sql = "UPDATE TB_CheckInOut SET flFotoEnviada = 1 WHERE id IN (?) "
        executaNoQuery(sql, id)
    }

    /**
     * Clears the sent flag on every row, so the next select() returns the whole table as pending
     * again.
     */
    fun updateTudoFlEnviadoZero() {
        val sql = "UPDATE TB_CheckInOut SET flEnviado = 0 "
        executaNoQuery(sql)
    }

    /**
     * Limits the update to one route and one tipo; updateEnviado below marks every tipo of the
     * route.
     */
    fun updateCarregado(codRoteiro: Int, tipo: Int) {
        val sql = "UPDATE TB_CheckInOut SET flEnviado = 1 WHERE codRoteiro IN (?) AND tipo IN (?) "
        executaNoQuery(sql, codRoteiro, tipo)
    }

    fun updateEnviado(codRoteiro: Int) {
        val sql = "UPDATE TB_CheckInOut SET flEnviado = 1 WHERE codRoteiro IN (?) "
        executaNoQuery(sql, codRoteiro)
    }

    fun updateErro(codRoteiro: Int, tipo: Int, mensagem: String) {
        val sql = "UPDATE TB_CheckInOut SET erroEnvioOnline = ? WHERE codRoteiro IN (?) AND tipo IN (?) "
        // Arguments follow placeholder order, so mensagem comes first because erroEnvioOnline's ?
        // precedes the WHERE placeholders.
        executaNoQuery(sql, mensagem, codRoteiro, tipo)
    }

    fun deletar(checkInOut: Check_In_Out) {
        val sql = "DELETE FROM TB_CheckInOut WHERE codRoteiro IN (?) AND tipo IN (?) "
        // Removes every row with this route and tipo, not only the row with this record's id;
        // either !! throws when that field is null.
        executaNoQuery(sql, checkInOut.codRoteiro!!, checkInOut.tipo!!)
    }

    /**
     * Rows whose photo is still unsent; foto is returned exactly as stored, unlike select().
     * cursor!! throws if executaQuery gives back null.
     */
    fun selectFoto(): ArrayList<Check_In_Out> {
        val sql = "SELECT * FROM TB_CheckInOut WHERE flFotoEnviada IN (0) "
        val cursor = executaQuery(sql)
        val checkList = ArrayList<Check_In_Out>()
        // moveToFirst is false on an empty result, so the loop is skipped and the empty list is
        // returned.
        if (cursor!!.moveToFirst()) {
            do {
                val c = Check_In_Out()
                c.id = cursor.getInt(cursor.getColumnIndex("id"))
                c.codRoteiro = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                c.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                c.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                c.codRota = cursor.getInt(cursor.getColumnIndex("codRota"))
                c.data = cursor.getString(cursor.getColumnIndex("data"))
                c.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
                c.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
                c.tipo = cursor.getInt(cursor.getColumnIndex("tipo"))
                c.bateria = cursor.getString(cursor.getColumnIndex("bateria"))
                c.foto = cursor.getString(cursor.getColumnIndex("foto"))
                c.erroEnvioOnline = cursor.getString(cursor.getColumnIndex("erroEnvioOnline"))
                c.androidId = cursor.getString(cursor.getColumnIndex("androidId"))
                checkList.add(c)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return checkList
    }

    fun select(): ArrayList<Check_In_Out> {
        val sql = "SELECT * FROM TB_CheckInOut WHERE flEnviado IN (0) "
        val cursor = executaQuery(sql)
        val checkList = ArrayList<Check_In_Out>()
        if (cursor!!.moveToFirst()) {
            do {
                val c = Check_In_Out()
                c.id = cursor.getInt(cursor.getColumnIndex("id"))
                c.codRoteiro = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                c.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                c.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                c.codRota = cursor.getInt(cursor.getColumnIndex("codRota"))
                c.data = cursor.getString(cursor.getColumnIndex("data"))
                c.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
                c.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
                c.tipo = cursor.getInt(cursor.getColumnIndex("tipo"))
                c.bateria = cursor.getString(cursor.getColumnIndex("bateria"))
                // Only this reader passes foto through Util.retonarNomeFoto; the others keep the
                // column's raw value.
                c.foto = Util.retonarNomeFoto(cursor.getString(cursor.getColumnIndex("foto")))
                c.erroEnvioOnline = cursor.getString(cursor.getColumnIndex("erroEnvioOnline"))
                c.androidId = cursor.getString(cursor.getColumnIndex("androidId"))
                checkList.add(c)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return checkList
    }

    // True when today's routes have more check-ins than check-outs
    fun valida(): Boolean {
        // Each inner qtdIn or qtdOut is 0 or 1, because COUNT(DISTINCT codRoteiro) is taken over
        // rows of a single route. Routes with flColeta 2 are left out, and so are routes without a
        // TB_Pesquisa row. Example: store A with in and out (1,1) plus store B with only in (1,0)
        // gives sums 2 > 1, so status 1 and true. With no routes today both sums are NULL, the
        // comparison is not true, CASE falls to 0 and the method returns false. DISTINCT also
        // merges identical (codLoja, qtdIn, qtdOut) rows.
        var out = false
        val sql = "" +
                "SELECT " +
                "       CASE WHEN SUM(qtdIn) > SUM(qtdOut) THEN 1 ELSE 0 END AS status " +
                "FROM( " +
                "        SELECT DISTINCT " +
                "        r.codLoja " +
                "         ,(SELECT COUNT(DISTINCT codRoteiro) AS qtd FROM TB_CheckInOut cki WHERE cki.codRoteiro = r.codRoteiro AND cki.tipo = 1 AND strftime('%Y-%m-%d', cki.data) = ? LIMIT 1) AS qtdIn " +
                "        ,(SELECT COUNT(DISTINCT codRoteiro) AS qtd FROM TB_CheckInOut cko WHERE cko.codRoteiro = r.codRoteiro AND cko.tipo = 2 AND strftime('%Y-%m-%d', cko.data) = ? LIMIT 1) AS qtdOut " +
                "        FROM TB_Roteiro r " +
                "        INNER JOIN TB_Pesquisa p on p.codRoteiro = r.codRoteiro " +
                "        WHERE r.dataVisita = ? AND r.flColeta <> 2 " +
                ")"

        // The first two values must match strftime's '%Y-%m-%d' output for cki.data and cko.data,
        // and the third must match how dataVisita is stored, which is why two different
        // FormataData formats are passed.
        val cursor = executaQuery(sql, FormataData.retornaDataFormat(FormataData.SQLData), FormataData.retornaDataFormat(FormataData.SQLData), FormataData.retornaDataFormat(FormataData.DiaMesAno))

        // An aggregate with no GROUP BY yields exactly one row, so this loop runs once.
        if (cursor!!.moveToFirst()) {
            do {
                out = cursor.getInt(cursor.getColumnIndex("status")) == 1
            } while (cursor.moveToNext())
        }
        cursor.close()
        return out
    }

    /**
     * Returns every row for the route and tipo whatever its flags, with foto unchanged.
     */
    fun select(codRoteiro: Int, tipo: Int): ArrayList<Check_In_Out> {
        val sql = "SELECT * FROM TB_CheckInOut WHERE codRoteiro IN (?) AND tipo in (?) "
        val cursor = executaQuery(sql, codRoteiro, tipo)
        val checkList = ArrayList<Check_In_Out>()
        if (cursor!!.moveToFirst()) {
            do {
                val c = Check_In_Out()
                c.id = cursor.getInt(cursor.getColumnIndex("id"))
                c.codRoteiro = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                c.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                c.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                c.codRota = cursor.getInt(cursor.getColumnIndex("codRota"))
                c.data = cursor.getString(cursor.getColumnIndex("data"))
                c.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
                c.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
                c.tipo = cursor.getInt(cursor.getColumnIndex("tipo"))
                c.bateria = cursor.getString(cursor.getColumnIndex("bateria"))
                c.foto = cursor.getString(cursor.getColumnIndex("foto"))
                c.erroEnvioOnline = cursor.getString(cursor.getColumnIndex("erroEnvioOnline"))
                c.androidId = cursor.getString(cursor.getColumnIndex("androidId"))
                checkList.add(c)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return checkList
    }

    /**
     * Matches only rows dated today. When several match, each pass replaces c, so the row the
     * cursor yields last wins (there is no ORDER BY). It returns null when none match.
     */
    fun selectCheckIn(codRoteiro: Int, tipo: Int): Check_In_Out? {
        val sql = "SELECT * FROM TB_CheckInOut WHERE codRoteiro IN (?) AND tipo IN (?) AND strftime('%Y-%m-%d', data) = ?  "
        val cursor = executaQuery(sql, codRoteiro, tipo, FormataData.retornaDataFormat(FormataData.SQLData))
        var c: Check_In_Out? = null
        if (cursor!!.moveToFirst()) {
            do {
                c = Check_In_Out()
                c!!.id = cursor.getInt(cursor.getColumnIndex("id"))
                c!!.codRoteiro = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                c!!.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                c!!.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                c!!.codRota = cursor.getInt(cursor.getColumnIndex("codRota"))
                c!!.data = cursor.getString(cursor.getColumnIndex("data"))
                c!!.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
                c!!.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
                c!!.tipo = cursor.getInt(cursor.getColumnIndex("tipo"))
                c!!.bateria = cursor.getString(cursor.getColumnIndex("bateria"))
                c!!.foto = cursor.getString(cursor.getColumnIndex("foto"))
                c!!.erroEnvioOnline = cursor.getString(cursor.getColumnIndex("erroEnvioOnline"))
                c!!.androidId = cursor.getString(cursor.getColumnIndex("androidId"))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return c
    }

    @Throws(ParseException::class)
    fun select(codRoteiro: Int): ArrayList<Check_In_Out> {
        // kk is hour-of-day 1–24, and parse throws ParseException, declared above, when the stored
        // data does not fit this pattern, including one missing the milliseconds part.
        val format = SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS")
        val sql = "SELECT * FROM TB_CheckInOut WHERE codRoteiro IN (?) "
        val cursor = executaQuery(sql, codRoteiro)
        val checkList = ArrayList<Check_In_Out>()
        if (cursor!!.moveToFirst()) {
            do {
                val c = Check_In_Out()
                c.id = cursor.getInt(cursor.getColumnIndex("id"))
                c.codRoteiro = cursor.getInt(cursor.getColumnIndex("codRoteiro"))
                c.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                c.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                c.codRota = cursor.getInt(cursor.getColumnIndex("codRota"))
                c.data = cursor.getString(cursor.getColumnIndex("data"))
                // Reformat the stored SQL timestamp for display
                val dt = format.parse(cursor.getString(cursor.getColumnIndex("data")))
                // Parsing and then formatting rewrites the value into exactly this pattern before
                // FormataData reads it with SQL_3.
                val newDate = format.format(dt)
                // The value displayed is FormataData's Completo rendering. This reader is the only
                // one that rewrites data and also fills flEnviado.
                c.data = FormataData.get(FormataData.getCalendar(newDate, FormataData.SQL_3), FormataData.Completo)
                c.latitude = cursor.getString(cursor.getColumnIndex("latitude"))
                c.longitude = cursor.getString(cursor.getColumnIndex("longitude"))
                c.tipo = cursor.getInt(cursor.getColumnIndex("tipo"))
                c.bateria = cursor.getString(cursor.getColumnIndex("bateria"))
                c.foto = cursor.getString(cursor.getColumnIndex("foto"))
                c.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))
                c.erroEnvioOnline = cursor.getString(cursor.getColumnIndex("erroEnvioOnline"))
                c.androidId = cursor.getString(cursor.getColumnIndex("androidId"))
                checkList.add(c)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return checkList
    }

}
