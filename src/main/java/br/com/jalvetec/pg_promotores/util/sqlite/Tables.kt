/*
 * Builds Android ContentValues for SQLite writes from model objects by reflection, and keeps a
 * list with one instance of each model class. insert and update take the same path: every member
 * of the object carrying the TablesAnnotations marker is read from that object, turned into text,
 * and stored under the member's own name. So a column is only filled when its name matches the
 * member name exactly. update differs only in skipping the names given in paransNot and in logging
 * each member it writes. listTables is built once, when the object is first used.
 */
package br.com.jalvetec.pg_promotores.util.sqlite

import android.content.ContentValues
import android.util.Log

import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import br.com.jalvetec.pg_promotores.regras.model.AjudaCustoNovo
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamadoDetalhe
import br.com.jalvetec.pg_promotores.regras.model.BandeiraUfCidade
import br.com.jalvetec.pg_promotores.regras.model.Biblioteca
import br.com.jalvetec.pg_promotores.regras.model.BlackListApp
import br.com.jalvetec.pg_promotores.regras.model.CalendarioSemana
import br.com.jalvetec.pg_promotores.regras.model.Check_In_Out
import br.com.jalvetec.pg_promotores.regras.model.CodeData
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucao
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucaoCategorias
import br.com.jalvetec.pg_promotores.regras.model.ColetaFotoExecucaoFotos
import br.com.jalvetec.pg_promotores.regras.model.ColetaMovel
import br.com.jalvetec.pg_promotores.regras.model.ColetaMovelFotos
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtra
import br.com.jalvetec.pg_promotores.regras.model.ColetaPontoExtraFotos
import br.com.jalvetec.pg_promotores.regras.model.ColetaProduto
import br.com.jalvetec.pg_promotores.regras.model.Configuracao
import br.com.jalvetec.pg_promotores.regras.model.Departamento
import br.com.jalvetec.pg_promotores.regras.model.Efetividade
import br.com.jalvetec.pg_promotores.regras.model.EstadoCidade
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.regras.model.FormularioColetaCabecalho
import br.com.jalvetec.pg_promotores.regras.model.FormularioColetaResposta
import br.com.jalvetec.pg_promotores.regras.model.FormularioHierarquia
import br.com.jalvetec.pg_promotores.regras.model.FormularioSku
import br.com.jalvetec.pg_promotores.regras.model.Formulario_Perguntas
import br.com.jalvetec.pg_promotores.regras.model.GenericTables
import br.com.jalvetec.pg_promotores.regras.model.Justificativa
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.MobileIndicadorColeta
import br.com.jalvetec.pg_promotores.regras.model.Mobile_Mensagem
import br.com.jalvetec.pg_promotores.regras.model.Mobile_MensagemLoja
import br.com.jalvetec.pg_promotores.regras.model.Movel
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Produto
import br.com.jalvetec.pg_promotores.regras.model.RedeLoja
import br.com.jalvetec.pg_promotores.regras.model.RelatorioAjudaCustoNovo
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.regras.model.TipoFoto
import br.com.jalvetec.pg_promotores.regras.model.TipoPontoExtra
import br.com.jalvetec.pg_promotores.regras.model.Tracker
import br.com.jalvetec.pg_promotores.regras.model.VersaoApp
import br.com.jalvetec.pg_promotores.regras.model.Vinculo_Produto

object Tables {

    /**
     * Builds values for an update, leaving out any annotated member whose name is in paransNot.
     * For example, passing "id" keeps the key column out of the SET part. If paransNot is empty,
     * the result holds the same keys and values as insert.
     */
    fun update(obj: Any, vararg paransNot: String): ContentValues {

        val values = ContentValues()
        // Every member is scanned, functions as well as properties, and only those carrying the
        // marker annotation are kept, so unannotated members never reach the database.
        for (callable in obj::class.members) {
            callable.annotations.find { it is TablesAnnotations }?.apply {
                // Names are matched exactly and are case-sensitive, so a name that is spelled
                // differently does not exclude anything.
                if (!paransNot.contains(callable.name)) {
                    // Writes each included member name to the error log under the tag "PARAMETRO
                    // 2", once per member on every call.
                    Log.e("PARAMETRO 2", callable.name)
                    // call(obj) reads the member from this instance. toString() stores every value
                    // as text, so numbers become strings and a null value becomes the four-letter
                    // text "null" rather than an SQL NULL.
                    values.put(callable.name.toString(), callable.call(obj).toString())
                }
            }
        }
        return values
    }

    /**
     * Builds values for an insert from all annotated members with no exclusions, so any key member
     * is written with whatever value the object currently holds.
     */
    fun insert(obj: Any): ContentValues {
        val values = ContentValues()
        for (callable in obj::class.members) {
            callable.annotations.find { it is TablesAnnotations }?.apply {
                // Reads and converts values the same way as update, so a null member is stored as
                // the text "null".
                values.put(callable.name.toString(), callable.call(obj).toString())
            }
        }
        return values
    }

    /**
     * Holds one newly built instance of each GenericTables model. Each entry is an object created
     * with no arguments, not a class reference, so any state held by these instances lasts as long
     * as this object.
     */
    val listTables: ArrayList<GenericTables> = arrayListOf(
            Login(),
            VersaoApp(),
            Configuracao(),
            CodeData(),
            BlackListApp(),
            AtendimentoChamado(),
            AtendimentoChamadoDetalhe(),
            Departamento(),
            BandeiraUfCidade(),
            RedeLoja(),
            Justificativa(),
            CalendarioSemana(),
            TipoFoto(),
            Roteiro(),
            Produto(),
            Vinculo_Produto(),
            Mobile_Mensagem(),
            Biblioteca(),
            Formulario(),
            Formulario_Perguntas(),
            FormularioSku(),
            FormularioHierarquia(),
            Tracker(),
            TipoPontoExtra(),
            Check_In_Out(),
            Pesquisa(),
            ColetaProduto(),
            ColetaFotoExecucao(),
            ColetaFotoExecucaoFotos(),
            ColetaFotoExecucaoCategorias(),
            ColetaPontoExtra(),
            ColetaPontoExtraFotos(),
            FormularioColetaCabecalho(),
            FormularioColetaResposta(),
            MobileIndicadorColeta(),
            Efetividade(),
            EstadoCidade(),
            Mobile_MensagemLoja(),
            AjudaCustoNovo(),
            RelatorioAjudaCustoNovo(),
            Movel(),
            ColetaMovel(),
            ColetaMovelFotos()
    )
}
