/*
 * Collects pending photo records for one survey from several SQLite tables, and later marks each
 * one as sent. select() runs a five-branch UNION ALL filtered by survey code, then a second query
 * over TB_CheckInOut filtered by route code, and appends both result sets to one list of
 * EnvioFotos. Every row carries the table name, the flag column and the row id to flag, so
 * update() can take any element of that list and set that row's flag to 1 without knowing its
 * source. selectApagarFotos() follows the same path with the send-flag test dropped from four of
 * its six sources. selectFormularioPromotor() runs only the form-answer branch.
 */
package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.EnvioFotos
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper

/**
 * All queries go through executaQuery and executaNoQuery, inherited from DAOHelper, against the
 * database given to the constructor.
 */
class  EnvioFotoDAOHelper (db: SQLiteDatabase) : DAOHelper(db) {
    /**
     * The five survey-linked photo sources are each projected to the same seven columns
     * (codPesquisa, id, pathFoto, nomeIndicador, tabela, flag, idFlag), so the outer SELECT * FROM
     * (...) x can filter them together by codPesquisa. A row is pending when its send flag is 0
     * and its path passes length(ifnull(path,'')) > 5. A NULL path counts as length 0 and is
     * dropped, 'a.jpg' (5 chars) is dropped, and 'ab.jpg' (6) is kept. Form answers qualify
     * instead by containing .JPG, .JPEG or .PNG anywhere in desResposta. For TB_Pesquisa,
     * codPesquisa is the survey's own id.
     */
    private val query_foto = "SELECT " +
            "                                                                                                                                                                                            *                                                                                                                                                                                          FROM (                                                                                                                                                                                         SELECT                                                                                                                                                                                            fe.codPesquisa, fef.id, fef.foto AS pathFoto, 'Foto Execução' AS nomeIndicador, 'TB_Coleta_Foto_Execucao_Fotos' as tabela, 'flFotoEnviada' as flag, fef.id as idFlag                FROM TB_Coleta_Foto_Execucao_Fotos fef                                                                                                                                                     INNER JOIN TB_Coleta_Foto_Execucao fe ON fef.idColetaFotoExecucao = fe.id                                                                                                                  WHERE fef.flFotoEnviada = 0 AND length(ifnull(fef.foto,'')) > 5                                                                                                                                                                                                                                                                                                                       UNION ALL                                                                                                                                                                                                                                                                                                                                                                             SELECT                                                                                                                                                                                         cc.codPesquisa, cc.id, cr.desResposta AS pathFoto, 'Foto Formulário' AS nomeIndicador, 'TB_Formulario_Coleta_Respostas' as tabela, 'flFotoEnviado' as flag, cr.id as idFlag            FROM TB_Formulario_Coleta_Cabecalho cc                                                                                                                                                     INNER JOIN TB_Formulario_Coleta_Respostas cr ON cc.id = cr.idCabecalho                                                                                                                     WHERE (cr.desResposta like '%.JPG%' OR cr.desResposta like '%.JPEG%' OR cr.desResposta like '%.PNG%') AND cr.flFotoEnviado = 0                                                                                                                                                                                                                                                        UNION ALL                                                                                                                                                                                                                                                                                                                                                                             SELECT                                                                                                                                                                                         cpe.codPesquisa, cpef.id, cpef.foto AS pathFoto, 'Foto Ponto Extra' AS nomeIndicador, 'TB_Coleta_Ponto_Extra_Fotos' as tabela, 'flEnviado' as flag, cpef.id as idFlag                  FROM TB_Coleta_Ponto_Extra cpe                                                                                                                                                             INNER JOIN TB_Coleta_Ponto_Extra_Fotos cpef ON cpe.id = cpef.idColetaPontoExtra                                                                                                            WHERE length(ifnull(cpef.foto,'')) > 5 AND cpef.flEnviado = 0                                                                                                                                                                                                                                                                                                                         UNION ALL                                                                                                                                                                                                                                                                                                                                                                             SELECT                                                                                                                                                                                         cpe.codPesquisa, cpef.id, cpef.foto AS pathFoto, 'Foto Móvel' AS nomeIndicador, 'TB_Coleta_Movel_Fotos' as tabela, 'flEnviado' as flag, cpef.id as idFlag                  FROM TB_Coleta_Movel cpe                                                                                                                                                             INNER JOIN TB_Coleta_Movel_Fotos cpef ON cpe.id = cpef.idColetaMovel                                                                                                           WHERE length(ifnull(cpef.foto,'')) > 5 AND cpef.flEnviado = 0                                                                                                                                                                                                                                                                                                                         UNION ALL                                                                                                                                                                                                                                                                                                                                                                             SELECT                                                                                                                                                                                            p.id AS codPesquisa, p.id, p.foto AS pathFoto, 'Foto Justificativa' AS nomeIndicador, 'TB_Pesquisa' as tabela, 'flFotoEnviada' as flag, p.id AS idFlag                              FROM TB_Pesquisa p                                                                                                                                                                         WHERE p.flFotoEnviada = 0 AND length(ifnull(p.foto,'')) > 5                                                                                                                                                                                                                                                                                                                       )x                                                                                                                                                                                         WHERE codPesquisa IN (?)                                                                                                                                                                   "

