package br.com.jalvetec.pg_promotores.util.sqlite.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamadoDetalhe
import br.com.jalvetec.pg_promotores.regras.model.Departamento
import br.com.jalvetec.pg_promotores.regras.model.table
import br.com.jalvetec.pg_promotores.util.sqlite.DAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.Tables

class AtendimentoDAOHelper @Throws(Exception::class) constructor(db: SQLiteDatabase) : DAOHelper(db) {


    @Throws(Exception::class)
    fun insert(atendimento: AtendimentoChamado) {
        this.db.insert(atendimento.table, null, Tables.insert(atendimento))
    }

    @Throws(Exception::class)
    fun insert(atendimento_detalhe: AtendimentoChamadoDetalhe) {
        this.db.insert(atendimento_detalhe.table, null, Tables.insert(atendimento_detalhe))
    }

    @Throws(Exception::class)
    fun insert(departamento: Departamento) {
        this.db.insert(departamento.table, null, Tables.insert(departamento))
    }

    @Throws(Exception::class)
    fun updateLido(codPessoa: Int?, codAtendimento: Long?) {
        var sql = String.format("UPDATE TB_Atendimento_Chamado_Detalhe SET flLido = 1 WHERE codPessoa NOT IN (%s) AND codAtendimento IN (%s)", codPessoa, codAtendimento)
        executaNoQuery(sql)
    }

    @Throws(Exception::class)
    fun deletar() {
        for (table in arrayOf("TB_Atendimento_Chamado_Detalhe")) {
            val sql = String.format("DELETE FROM %s", table)
            executaNoQuery(sql)
        }
    }

    @Throws(Exception::class)
    fun deletarDetalhe() {
        for (table in arrayOf("TB_Atendimento_Chamado_Detalhe")) {
            val sql = String.format("DELETE FROM %s", table)
            executaNoQuery(sql)
        }
    }

    @Throws(Exception::class)
    fun deletarAtendimento() {
        for (table in arrayOf("TB_Atendimento_Chamado")) {
            val sql = String.format("DELETE FROM %s", table)
            executaNoQuery(sql)
        }
    }

    @Throws(Exception::class)
    fun deletarDepartamento() {
        var sql = StringBuilder()
                .append("DELETE FROM TB_Departamento_Chamado")
                .toString()
        executaNoQuery(sql)
    }

