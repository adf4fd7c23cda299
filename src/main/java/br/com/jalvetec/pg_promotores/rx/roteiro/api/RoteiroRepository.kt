/*
 * Fetches a route payload from a remote API and mirrors it into the local SQLite database.
 * getRoteiro only forwards to the API. addTables takes the resulting DadosJson and, for most of
 * the received lists, clears the matching local table and refills it. It then hands the
 * check-in/out records and routes to insertCheckOutUpdateRoteiro, which creates missing survey
 * rows, links extra-point rows to them and flags routes as collected. Every DAO helper here works
 * on the db handle given to the constructor, except deletarDados, which opens its own connection
 * after a failed import.
 */
package br.com.jalvetec.pg_promotores.rx.roteiro.api

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import br.com.jalvetec.pg_promotores.regras.model.Check_In_Out
import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.MensagemJson
import br.com.jalvetec.pg_promotores.regras.model.Pesquisa
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.BandeiraUfCidadeDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.BibliotecaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.BlackListAppDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.CalendarioSemanaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.Check_In_OutDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.CodeDataDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaPontoExtraDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EfetividadeDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.EstadoCidadeDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.FormularioDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.JustificativaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.MobileIndicadorColetaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.MobileMensagemDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.MobileMensagemLojaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.MovelDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.PesquisaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ProdutoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RedeLojaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RoteiroDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.TipoFotoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.TipoPontoExtraDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.VersaoAppDAOHelper

import java.util.ArrayList

/**
 * Holds the API client, an open SQLiteDatabase shared by all DAO helpers built inside the methods,
 * and a Context used for login data, profile images, logging and reopening the database.
 */