    /**
     * This uses the same five-branch union and outer codPesquisa filter as query_foto. The Foto
     * Execução, Formulário and Justificativa branches do not test their send flag, so they return
     * photos whether sent or not, while the Ponto Extra and Móvel branches still require flEnviado
     * = 0. The path-length and extension tests are unchanged. The string is joined from pieces,
     * and the padding spaces only separate SQL tokens.
     */
    private val query_foto_apagar = "SELECT " +
            "                                                                                                                                                                                            *                                                                                                                                                                                          FROM (                                                                                                                                                                                         SELECT                                                                                                                                                                                            fe.codPesquisa, fef.id, fef.foto AS pathFoto, 'Foto Execução' AS nomeIndicador, 'TB_Coleta_Foto_Execucao_Fotos' as tabela, 'flFotoEnviada' as flag, fef.id as idFlag                FROM TB_Coleta_Foto_Execucao_Fotos fef                                                                                                                                                     INNER JOIN TB_Coleta_Foto_Execucao fe ON fef.idColetaFotoExecucao = fe.id                                                                                                                  WHERE length(ifnull(fef.foto,'')) > 5                                                                                                                                                                                                                                                                                                                                                 UNION ALL                                                                                                                                                                                                                                                                                                                                                                             SELECT                                                                                                                                                                                         cc.codPesquisa, cc.id, cr.desResposta AS pathFoto, 'Foto Formulário' AS nomeIndicador, 'TB_Formulario_Coleta_Respostas' as tabela, 'flFotoEnviado' as flag, cr.id as idFlag            FROM TB_Formulario_Coleta_Cabecalho cc                                                                                                                                                     INNER JOIN TB_Formulario_Coleta_Respostas cr ON cc.id = cr.idCabecalho                                                                                                                     WHERE (cr.desResposta like '%.JPG%' OR cr.desResposta like '%.JPEG%' OR cr.desResposta like '%.PNG%')                                                                                                                                                                                                                                                                                 UNION ALL                                                                                                                                                                                                                                                                                                                                                                             SELECT                                                                                                                                                                                         cpe.codPesquisa, cpef.id, cpef.foto AS pathFoto, 'Foto Ponto Extra' AS nomeIndicador, 'TB_Coleta_Ponto_Extra_Fotos' as tabela, 'flEnviado' as flag, cpef.id as idFlag                  FROM TB_Coleta_Ponto_Extra cpe                                                                                                                                                             INNER JOIN TB_Coleta_Ponto_Extra_Fotos cpef ON cpe.id = cpef.idColetaPontoExtra                                                                                                            WHERE length(ifnull(cpef.foto,'')) > 5 AND cpef.flEnviado = 0                                                                                                                                                                                                                                                                                                                         " + "        UNION ALL " +
            "SELECT                                                                                                                                                                                         cpe.codPesquisa, cpef.id, cpef.foto AS pathFoto, 'Foto Móvel' AS nomeIndicador, 'TB_Coleta_Movel_Fotos' as tabela, 'flEnviado' as flag, cpef.id as idFlag                  FROM TB_Coleta_Movel cpe                                                                                                                                                             INNER JOIN TB_Coleta_Movel_Fotos cpef ON cpe.id = cpef.idColetaMovel                                                                                                            WHERE length(ifnull(cpef.foto,'')) > 5 AND cpef.flEnviado = 0                                                                                                                                                                                                                                                                                                                         UNION ALL                                                                                                                                                                                                                                                                                                                                                                             SELECT                                                                                                                                                                                            p.id AS codPesquisa, p.id, p.foto AS pathFoto, 'Foto Justificativa' AS nomeIndicador, 'TB_Pesquisa' as tabela, 'flFotoEnviada' as flag, p.id AS idFlag                              FROM TB_Pesquisa p                                                                                                                                                                         WHERE length(ifnull(p.foto,'')) > 5                                                                                                                                                                                                                                                                                                                                               )x                                                                                                                                                                                         WHERE codPesquisa IN (?)                                                                                                                                                                   "