    fun selectDepartamento() : ArrayList<Departamento> {

        var sql = StringBuilder()
                .append("""
                SELECT DISTINCT
                    codDepartamento
                    ,desDepartamento
                FROM TB_Departamento_Chamado
                ORDER BY desDepartamento ASC
            """)

        var lista = arrayListOf<Departamento>()

        val cursor = executaQuery(sql.toString())
        lista.add(selecioneDepartamento())

        if (cursor.moveToFirst()) {

            do {
                val departamento = Departamento()
                departamento.codDepartamento = cursor.getInt(cursor.getColumnIndex("codDepartamento"))
                departamento.desDepartamento = cursor.getString(cursor.getColumnIndex("desDepartamento"))
                lista.add(departamento)
            } while (cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    fun selectDepartamento(flStatus: Int) : ArrayList<Departamento> {

        var sql = StringBuilder()
                .append("""
                SELECT DISTINCT 
                    ac.codDepartamento
                    ,d.desDepartamento 
                    ,ac.flStatus
                FROM TB_Atendimento_Chamado ac
                INNER JOIN TB_Departamento_Chamado d ON d.codDepartamento = ac.codDepartamento AND d.codTipoAtendimento = ac.codTipoAtendimento
                WHERE ac.flStatus = ?
                ORDER BY desDepartamento ASC
            """)

        var lista = arrayListOf<Departamento>()

        val cursor = executaQuery(sql.toString(), flStatus)
        lista.add(selecioneDepartamento())

        if (cursor.moveToFirst()) {

            do {
                val departamento = Departamento()
                departamento.codDepartamento = cursor.getInt(cursor.getColumnIndex("codDepartamento"))
                departamento.desDepartamento = cursor.getString(cursor.getColumnIndex("desDepartamento"))
                lista.add(departamento)
            } while (cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    fun selectTipoAtendimento(codDepartamento: Int) : ArrayList<Departamento> {

        var sql = StringBuilder()
                .append(""" 
                SELECT DISTINCT 
                    codTipoAtendimento
                    , desTipoDepartamento 
                    , flLoja
                FROM TB_Departamento_Chamado
                WHERE codDepartamento = ?
                ORDER BY desTipoDepartamento ASC 
            """)

        var lista = arrayListOf<Departamento>()

        val cursor = executaQuery(sql.toString(), codDepartamento)
        lista.add(selecioneTipoAtendimento())

        if (cursor.moveToFirst()) {

            do {
                val departamento = Departamento()
                departamento.codTipoAtendimento = cursor.getInt(cursor.getColumnIndex("codTipoAtendimento"))
                departamento.desTipoDepartamento = cursor.getString(cursor.getColumnIndex("desTipoDepartamento"))
                departamento.flLoja = cursor.getInt(cursor.getColumnIndex("flLoja"))
                lista.add(departamento)
            } while (cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    fun selectTipoAtendimentoFiltro(codDepartamento: Int) : ArrayList<Departamento> {

        var sql = StringBuilder()
                .append(""" 
                SELECT DISTINCT
                   ac.codTipoAtendimento,
                   d.desTipoDepartamento
                FROM TB_Atendimento_Chamado ac
                INNER JOIN TB_Departamento_Chamado d ON d.codDepartamento = ac.codDepartamento AND d.codTipoAtendimento = ac.codTipoAtendimento
                WHERE ac.codDepartamento IN (?) 
                ORDER BY desTipoDepartamento ASC 
            """)

        var lista = arrayListOf<Departamento>()

        val cursor = executaQuery(sql.toString(), codDepartamento)
        lista.add(selecioneTipoAtendimento())

        if (cursor.moveToFirst()) {

            do {
                val departamento = Departamento()
                departamento.codTipoAtendimento = cursor.getInt(cursor.getColumnIndex("codTipoAtendimento"))
                departamento.desTipoDepartamento = cursor.getString(cursor.getColumnIndex("desTipoDepartamento"))
                lista.add(departamento)
            } while (cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    fun selectStatusChamado() : ArrayList<AtendimentoChamado> {

        var sql = StringBuilder()
                .append("""
                SELECT DISTINCT
                    CASE    
                        WHEN flStatus = 2 THEN 'ENCERRADO' 
                        WHEN flStatus = 1 THEN 'EM ANDAMENTO'
                        ELSE 'ABERTO' END as desStatus
                    ,flStatus
                FROM TB_Atendimento_Chamado
            """)

        var lista = arrayListOf<AtendimentoChamado>()

        val cursor = executaQuery(sql.toString())
        lista.add(selecioneAtendimentoChamado())

        if (cursor.moveToFirst()) {

            do {
                val atendimentoChamado = AtendimentoChamado()
                atendimentoChamado.desStatus = cursor.getString(cursor.getColumnIndex("desStatus"))
                atendimentoChamado.flStatus = cursor.getInt(cursor.getColumnIndex("flStatus"))
                lista.add(atendimentoChamado)
            } while (cursor.moveToNext())
        }

        cursor.close()
        return lista
    }

    @Throws(Exception::class)
    fun deletarTudo() {
        for (table in arrayOf("TB_Atendimento_Chamado", "TB_Atendimento_Chamado_Detalhe", "TB_Departamento_Chamado")) {
            val sql = String.format("DELETE FROM %s", table)
            executaNoQuery(sql)
        }
    }

    @Throws(Exception::class)
    fun select(codPessoa: Int, codDepartamento: Int = 0, codTipoChamado: Int = 0, status: Int = 0) : ArrayList<AtendimentoChamado> {

        var sql = StringBuilder()

        sql.append("""
               SELECT
                   ac.id,
                   ac.codAtendimento,
                   ac.codPessoa,
                   ac.data,
                   ac.codDepartamento,
                   d.desDepartamento,
                   ac.codTipoAtendimento,
                   d.desTipoDepartamento,
                   IFNULL(ac.codLoja,0) AS codLoja,
                   IFNULL(rl.nomLoja, '') AS nomLoja,
                   ac.flStatus
               FROM TB_Atendimento_Chamado ac
               INNER JOIN TB_Departamento_Chamado d ON d.codDepartamento = ac.codDepartamento AND d.codTipoAtendimento = ac.codTipoAtendimento
               LEFT JOIN TB_Rede_Loja rl ON rl.codLoja = ac.codLoja
            """)

        if(codDepartamento > 0 && codTipoChamado > 0) {
            sql.append(" WHERE ac.codDepartamento = $codDepartamento AND ac.codTipoAtendimento = $codTipoChamado AND ac.flStatus = $status ORDER BY data DESC ")
        } else {
            sql.append(" ORDER BY data DESC ")
        }

        val cursor = executaQuery(sql.toString())

        val atendimentos = ArrayList<AtendimentoChamado>()

        if (cursor.moveToFirst()) {

            do {

                val atendimentoChamado = AtendimentoChamado()
                atendimentoChamado.id = cursor.getInt(cursor.getColumnIndex("id"))
                atendimentoChamado.codAtendimento = cursor.getLong(cursor.getColumnIndex("codAtendimento"))
                atendimentoChamado.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                atendimentoChamado.data = cursor.getString(cursor.getColumnIndex("data"))
                atendimentoChamado.codDepartamento = cursor.getInt(cursor.getColumnIndex("codDepartamento"))
                atendimentoChamado.desDepartamento = cursor.getString(cursor.getColumnIndex("desDepartamento"))
                atendimentoChamado.codTipoAtendimento = cursor.getInt(cursor.getColumnIndex("codTipoAtendimento"))
                atendimentoChamado.desTipoDepartamento = cursor.getString(cursor.getColumnIndex("desTipoDepartamento"))
                atendimentoChamado.codLoja = cursor.getInt(cursor.getColumnIndex("codLoja"))
                atendimentoChamado.nomeLoja = cursor.getString(cursor.getColumnIndex("nomLoja"))
                atendimentoChamado.flStatus = cursor.getInt(cursor.getColumnIndex("flStatus"))
                atendimentoChamado.qtdFlNaoLida = selectNaoLidas(atendimentoChamado.codAtendimento!!, codPessoa)
                atendimentoChamado.primeiroComentario = selectPrimeiroComentario(atendimentoChamado.codAtendimento!!)

                atendimentos.add(atendimentoChamado)

            } while (cursor.moveToNext())

        }

        cursor.close()
        return atendimentos
    }

    @Throws(Exception::class)
    fun selectNaoLidas(codAtendimento: Long, codPessoa: Int) : Int {

        var sql = StringBuilder()
                .append("SELECT ")
                .append("COUNT(1) AS qtdNaoLida ")
                .append("FROM TB_Atendimento_Chamado_Detalhe ")
                .append("WHERE codAtendimento IN (?) AND codPessoa NOT IN (?) AND flLido = 0 ")

        val cursor = executaQuery(sql.toString(), codAtendimento, codPessoa)

        var qtde = 0

        if (cursor.moveToFirst()) {

            do {

                qtde = cursor.getInt(cursor.getColumnIndex("qtdNaoLida"))
            } while (cursor.moveToNext())

        }

        cursor.close()
        return qtde
    }

    @Throws(Exception::class)
    fun selectPrimeiroComentario(codAtendimento: Long) : String {

        var sql = StringBuilder()
            .append("SELECT MIN(codAtendimentoDetalhe) AS menor, IFNULL(descricao, '') as descricao ")
            .append("FROM TB_Atendimento_Chamado_Detalhe ")
            .append("WHERE codAtendimento IN (?) ")

        val cursor = executaQuery(sql.toString(), codAtendimento)
        var descricao = ""

        if (cursor.moveToFirst()) {

            do {

                descricao = cursor.getString(cursor.getColumnIndex("descricao"))
            } while (cursor.moveToNext())

        }

        cursor.close()
        return descricao
    }

    @Throws(Exception::class)
    fun select(codAtendimento: Long) : ArrayList<AtendimentoChamadoDetalhe> {

        var sql = StringBuilder()
                .append("SELECT *")
                .append(" FROM TB_Atendimento_Chamado_Detalhe WHERE codAtendimento IN (?) ORDER BY data asc ")

        val cursor = executaQuery(sql.toString(), codAtendimento)

        val atendimentos = ArrayList<AtendimentoChamadoDetalhe>()

        if (cursor.moveToFirst()) {

            do {

                val atendimentoChamadoDetalhes = AtendimentoChamadoDetalhe()
                atendimentoChamadoDetalhes.id = cursor.getInt(cursor.getColumnIndex("id"))
                atendimentoChamadoDetalhes.codAtendimentoDetalhe = cursor.getLong(cursor.getColumnIndex("codAtendimentoDetalhe"))
                atendimentoChamadoDetalhes.codAtendimento = cursor.getLong(cursor.getColumnIndex("codAtendimento"))
                atendimentoChamadoDetalhes.data = cursor.getString(cursor.getColumnIndex("data"))
                atendimentoChamadoDetalhes.descricao = cursor.getString(cursor.getColumnIndex("descricao"))
                atendimentoChamadoDetalhes.anexo = cursor.getString(cursor.getColumnIndex("anexo"))
                atendimentoChamadoDetalhes.tipoAnexo = cursor.getString(cursor.getColumnIndex("tipoAnexo"))
                atendimentoChamadoDetalhes.url = cursor.getString(cursor.getColumnIndex("url"))
                atendimentoChamadoDetalhes.dataAnexo = cursor.getString(cursor.getColumnIndex("dataAnexo"))
                atendimentoChamadoDetalhes.codPessoa = cursor.getInt(cursor.getColumnIndex("codPessoa"))
                atendimentoChamadoDetalhes.nomPessoa = cursor.getString(cursor.getColumnIndex("nomPessoa"))
                atendimentoChamadoDetalhes.flLido = cursor.getInt(cursor.getColumnIndex("flLido"))
                atendimentos.add(atendimentoChamadoDetalhes)

            } while (cursor.moveToNext())

        }

        cursor.close()
        return atendimentos
    }

    @Throws(Exception::class)
    fun selectNotificacao() : ArrayList<AtendimentoChamadoDetalhe> {

        var sql = StringBuilder()
                .append("SELECT codAtendimento, codAtendimentoDetalhe, MAX(data) AS data")
                .append(" FROM TB_Atendimento_Chamado_Detalhe GROUP BY codAtendimento ")

        val cursor = executaQuery(sql.toString())

        val atendimentos = ArrayList<AtendimentoChamadoDetalhe>()

        if (cursor.moveToFirst()) {

            do {

                val atendimentoChamadoDetalhes = AtendimentoChamadoDetalhe()
                atendimentoChamadoDetalhes.codAtendimento = cursor.getLong(cursor.getColumnIndex("codAtendimento"))
                atendimentoChamadoDetalhes.codAtendimentoDetalhe = cursor.getLong(cursor.getColumnIndex("codAtendimentoDetalhe"))
                atendimentoChamadoDetalhes.data = cursor.getString(cursor.getColumnIndex("data"))

                atendimentos.add(atendimentoChamadoDetalhes)

            } while (cursor.moveToNext())

        }

        cursor.close()
        return atendimentos
    }

    @Throws(Exception::class)
    fun selectQuantidadeNaoLido(codPessoa: Int) :  Int {

        val sql = StringBuilder()
                .append("SELECT ")
                .append("                      COUNT(1) AS qtd ")
                .append(" FROM TB_Atendimento_Chamado_Detalhe ")
                .append("       WHERE flLido = 0 AND codPessoa NOT IN (?)  ")
                .toString()

        val cursor = executaQuery(sql, codPessoa)

        var qtde = 0

        if (cursor.moveToFirst()) {

            do {

                qtde = cursor.getInt(cursor.getColumnIndex("qtd"))
            } while (cursor.moveToNext())

        }

        cursor.close()

        return qtde
    }

    // Placeholder entry put at the top of the department list
    fun selecioneDepartamento(): Departamento {
        var departamento = Departamento()
        departamento.codDepartamento = 0
        departamento.desDepartamento = "SELECIONE"

        return departamento
    }

    fun selecioneTipoAtendimento(): Departamento {
        var departamento = Departamento()
        departamento.codDepartamento = 0
        departamento.desDepartamento = "SELECIONE"
        departamento.codTipoAtendimento = 0
        departamento.desTipoDepartamento = "SELECIONE"

        return departamento
    }

    fun selecioneAtendimentoChamado(): AtendimentoChamado {
        var atendimentoChamado = AtendimentoChamado()
        atendimentoChamado.flStatus = -1
        atendimentoChamado.desStatus = "SELECIONE"

        return atendimentoChamado
    }

}