class RoteiroRepository(
    private val api: RoteiroApi,
    private val db: SQLiteDatabase,
    private val context: Context
) {

    // Busca roteiro na API
    suspend fun getRoteiro(
        codPessoa: Int,
        codPerfil: String,
        data_celular: String,
        codSubBu: String
    ): DadosJson {
        // Arguments are passed as codSubBu then data_celular, which is a different order from this
        // method's own parameters.
        return api.getRoteiro(codPessoa, codPerfil, codSubBu, data_celular)
    }

    // Adiciona dados no banco local
    fun addTables(json: DadosJson): MensagemJson {
        // Starts out holding the server's status and message; the catch block overwrites both with
        // status 0 and the logged error text.
        val envioSucesso = MensagemJson()

        // Everything runs inside one try, so any exception, including a NullPointerException from
        // a !! on a missing field, ends the import and goes to the catch block.
        try {
            // --- Recebendo Mensagem ---
            val mMensagem = json.mMensagem!!
            // If the payload has no mMensagem, the !! throws, the method returns status 0 and
            // route rows are wiped.
            envioSucesso.status = mMensagem.status
            envioSucesso.mensagem = mMensagem.mensagem

            // --- Recebendo dados do usuário e salvando no banco ---
            val login = json.mLogin
            // The login is updated rather than inserted, and this runs before the status check, so
            // user data is saved even when the server answers with status 2.
            val pessoaDaoHelper = LoginDAOHelper(db)

            if (login != null) {
                Util.checkVariables(login, "Usuário")
                pessoaDaoHelper.update(login)
                val logins = Login()
                logins.iniciar(context, login, false)

                // A null fotoPerfil throws here and aborts the import; an empty string only skips
                // the image check.
                if (login.fotoPerfil!!.isNotEmpty()) {
                    Util.validaImagemPerfil(context, login.fotoPerfil!!, login.codPessoa)
                }
            }

            // Se status for 2, não continua processamento
            if (envioSucesso.status != null && envioSucesso.status == 2) {
                // For example, with status 2 only the login block above has run: the version, all
                // lists, the routes and the check-ins are left untouched, and the server's message
                // is returned as is.
                return envioSucesso
            }

            // --- Recebendo registro da versão do app e salvando no banco ---
            val versaoAppDAOHelper = VersaoAppDAOHelper(db)
            val versaoApp = json.mVersaoApp
            // The stored version is replaced only when one arrives with a non-empty versao;
            // otherwise the old row stays. A present version with a null versao throws.
            if (versaoApp != null && versaoApp.versao!!.isNotEmpty()) {
                Util.checkVariables(versaoApp, "Versão")
                versaoAppDAOHelper.deletarVersao()
                versaoAppDAOHelper.insert(versaoApp)
            }

            // --- Declarando Listas ---
            val listAtendimento = json.mLAtendimentoChamado
            val listAtendimentoDetalhe = json.mLAtendimentoChamadoDetalhe
            val listDepartamento = json.mLDepartamento

            val atendimentoDAO = AtendimentoDAOHelper(db)

            // Each table from here on follows the same pattern: delete everything, then insert
            // each received row after Util.checkVariables with a label for that record type. An
            // empty list therefore leaves the table empty, not unchanged.
            atendimentoDAO.deletarAtendimento()
            for (atendimento in listAtendimento) {
                Util.checkVariables(atendimento, "Atendimento")
                atendimentoDAO.insert(atendimento)
            }

            // Details and departments have their own tables on the same helper and are cleared and
            // refilled independently of the calls above.
            atendimentoDAO.deletarDetalhe()
            for (detalhe in listAtendimentoDetalhe) {
                Util.checkVariables(detalhe, "Atendimento Detalhe")
                atendimentoDAO.insert(detalhe)
            }

            atendimentoDAO.deletarDepartamento()
            for (departamento in listDepartamento) {
                Util.checkVariables(departamento, "Departamento")
                atendimentoDAO.insert(departamento)
            }

            // --- Recebendo Dados Bandeira, Cidade e Uf ---
            val mlBandeiraUfCidade = json.mLBandeiraUfCidade
            val bandeiraCidadeUfDAOHelper = BandeiraUfCidadeDAOHelper(db)
            // Flag, state and city data is fully replaced on every import.
            bandeiraCidadeUfDAOHelper.deletarBandeiraCidadeUf()
            for (bandeiraCidadeUf in mlBandeiraUfCidade) {
                Util.checkVariables(bandeiraCidadeUf, "Dados Bandeira Cidade e Uf")
                bandeiraCidadeUfDAOHelper.insert(bandeiraCidadeUf)
            }

            // --- Recebendo Lista BlackList ---
            val mlBlackList = json.mLBlackList
            val blackListAppDAOHelper = BlackListAppDAOHelper(db)
            // The app block list is fully replaced as well.
            blackListAppDAOHelper.deletar()
            for (blackListApp in mlBlackList) {
                Util.checkVariables(blackListApp, "Configuração BK")
                blackListAppDAOHelper.insert(blackListApp)
            }

            // --- Recebendo Lista de calendários ---
            val mlCalendario = json.mLCalendario
            val calendarioRoteiroDAOHelper = CalendarioSemanaDAOHelper(db)
            // Calendar rows are replaced with the server's set.
            calendarioRoteiroDAOHelper.deletar()
            for (calendario in mlCalendario) {
                Util.checkVariables(calendario, "Calendário Roteiro")
                calendarioRoteiroDAOHelper.insert(calendario)
            }

            // --- Recebendo Lista CodeData ---
            val mlCodeData = json.mLCodeData
            val codeDataDAOHelper = CodeDataDAOHelper(db)
            codeDataDAOHelper.deletar()
            for (codeData in mlCodeData) {
                Util.checkVariables(codeData, "Configuração CD")
                codeDataDAOHelper.insert(codeData)
            }

            // --- Recebendo Lista de Configuração ---
            val mlConfiguracao = json.mLConfiguracao
            val configuracaoDAOHelper = ConfiguracaoDAOHelper(db)
            // Configuration rows are fully replaced; nothing local survives the delete.
            configuracaoDAOHelper.deletar()
            for (configuracao in mlConfiguracao) {
                Util.checkVariables(configuracao, "Configuração")
                configuracaoDAOHelper.insert(configuracao)
            }

            // --- Recebendo Lista de Biblioteca ---
            val mlBiblioteca = json.mLBiblioteca
            val bibliotecaDAOHelper = BibliotecaDAOHelper(db)
            // Library entries are replaced in the same delete-then-insert pattern.
            bibliotecaDAOHelper.deletar()
            for (biblioteca in mlBiblioteca) {
                Util.checkVariables(biblioteca, "Biblioteca")
                bibliotecaDAOHelper.insert(biblioteca)
            }

            // --- Recebendo Listas de Formulário ---
            val listFormulario = json.mLFormulario
            val listPerguntas = json.mLFormularioPerguntas
            val listSkus = json.mLFormularioSku
            val listHierarquia = json.mLFormularioHierarquia

            val formularioDAO = FormularioDAOHelper(db)

            // The four form tables (forms, questions, SKUs, hierarchy) are each cleared and
            // refilled in turn through one helper.
            formularioDAO.deletarFormulario()
            for (formulario in listFormulario) {
                Util.checkVariables(formulario, "Formulário")
                formularioDAO.insert(formulario)
            }

            formularioDAO.deletarFormularioPerguntas()
            for (formularioPerguntas in listPerguntas) {
                Util.checkVariables(formularioPerguntas, "Formulário Perguntas")
                formularioDAO.insert(formularioPerguntas)
            }

            formularioDAO.deletarFormularioSku()
            for (formularioSku in listSkus) {
                Util.checkVariables(formularioSku, "Formulário Sku")
                formularioDAO.insert(formularioSku)
            }

            formularioDAO.deletarFormularioHierarquia()
            for (formularioHierarquia in listHierarquia) {
                Util.checkVariables(formularioHierarquia, "Formulário Hierarquia")
                formularioDAO.insert(formularioHierarquia)
            }

            // --- Recebendo Lista Justificativas ---
            val mlJustificativa = json.mLJustificativa
            val justificativaDAOHelper = JustificativaDAOHelper(db)
            // Justifications are replaced with the received list.
            justificativaDAOHelper.deletar()
            for (justificativa in mlJustificativa) {
                Util.checkVariables(justificativa, "Configuração JT")
                justificativaDAOHelper.insert(justificativa)
            }

            // --- Recebendo Lista de Mensagens ---
            val mlMobileMensagem = json.mLMobileMensagem
            val mobileMensagemDAOHelper = MobileMensagemDAOHelper(db)
            // Messages and store messages are kept in separate tables and replaced separately.
            mobileMensagemDAOHelper.deletar()
            for (mobileMensagem in mlMobileMensagem) {
                Util.checkVariables(mobileMensagem, "Mensagens")
                mobileMensagemDAOHelper.insert(mobileMensagem)
            }

            // --- Recebendo Lista Mensagens Loja ---
            val mlMobileMensagemLoja = json.mLMobileMensagemLoja
            val mobileMensagemLojaDAOHelper = MobileMensagemLojaDAOHelper(db)
            mobileMensagemLojaDAOHelper.deletar()
            for (mobileMensagemLoja in mlMobileMensagemLoja) {
                Util.checkVariables(mobileMensagemLoja, "Mensagens Loja")
                mobileMensagemLojaDAOHelper.insert(mobileMensagemLoja)
            }

            // --- Recebendo Lista Produto ---
            val listProdutos = json.mLProduto
            val listVinculoProduto = json.mLVinculoProduto

            val produtoDAOHelper = ProdutoDAOHelper(db)

            // Products and product links are cleared and refilled separately through the same
            // helper.
            produtoDAOHelper.deletarProduto()
            for (produto in listProdutos) {
                Util.checkVariables(produto, "Produto")
                produtoDAOHelper.insert(produto)
            }

            produtoDAOHelper.deletarProdutoVinculo()
            for (vinculo in listVinculoProduto) {
                Util.checkVariables(vinculo, "Produto Vinculo")
                produtoDAOHelper.insert(vinculo)
            }

            // --- Recebendo Lista Rede Loja ---
            val mlRedeLoja = json.mLRedeLoja
            val redeLojaDAOHelper = RedeLojaDAOHelper(db)
            // Store chain data is replaced with the received list.
            redeLojaDAOHelper.deletar()
            for (redeLoja in mlRedeLoja) {
                Util.checkVariables(redeLoja, "Dados Rede Loja")
                redeLojaDAOHelper.insert(redeLoja)
            }

            // --- Recebendo Lista de Efetividade ---
            val mlEfetividade = json.mLEfetividade
            val efetividadeDAOHelper = EfetividadeDAOHelper(db)
            // Effectiveness and state/city rows are cleared with deletarAll before the new rows go
            // in.
            efetividadeDAOHelper.deletarAll()
            for (efetividade in mlEfetividade) {
                Util.checkVariables(efetividade, "Efetividade")
                efetividadeDAOHelper.insert(efetividade)
            }

            // --- Recebe Estado, cidade ---
            val mlEstadoCidade = json.mLEstadoCidade
            val estadoCidadeDAOHelper = EstadoCidadeDAOHelper(db)
            estadoCidadeDAOHelper.deletarAll()
            for (estadoCidade in mlEstadoCidade) {
                Util.checkVariables(estadoCidade, "Dados Estado Cidade")
                estadoCidadeDAOHelper.insert(estadoCidade)
            }

            // --- Recebendo Lista Tipo Foto ---
            val mlTipoFoto = json.mLTipoFoto
            val tipoFotoDAOHelper = TipoFotoDAOHelper(db)
            // Photo types and extra-point types are each fully replaced.
            tipoFotoDAOHelper.deletar()
            for (tipoFoto in mlTipoFoto) {
                Util.checkVariables(tipoFoto, "Dados Foto")
                tipoFotoDAOHelper.insert(tipoFoto)
            }

            // --- Recebendo Lista Tipo Ponto Extra ---
            val mlTipoPontoExtra = json.mLTipoPontoExtra
            val tipoPontoExtraDAOHelper = TipoPontoExtraDAOHelper(db)
            tipoPontoExtraDAOHelper.deletar()
            for (tipoPontoExtra in mlTipoPontoExtra) {
                Util.checkVariables(tipoPontoExtra, "Dados Tipo Ponto Extra")
                tipoPontoExtraDAOHelper.insert(tipoPontoExtra)
            }

            // --- Recebendo Dados de Indicadores Mobile e salvando no banco ---
            val mlMobileIndicadorColeta = json.mLMobileIndicadorColeta
            val mobileIndicadorColetaDAOHelper = MobileIndicadorColetaDAOHelper(db)
            // Collection indicators are replaced with the received list.
            mobileIndicadorColetaDAOHelper.deletar()
            for (indicadores in mlMobileIndicadorColeta) {
                Util.checkVariables(indicadores, "Indicadores")
                mobileIndicadorColetaDAOHelper.insert(indicadores)
            }

            // --- Recebendo Dados Roteiro e salvando no banco ---
            val mlRoteiro = json.mLRoteiro
            val roteiroDAOHelper = RoteiroDAOHelper(db)
            // Routes are wiped and reinserted here, before insertCheckOutUpdateRoteiro runs,
            // because that method updates flags on exactly these rows.
            roteiroDAOHelper.deletarTudo()
            for (roteiro in mlRoteiro) {
                Util.checkVariables(roteiro, "Dados Roteiro")
                roteiroDAOHelper.insert(roteiro)
            }

            // --- Recebendo Dados Ponto Extra e Fotos ---
            val mlPontoExtra = json.mLColetaPontoExtra
            val coletaPontoExtraDAOHelper = ColetaPontoExtraDAOHelper(db)

            // Extra-point rows are not cleared. A row whose chave already exists is skipped,
            // photos included, so repeated imports add no duplicates. A null chave throws.
            for (pontoExtra in mlPontoExtra) {
                val chaveColetaPONominal = pontoExtra.chave!!
                if (!coletaPontoExtraDAOHelper.validaPeRetornoExiste(chaveColetaPONominal)) {
                    Util.checkVariables(pontoExtra, "Dados Ponto Extra Retorno")
                    // Insere ponto extra
                    val idPe = coletaPontoExtraDAOHelper.insert(pontoExtra)

                    // Se houver fotos vinculadas, incluir associando id do PE
                    if (!pontoExtra.listaFotos.isNullOrEmpty()) {
                        for (fotos in pontoExtra.listaFotos!!) {
                            // Each photo gets the new extra point's id before it is inserted. A
                            // null or empty listaFotos inserts no photos.
                            fotos.idColetaPontoExtra = idPe
                            coletaPontoExtraDAOHelper.insert(fotos)
                        }
                    }
                }
            }

            // --- Recebendo dados de tipos móveis ---
            val mlMovel = json.mLMovel
            val movelDAOHelper = MovelDAOHelper(db)
            // Furniture types are replaced with the received list.
            movelDAOHelper.deletar()
            for (movel in mlMovel) {
                Util.checkVariables(movel, "Dados Móveis")
                movelDAOHelper.insert(movel)
            }

            // Inserir Check_In/Out e atualizar roteiros
            insertCheckOutUpdateRoteiro(json.mLCheckInOut, mlRoteiro, roteiroDAOHelper)

        } catch (e: Exception) {
            // Captura de exceção e retorno de status 0
            envioSucesso.status = 0
            // The server's message is replaced by whatever LogTrace.logCatch returns for the
            // exception.
            envioSucesso.mensagem = LogTrace.logCatch(context, e.javaClass, e, false)
            // Only routes are removed. Tables already replaced before the failure keep their new
            // contents, so a failed import leaves a mix of new tables and an empty route table.
            deletarDados()
        }
        // Returns the server status on success, the early status-2 result above, or status 0 after
        // a failure.
        return envioSucesso
    }

    // Grava os check-in/out recebidos, cria as pesquisas de check-in e atualiza os roteiros
    private fun insertCheckOutUpdateRoteiro(
        mlCheckInOut: ArrayList<Check_In_Out>,
        mlRoteiro: ArrayList<Roteiro>,
        roteiroDAOHelper: RoteiroDAOHelper
    ) {
        // Both helpers use the same db as addTables, so their writes land in the same database as
        // the routes just inserted.
        val pesquisaDAOHelper = PesquisaDAOHelper(db)
        val checkInOutDAOHelper = Check_In_OutDAOHelper(db)
        // Reads the stored login for the BU codes. If none is stored, the !! throws, and the
        // exception reaches addTables' catch, giving status 0.
        val login = Login().retornar(context)!!

        for (checkInOut in mlCheckInOut) {
            Util.checkVariables(checkInOut, "Configuração CK")

            // A check-in/out is inserted only when no row exists yet for the same codRoteiro and
            // tipo, so records already on the device are kept. A null codRoteiro or tipo throws.
            if (checkInOutDAOHelper.selectCheckIn(checkInOut.codRoteiro!!, checkInOut.tipo!!) == null) {
                checkInOutDAOHelper.insert(checkInOut)
            }

            // Only tipo 1 records lead to a survey. Other types are stored above and then only
            // take part in the loaded marking at the end.
            if (checkInOut.tipo != null && checkInOut.tipo == 1) {
                // An existing survey for the route is reused as is; otherwise a new one is built
                // from the check-in and the login, with blank justification and photo and both
                // sent flags at 0.
                var pesquisa = pesquisaDAOHelper.select(checkInOut.codRoteiro!!)
                if (pesquisa == null) {
                    pesquisa = Pesquisa()
                    pesquisa.codRoteiro = checkInOut.codRoteiro
                    pesquisa.codPessoa = checkInOut.codPessoa
                    pesquisa.codLoja = checkInOut.codLoja
                    pesquisa.codRota = checkInOut.codRota
                    pesquisa.codBu = login.codBU
                    pesquisa.codSubBu = login.codSubBU
                    pesquisa.data = checkInOut.data
                    pesquisa.codJustificativa = 0
                    pesquisa.desJustificativa = ""
                    pesquisa.foto = ""
                    pesquisa.flFotoEnviada = 0
                    pesquisa.flPesquisaEnviada = 0
                    // The id returned by the insert is stored on the object so it can be passed to
                    // atualizaPeRetorno below.
                    pesquisa.id = pesquisaDAOHelper.insert(pesquisa)
                }

                // Atualiza o id da pesquisa dentro da tabela Ponto Extra Retorno
                atualizaPeRetorno(pesquisa!!.id!!, pesquisa.codLoja!!, db)
            }
        }

        // Atualiza o fl_coleta nos Roteiros
        for (roteiro in mlRoteiro) {
            // Routes with flColeta 2 or more are left alone. For example, a route with flColeta 0
            // that has a tipo 1 row in the check-in/out table gets update(codRoteiro, 1); one with
            // flColeta 2 is skipped. A null flColeta throws.
            if (roteiro.flColeta!! < 2) {
                val checkInOut = checkInOutDAOHelper.selectCheckIn(roteiro.codRoteiro!!, 1)
                if (checkInOut != null) {
                    roteiroDAOHelper.update(roteiro.codRoteiro!!, 1)
                }
            }
        }

        // Atualiza os CheckInOut carregado
        checkInOutDAOHelper.updateTudoFlEnviadoZero()
        // Marks each received pair with updateCarregado, after updateTudoFlEnviadoZero has run
        // over the check-in/out rows. Each codRoteiro and tipo must be non-null here too, or the
        // call throws.
        for (checkInOut in mlCheckInOut) {
            checkInOutDAOHelper.updateCarregado(checkInOut.codRoteiro!!, checkInOut.tipo!!)
        }
    }

    // Atualiza o Id da Pesquisa à tabela Ponto Extra Retorno
    private fun atualizaPeRetorno(codPesquisa: Int, codLoja: Int, myDataBaseHelper: SQLiteDatabase) {
        // Builds a fresh helper on the handle passed in, which in the only call shown is the
        // repository's own db.
        val coletaPontoExtraDAOHelper = ColetaPontoExtraDAOHelper(myDataBaseHelper)
        // The update runs only when the store still has extra-point rows without a survey id, so
        // rows that already point to a survey are not reassigned.
        if (coletaPontoExtraDAOHelper.validaPeRetornoSemIdPesquisa(codLoja)) {
            coletaPontoExtraDAOHelper.update(codLoja, codPesquisa)
        }
    }

    // Apaga os roteiros em caso de falha
    private fun deletarDados() {
        // Errors here are only logged, so addTables still returns status 0 with the original error
        // message.
        try {
            // Opens its own connection through SqliteDataBaseHelper instead of the db field, and
            // closes it after the delete.
            val dataBaseHelper = SqliteDataBaseHelper.openDB(context)
            val roteiroDAOHelper = RoteiroDAOHelper(dataBaseHelper)
            roteiroDAOHelper.deletarTudo()
            SqliteDataBaseHelper.closeDB(dataBaseHelper)
        } catch (e: Exception) {
            // Logs under the context's class rather than the exception's class, and the returned
            // message is discarded.
            LogTrace.logCatch(context, context.javaClass, e, false)
        }
    }
}