    /**
     * Marks one photo as sent by setting its flag column to 1. It expects an EnvioFotos built by
     * one of the select methods here, whose tabela, flag and idFlag name the source table, the
     * flag column and the row id.
     */
    fun update(envioFotos: EnvioFotos) {
        // SQLite cannot bind table or column names as parameters, so all three values are
        // formatted into the text. A justification photo with idFlag 42 yields UPDATE TB_Pesquisa
        // SET flFotoEnviada = 1 WHERE id = 42. Calling this twice for the same row leaves the flag
        // at 1.
        val sql = String.format("UPDATE %s SET %s = 1 WHERE id = %s",
                envioFotos.tabela,
                envioFotos.flag,
                envioFotos.idFlag)
        executaNoQuery(sql)
    }

    /**
     * Returns every pending photo for survey codPesquisa plus the pending check-in/out photos of
     * route codRoteiro, with union rows first and check-in rows after them. Neither query has
     * ORDER BY, so the order inside each group is whatever SQLite returns. If both queries return
     * nothing, the list is empty.
     */
    fun select(codPesquisa: Int, codRoteiro: Int): ArrayList<EnvioFotos> {
        val sb = StringBuilder()

        // The StringBuilder holds only the fixed query text; nothing else is appended before it
        // runs.
        sb.append(query_foto)

        val lista = ArrayList<EnvioFotos>()

        // codPesquisa supplies the single ? of the outer WHERE codPesquisa IN (?), so the IN list
        // holds exactly one value.
        val cursor = executaQuery(sb.toString(), codPesquisa)
        // moveToFirst() is false on an empty cursor, which skips the loop. Otherwise do/while
        // reads the first row before advancing.
        if (cursor.moveToFirst()) {
            do {

                val fotos = EnvioFotos()
                // Only in the Formulário branch does id differ from idFlag, so many answers under
                // one header give rows sharing the same id. In the other four branches, id and
                // idFlag are the same row id. The codPesquisa column is not copied into
                // EnvioFotos.
                fotos.id = cursor.getInt(cursor.getColumnIndex("id"))
                // For form answers, pathFoto is the whole desResposta text, which only needs to
                // contain one of the three extensions.
                fotos.pathFoto = cursor.getString(cursor.getColumnIndex("pathFoto"))
                fotos.nomeIndicador = cursor.getString(cursor.getColumnIndex("nomeIndicador"))
                fotos.tabela = cursor.getString(cursor.getColumnIndex("tabela"))
                fotos.flag = cursor.getString(cursor.getColumnIndex("flag"))
                // idFlag, together with tabela and flag, is what update() later uses to locate the
                // row.
                fotos.idFlag = cursor.getInt(cursor.getColumnIndex("idFlag"))
                lista.add(fotos)
            } while (cursor.moveToNext())
        }
        // The first cursor is closed before the check-in query opens a second one.
        cursor.close()

        // TB_CheckInOut is filtered by route rather than survey, so the survey code is written
        // into the projection as a literal column, keeping the same seven-column shape as the
        // union. With codPesquisa 15 the text begins '15 AS codPesquisa'. %d takes the Int
        // directly, so no quoting is involved.
        var coluna = String.format("        %d AS codPesquisa, " +
                "ck.id, " +
                "ck.foto AS pathFoto, " +
                "'Foto Check In Out' AS nomeIndicador, " +
                "'TB_CheckInOut' as tabela, " +
                "'flFotoEnviada' as flag, " +
                "ck.id AS idFlag      ", codPesquisa)

        // Pending check-in/out photos follow the same rule as the union: flFotoEnviada = 0 and a
        // path longer than 5 characters. The IN (?) again holds a single value, here the route
        // code.
        val sbCheckIn = StringBuilder().append("    " + "SELECT  " + coluna + "    FROM TB_CheckInOut ck      WHERE ck.flFotoEnviada = 0 AND length(ifnull(ck.foto,'')) > 5 AND " +
                "ck.codRoteiro IN (?) ")

        // codRoteiro, not codPesquisa, fills this placeholder.
        val cursortck = executaQuery(sbCheckIn.toString(), codRoteiro)
        if (cursortck.moveToFirst()) {
            do {

                val fotos = EnvioFotos()
                fotos.id = cursortck.getInt(cursortck.getColumnIndex("id"))
                fotos.pathFoto = cursortck.getString(cursortck.getColumnIndex("pathFoto"))
                fotos.nomeIndicador = cursortck.getString(cursortck.getColumnIndex("nomeIndicador"))
                fotos.tabela = cursortck.getString(cursortck.getColumnIndex("tabela"))
                fotos.flag = cursortck.getString(cursortck.getColumnIndex("flag"))
                fotos.idFlag = cursortck.getInt(cursortck.getColumnIndex("idFlag"))
                // Check-in rows are appended to the same list after the union rows.
                lista.add(fotos)
            } while (cursortck.moveToNext())
        }
        cursortck.close()
        // The caller gets a new list on each call; nothing is kept on the helper.
        return lista
    }

