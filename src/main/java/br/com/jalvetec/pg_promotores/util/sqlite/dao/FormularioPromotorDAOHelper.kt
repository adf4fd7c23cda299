/*
 * Reads and updates the type-2 forms and their collection headers in TB_Formulario and
 * TB_Formulario_Coleta_Cabecalho for a given survey and store. Each query method builds SQL with ?
 * markers and hands the values to executaQuery in marker order. It then copies each cursor row
 * into a Formulario or a count and closes the cursor before returning. select gives one summary
 * entry per form, selectM gives one entry per header of a single form, and qtd,
 * validaFormObrigatorio and validaPreenchimento answer count or status questions for a store.
 * updateFormulario is the only method that writes, flagging a survey's headers as sent.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper

class FormularioPromotorDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {
    /**
     * Lists the store's type-2 forms with a status for the survey. The SQL CASE keeps cc.status
     * only for single-answer forms (flMultiplasRespostas = 0) and yields 0 otherwise, and the code
     * below overrides that for multi-answer forms that already have headers.
     */
    fun select(codPesquisa: Int, codLoja: Int): ArrayList<Formulario> {
        val formularios: ArrayList<Formulario> = ArrayList<Formulario>()

        // The LEFT JOIN keeps forms that have no header for the survey, giving them flEnviado -1
        // and status 0. GROUP BY collapses the several headers a form may have into one row, while
        // contadorStatus counts every header of that form in the survey without filtering by
        // store.
        val sql = StringBuilder()
            .append("SELECT DISTINCT " +
                    "    f.codLoja, " +
                    "    f.codFormulario, " +
                    "    f.desFormulario, " +
                    "    f.codTipoFormulario, " +
                    "    f.desTipoFormulario, " +
                    "    f.flMultiplasRespostas, " +
                    "    IFNULL(cc.flEnviado,-1) AS flEnviado," +
                    "    IFNULL((SELECT COUNT(1) FROM TB_Formulario_Coleta_Cabecalho c WHERE c.codPesquisa IN (?) AND f.codFormulario = c.codFormulario),0) as contadorStatus, " +
                    "    CASE " +
                    "        WHEN f.flMultiplasRespostas = 0 AND IFNULL(cc.status,0) = 0 THEN 0 " +
                    "        WHEN f.flMultiplasRespostas = 0 AND IFNULL(cc.status,0) > 0 THEN IFNULL(cc.status,0) " +
                    "    ELSE 0 " +
                    "END AS status " +
                    "FROM TB_Formulario f " +
                    "LEFT JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) " +
                    "WHERE f.codLoja IN (?) " +
                    "AND f.codTipoFormulario = 2 " +
                    "GROUP BY f.codLoja, f.codFormulario, f.desFormulario, f.codTipoFormulario, f.desTipoFormulario, f.flMultiplasRespostas "
            ).toString()
        // The survey code is passed twice because it fills both the subquery marker and the join
        // marker; the store code fills the WHERE marker.
        val cursor = executaQuery(
            sql, codPesquisa, codPesquisa, codLoja
        )
        if (cursor.moveToFirst()) {
            do {
                val formulario = Formulario()
                formulario.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                formulario.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                formulario.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))
                formulario.codTipoFormulario = cursor.getInt(cursor.getColumnIndex("codTipoFormulario"))
                formulario.desTipoFormulario = cursor.getString(cursor.getColumnIndex("desTipoFormulario"))
                formulario.flMultiplasRespostas = cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas"))
                formulario.contadorColeta = cursor.getInt(cursor.getColumnIndex("contadorStatus"))
                formulario.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))

                // Example: a multi-answer form with 3 headers gets status 2, and with none it gets
                // the SQL value, which is 0 for such forms. A single-answer form whose header has
                // status 3 keeps 3.
                if (formulario.flMultiplasRespostas != null && formulario.flMultiplasRespostas == 1) {
                    if (formulario.contadorColeta!! > 0) {
                        formulario.status = 2
                    } else {
                        formulario.status = cursor.getInt(cursor.getColumnIndex("status"))
                    }
                } else {
                    formulario.status = cursor.getInt(cursor.getColumnIndex("status"))
                }

                formularios.add(formulario)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return formularios
    }

    /**
     * Marks every header of the survey as sent (flEnviado = 1) across all stores and forms, since
     * only codPesquisa is filtered.
     */
    fun updateFormulario(codPesquisa: Int) {
        val sql =
            StringBuilder().append("UPDATE TB_Formulario_Coleta_Cabecalho SET flEnviado = 1 WHERE codPesquisa IN (?) ")
                .toString()
        executaNoQuery(sql, codPesquisa)
    }

    /**
     * Returns one entry per header of one form in the survey, in ascending header id order, with
     * idCabecalhoMultiplos holding that header's id. The INNER JOIN drops the form entirely when
     * it has no header, giving an empty list.
     */
    fun selectM(codPesquisa: Int, codLoja: Int, codFormulario: Int, codTipoFormulario: Int): ArrayList<Formulario> {
        val formularios: ArrayList<Formulario> = ArrayList<Formulario>()

        val sql = StringBuilder()
            .append("SELECT DISTINCT " +
                    "    f.*, " +
                    "    cc.id, cc.status, cc.flEnviado " +
                    "FROM TB_Formulario f " +
                    "INNER JOIN TB_Formulario_Coleta_Cabecalho cc ON cc.codFormulario = f.codFormulario AND cc.codPesquisa IN (?) " +
                    "WHERE f.codTipoFormulario IN (?) " +
                    "AND f.codLoja IN (?) " +
                    "AND f.codFormulario IN (?) " +
                    "ORDER BY cc.id ASC "
            ).toString()
        // Values follow the marker order in the SQL: survey, form type, store, form.
        val cursor = executaQuery(
             sql, codPesquisa, codTipoFormulario, codLoja, codFormulario
        )
        if (cursor.moveToFirst()) {
            do {
                val formulario = Formulario()
                formulario.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                formulario.codFormulario = cursor.getInt(cursor.getColumnIndex("codFormulario"))
                formulario.desFormulario = cursor.getString(cursor.getColumnIndex("desFormulario"))
                formulario.codTipoFormulario = cursor.getInt(cursor.getColumnIndex("codTipoFormulario"))
                formulario.desTipoFormulario = cursor.getString(cursor.getColumnIndex("desTipoFormulario"))
                formulario.flMultiplasRespostas = cursor.getInt(cursor.getColumnIndex("flMultiplasRespostas"))
                formulario.status = cursor.getInt(cursor.getColumnIndex("status"))
                formulario.flEnviado = cursor.getInt(cursor.getColumnIndex("flEnviado"))
                formulario.idCabecalhoMultiplos = cursor.getInt(cursor.getColumnIndex("id"))

                formularios.add(formulario)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return formularios
    }

    /**
     * Counts the store's type-2 forms. COUNT returns exactly one row, so the loop runs once and 0
     * is returned for a store with no such forms.
     */
    fun qtd(codLoja: Int): Int {
        var quantidade = 0

        val sql = StringBuilder()
            .append("SELECT " +
                    "   COUNT(1) AS qtd " +
                    "FROM TB_Formulario f " +
                    "WHERE f.codLoja IN (?) " +
                    "AND f.codTipoFormulario = 2 "
            ).toString()
        val cursor = executaQuery(sql, codLoja)
        if (cursor.moveToFirst()) {
            do {
                quantidade = cursor.getInt(cursor.getColumnIndex("qtd"))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return quantidade
    }

    /**
     * True when the store has any form of any type, since unlike qtd no codTipoFormulario filter
     * is applied. Only the row count is read.
     */
    fun validaFormObrigatorio(codLoja: Int): Boolean {
        var possui = false

        val sql = StringBuilder()
            .append("SELECT " +
                    "                                                                                *" +
                    "                                                                                " +
                    "FROM TB_Formulario f" +
                    "                                                                   " +
                    "WHERE f.codLoja IN (?)" +
                    "                                                                 "
            ).toString()
        val cursor = executaQuery(sql, codLoja)
        if (cursor.count > 0) {
            possui = true
        }
        cursor.close()
        return possui
    }

    // Returns 0 when no unsent headers exist, 1 when any has status <= 1, otherwise 2.
    fun validaPreenchimento(codPesquisa: Int, codLoja: Int): Int {
        var status = 2
        // The store code comes first because the join's marker precedes the WHERE marker.
        var cursor = executaQuery(
                "SELECT " +
                        "                                                                                * " +
                        "                                                                                " +
                        "FROM TB_Formulario_Coleta_Cabecalho fcc" +
                        "                                                " +
                        "INNER JOIN TB_Formulario f ON f.codFormulario = fcc.codFormulario AND f.codLoja IN (?) " +
                        "WHERE " +
                        "                                                                                      " +
                        " fcc.codPesquisa IN (?) AND fcc.flEnviado = 0" +
                        "                                      ",
                codLoja, codPesquisa
            )
        if (cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Any single header at status 0 or 1 sets the result to 1, and nothing resets
                    // it. For example, statuses 3, 1, 4 give 1, while statuses 2, 3 give 2.
                    if (cursor.getInt(cursor.getColumnIndex("status")) <= 1) {
                        status = 1
                    }
                } while (cursor.moveToNext())
            }
        } else {
            status = 0
        }
        cursor.close()
        return status
    }
}
