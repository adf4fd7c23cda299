/*
 * Computes the percentage of TB_Efetividade visits in each state for a chart. An inner query turns
 * each row into 0/1 flags for pending, sent, justified and started, and the outer query averages
 * those flags and multiplies by 100. The date filter is chosen from the caller's argument, and the
 * result is copied into one Grafico.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Grafico
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper

class GraficoDAOHelper(db: SQLiteDatabase) : DAOHelper(db) {
    fun select(data_selecionada: Int?): Grafico? {
        val sql = StringBuilder()
            .append("SELECT " +
                    "           IFNULL((SUM(CAST(Iniciada AS FLOAT))/COUNT(qtd)*100),0) AS Iniciada, " +
                    "           IFNULL((SUM(CAST(Pendente AS FLOAT))/COUNT(qtd)*100),0) AS Pendente, " +
                    "           IFNULL((SUM(CAST(Justificada AS FLOAT))/COUNT(qtd)*100),0) AS Justificada, " +
                    "           IFNULL((SUM(CAST(Transmitida AS FLOAT))/COUNT(qtd)*100),0) AS Transmitida " +
                    "FROM (" +
                    "   SELECT" +
                    "        codLoja AS qtd," +
                    "        CASE WHEN r.flStatus = 0 THEN 1 ELSE 0 END AS Pendente," +
                    "        CASE WHEN r.flStatus = 2 AND r.codJustificativa <= 0 THEN 1 ELSE 0 END AS Transmitida," +
                    "        CASE WHEN r.flStatus = 2 AND r.codJustificativa > 0 THEN 1 ELSE 0 END AS Justificada," +
                    "         CASE WHEN r.flStatus = 1 AND r.codJustificativa <= 0 THEN 1 ELSE 0 END AS Iniciada" +
                    "      FROM TB_Efetividade r "
            )
        // A value of 1 selects today's visits, where dataVisita equals the date string
        // Util.retornaDataFormat gives for dd/MM/yyyy; null or any other value selects every other
        // day.
        if (data_selecionada == null || data_selecionada != 1) {
            sql.append("WHERE dataVisita <> ? ")
        } else {
            sql.append("WHERE dataVisita = ? ")
        }
        sql.append(")x ")
        var grafico: Grafico? = null
        // Example: 3 matching rows with one pending gives 33.33..., which getInt reads as 33. With
        // no rows SUM is null and IFNULL yields 0. A row with flStatus 1 and a positive
        // codJustificativa fits no flag, so the four values need not add up to 100.
        val cursor = executaQuery(sql.toString(), Util.retornaDataFormat("dd/MM/yyyy"))
        // An aggregate without GROUP BY returns one row, so grafico is normally filled rather than
        // left null.
        if (cursor.moveToFirst()) {
            do {
                grafico = Grafico()
                grafico.pendente = cursor.getInt(cursor.getColumnIndex("Pendente"))
                grafico.iniciada = cursor.getInt(cursor.getColumnIndex("Iniciada"))
                grafico.justificada = cursor.getInt(cursor.getColumnIndex("Justificada"))
                grafico.transmitida = cursor.getInt(cursor.getColumnIndex("Transmitida"))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return grafico
    }
}