    /**
     * Lists photo rows for survey codPesquisa and route codRoteiro like select(), but through
     * query_foto_apagar and a check-in query without the flFotoEnviada test. Sent and unsent
     * photos both appear, except that Ponto Extra and Móvel photos still appear only while
     * flEnviado = 0. Row mapping, result order and cursor handling match select().
     */
    fun selectApagarFotos(codPesquisa: Int, codRoteiro: Int): ArrayList<EnvioFotos> {
        val sb = StringBuilder()

        sb.append(query_foto_apagar)

        val lista = ArrayList<EnvioFotos>()

        // As in select(), the single ? receives codPesquisa.
        val cursor = executaQuery(sb.toString(), codPesquisa)
        if (cursor.moveToFirst()) {
            do {

                val fotos = EnvioFotos()
                fotos.id = cursor.getInt(cursor.getColumnIndex("id"))
                fotos.pathFoto = cursor.getString(cursor.getColumnIndex("pathFoto"))
                fotos.nomeIndicador = cursor.getString(cursor.getColumnIndex("nomeIndicador"))
                fotos.tabela = cursor.getString(cursor.getColumnIndex("tabela"))
                fotos.flag = cursor.getString(cursor.getColumnIndex("flag"))
                fotos.idFlag = cursor.getInt(cursor.getColumnIndex("idFlag"))
                lista.add(fotos)
            } while (cursor.moveToNext())
        }
        cursor.close()

        // This is the same literal codPesquisa column as in select(), so check-in rows carry the
        // survey code even though the table is filtered by route.
        var coluna = String.format("        %d AS codPesquisa, " +
                "ck.id, " +
                "ck.foto AS pathFoto, " +
                "'Foto Check In Out' AS nomeIndicador, " +
                "'TB_CheckInOut' as tabela, " +
                "'flFotoEnviada' as flag, " +
                "ck.id AS idFlag      ", codPesquisa)

        // Unlike select(), only the path-length test remains here, so every check-in/out row of
        // the route with a path over 5 characters is returned, whatever its flFotoEnviada value.
        val sbCheckIn = StringBuilder().append("    " + "SELECT  " + coluna + "    FROM TB_CheckInOut ck      WHERE length(ifnull(ck.foto,'')) > 5 AND " +
                "ck.codRoteiro IN (?) ")

        // The route code fills the check-in placeholder.
        val cursortck = executaQuery(sbCheckIn.toString(), codRoteiro)
        if (cursortck.moveToFirst()) {
            do {

                val fotos = EnvioFotos()
                fotos.id = cursortck.getInt(cursortck.getColumnIndex("id"))
                fotos.pathFoto = cursortck.getString(cursortck.getColumnIndex("pathFoto"))
                fotos.nomeIndicador = cursortck.getString(cursortck.getColumnIndex("nomeIndicador"))
                fotos.tabela = cursortck.getString(cursortck.getColumnIndex("tabela"))
                fotos.flag = cursortck.getString(cursortck.getColumnIndex("flag"))
                fotos.idFlag = cursortck.getInt(cursortck.getColumnIndex("idFlag"))
                lista.add(fotos)
            } while (cursortck.moveToNext())
        }
        cursortck.close()
        // Union rows come before check-in rows, as in select().
        return lista
    }

