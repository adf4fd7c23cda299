/*
 * Logs the user in on a background thread and, if the server accepts, replaces the local copies of
 * the reference tables with the lists in the response. The first two strings passed to execute are
 * the login and the password. Each table follows the same pattern: it is cleared, then refilled
 * from its response list, with every item passed to Util.checkVariables before insert. There is no
 * transaction, and the database is closed in a finally block. Any exception is logged and the
 * login table is cleared. The result and the message then go to the context's CallBack_Projeto in
 * onPostExecute.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.content.Context
import android.os.AsyncTask
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.VersaoApp
import br.com.jalvetec.pg_promotores.util.APIError
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.Loading
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.BandeiraUfCidadeDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.BlackListAppDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.CodeDataDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.JustificativaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RedeLojaDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.VersaoAppDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao

class TaskLogin(context: Context) : AsyncTask<String, Void, Boolean>() {

    var context: Context
    var callback: CallBack_Projeto
    var mensagem = ""

    init {
        // The context must implement CallBack_Projeto; otherwise this cast throws when the task is
        // constructed, not when it runs.
        callback = context as CallBack_Projeto
        this.context = context
    }

    override fun onPreExecute() {
        super.onPreExecute()
        Loading.hide()
        Loading.show(context, context.resources.getString(R.string.login_loading_validando))
    }

    /**
     * p0[0] is the login and p0[1] the password; with fewer than two arguments the index throws,
     * the catch handles it, and the task returns false.
     */
    override fun doInBackground(vararg p0: String): Boolean {

        try {

            Thread.sleep(200)
            val conexao = Conexao(context)
            val response = conexao
                .get(
                    EndPoint.url_login, Util.retornaHashJson("=",
                        String.format("login=%s", p0[0]),
                        String.format("senha=%s", p0[1]),
                        String.format("data_celular=%s", FormataData.retornaDataFormat(FormataData.SQLData))
                    )
                ).execute()
            if (response.isSuccessful) {

                // Only a non-null status equal to 1 counts as an accepted login; null, 0 or any
                // other value takes the else branch and stores the server's message.
                if (response.body()?.mMensagem?.status != null && response.body()?.mMensagem!!.status == 1) {

                    // No transaction wraps the writes below. If a later step throws, tables
                    // already replaced stay replaced, and the catch then clears only the login
                    // table.
                    val db = SqliteDataBaseHelper.openDB(context)
                    try {
                    // apaga dados da tabela login
                    val daoLogin = LoginDAOHelper(db)
                    // Clearing before insert leaves exactly one stored user, the one from this
                    // response.
                    daoLogin.deletarTudo()
                    // salva dados usuario
                    var obj: Any = response.body()?.mLogin!!
                    Util.checkVariables(obj, "Usuário")
                    daoLogin.insert(obj as Login)

                    // salva dados tabela versao do app
                    val daoVersaoApp = VersaoAppDAOHelper(db)
                    // Unlike the tables that follow, nothing is deleted from the version table
                    // before this insert.
                    obj = response.body()?.mVersaoApp!!
                    Util.checkVariables(obj, "Versão")
                    daoVersaoApp.insert(obj as VersaoApp)

                    // salva dados tabela Configuracao
                    val listConfiguracao = response.body()?.mLConfiguracao!!
                    val daoConfiguracao = ConfiguracaoDAOHelper(db)
                    daoConfiguracao.deletar()
                    // An empty list from the server leaves this table empty, because the delete
                    // has already run.
                    for (configuracao in listConfiguracao) {
                        Util.checkVariables(configuracao, "Configuração")
                        daoConfiguracao.insert(configuracao)
                    }

                    // salva dados tabela BlackListApp
                    val listBlackApp = response.body()?.mLBlackList!!
                    val daoBlackListApp = BlackListAppDAOHelper(db)
                    daoBlackListApp.deletar()
                    for (app in listBlackApp) {
                        Util.checkVariables(app, "Configuração BK")
                        daoBlackListApp.insert(app)
                    }

                    // salva dados tabela CodeData
                    val listCodeData = response.body()?.mLCodeData!!
                    val daoCodeData = CodeDataDAOHelper(db)
                    daoCodeData.deletar()
                    for (data in listCodeData) {
                        Util.checkVariables(data, "Configuração CD")
                        daoCodeData.insert(data)
                    }

                    // salva dados tabela Bandeira_Estado_Cidade
                    val listBandeiraUfCidade = response.body()?.mLBandeiraUfCidade!!
                    val daoBandeiraUfCidade = BandeiraUfCidadeDAOHelper(db)
                    daoBandeiraUfCidade.deletarBandeiraCidadeUf()
                    for (cidade in listBandeiraUfCidade) {
                        Util.checkVariables(cidade, "Dados Bandeira Cidade e Uf")
                        daoBandeiraUfCidade.insert(cidade)
                    }

                    // salva dados tabela RedeLoja
                    val listRedeLoja = response.body()?.mLRedeLoja!!
                    val daoRedeLoja = RedeLojaDAOHelper(db)
                    daoRedeLoja.deletar()
                    for (loja in listRedeLoja) {
                        Util.checkVariables(loja, "Dados Rede Loja")
                        daoRedeLoja.insert(loja)
                    }

                    // salva dados tabela atendimento e detalhes do atendimento
                    val daoAtendimentoChamado = response.body()?.mLAtendimentoChamado!!
                    // All three lists are read with !! before any delete, so if one is null the
                    // exception fires while all three atendimento tables are still intact.
                    val daoAtendimentoChamadoDetalhe = response.body()?.mLAtendimentoChamadoDetalhe!!
                    val daoDepartamento = response.body()?.mLDepartamento!!
                    val daoAtendimento = AtendimentoDAOHelper(db)
                    daoAtendimento.deletarAtendimento()
                    for (chamado in daoAtendimentoChamado) {
                        Util.checkVariables(chamado, "Atendimento")
                        daoAtendimento.insert(chamado)
                    }
                    // Each of the three tables is cleared just before its own list is inserted, so
                    // details and departments are replaced even when the chamado list is empty.
                    daoAtendimento.deletarDetalhe()
                    for (detalhe in daoAtendimentoChamadoDetalhe) {
                        Util.checkVariables(detalhe, "Atendimento Detalhe")
                        daoAtendimento.insert(detalhe)
                    }
                    daoAtendimento.deletarDepartamento()
                    for (departamento in daoDepartamento) {
                        Util.checkVariables(departamento, "Departamento")
                        daoAtendimento.insert(departamento)
                    }

                    // salva dados tabela Justificativa
                    val listJustificativa = response.body()?.mLJustificativa!!
                    val daoJustificativa = JustificativaDAOHelper(db)
                    daoJustificativa.deletar()
                    for (justificativa in listJustificativa) {
                        Util.checkVariables(justificativa, "Configuração JT")
                        daoJustificativa.insert(justificativa)
                    }

                    // valida imagem de perfil do usuario, quando informada
                    if (response.body()!!.mLogin!!.fotoPerfil!!.isNotEmpty())
                        Util.validaImagemPerfil(context, response.body()!!.mLogin!!.fotoPerfil!!, response.body()!!.mLogin!!.codPessoa)

                    // The finally block still closes the database before this value is returned.
                    return true
                    } finally {
                        SqliteDataBaseHelper.closeDB(db)
                    }

                } else {

                    // If the server rejects the login without a message text, this !! throws, and
                    // the catch replaces the message with the logged error.
                    mensagem = response.body()?.mMensagem!!.mensagem!!
                }
            } else {

                mensagem = APIError.getError(response.code(), context)
            }


        } catch (e: Exception) {
            // The value returned by LogTrace.logCatch becomes the text shown to the caller. erro()
            // then removes any login row saved before the failure.
            mensagem = LogTrace.logCatch(context, context.javaClass, e, false)
            erro()
        }
        // Reached after a rejected status or an HTTP error, when the login table is left as it
        // was, or after an exception.
        return false
    }

    /**
     * Any exception is swallowed, so a failure during cleanup cannot stop onPostExecute from
     * reporting the original error.
     */
    private fun erro() {
        try {
            val db = SqliteDataBaseHelper.openDB(context)
            LoginDAOHelper(db).deletarTudo()
            SqliteDataBaseHelper.closeDB(db)
        } catch (ex: Exception) {
        }
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        Loading.hide()
        // On success mensagem is still "", because only the failure paths assign it.
        callback.onRetorno(result, mensagem)
    }
}