    /**
     * Returns only the pending form-answer photos of survey codPesquisa, with no check-in query.
     * Its rows match the Formulário branch of query_foto.
     */
    fun selectFormularioPromotor(codPesquisa: Int): ArrayList<EnvioFotos> {
        val sb = StringBuilder()

        // The pattern only accepts answers whose text contains .JPG, .JPEG or .PNG, in any ASCII case.
        // The id column is the header id; idFlag is the answer id that update() uses.
        sb.append(" SELECT " +
                "        *              FROM (             SELECT                             cc.codPesquisa, cc.id, cr.desResposta AS pathFoto, 'Foto Formulário' AS nomeIndicador, 'TB_Formulario_Coleta_Respostas' as tabela, 'flFotoEnviado' as flag, cr.id as idFlag        FROM TB_Formulario_Coleta_Cabecalho cc                                             INNER JOIN TB_Formulario_Coleta_Respostas cr ON cc.id = cr.idCabecalho             WHERE (cr.desResposta like '%.JPG%' OR cr.desResposta like '%.JPEG%' OR cr.desResposta like '%.PNG%') AND cr.flFotoEnviado = 0    )x WHERE codPesquisa IN (?) ")

        val lista = ArrayList<EnvioFotos>()

        // Binding codPesquisa to the single ? limits the answers to headers of that survey.
        val cursor = executaQuery(sb.toString(), codPesquisa)
        if (cursor.moveToFirst()) {
            do {

                val fotos = EnvioFotos()
                fotos.id = cursor.getInt(cursor.getColumnIndex("id"))
                fotos.pathFoto = cursor.getString(cursor.getColumnIndex("pathFoto"))
                fotos.nomeIndicador = cursor.getString(cursor.getColumnIndex("nomeIndicador"))
                fotos.tabela = cursor.getString(cursor.getColumnIndex("tabela"))
                fotos.flag = cursor.getString(cursor.getColumnIndex("flag"))
                fotos.idFlag = cursor.getInt(cursor.getColumnIndex("idFlag"))
                lista.add(fotos)
            } while (cursor.moveToNext())
        }
        // The cursor is closed once all rows are copied, so the returned list does not depend on
        // it.
        cursor.close()

        return lista
    }
}
