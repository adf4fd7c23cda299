/*
 * Sends the first list of Roteiro entries to the server as JSON, along with the logged-in user's
 * codes and the device date. When the reply has status 1, it rewrites the local SQLite tables with
 * the returned route, product, form, extra-point and furniture data. As an AsyncTask, onPreExecute
 * shows a loading dialog and doInBackground does the blocking HTTP call and the database writes.
 * onPostExecute then hides the dialog and passes the result and mensagem to the fragment through
 * CallBack_Projeto. The field mensagem is the state shared between these steps: doInBackground
 * fills it with the server text or the logged error text, and onPostExecute reads it.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.os.AsyncTask
import android.util.Log

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.principal.fragmento.FragmentoDialogoAddLoja
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.util.APIError
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.Loading
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.SupportBase
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ColetaPontoExtraDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.FormularioDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.MovelDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ProdutoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RoteiroDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.VersaoAppDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao

import com.google.gson.Gson

/*
 * Classe Task_Add_Loja
 *
 * Tarefa assincrona para adicionar lojas ao roteiro e salvar os dados retornados
 *
 */
class Task_Add_Loja(context: FragmentoDialogoAddLoja) : AsyncTask<ArrayList<Roteiro>, Void, Boolean>() {

    /**
     * The constructor casts the fragment to CallBack_Projeto, so a fragment that does not
     * implement it throws ClassCastException when the task is created.
     */
    var callback: CallBack_Projeto = context as CallBack_Projeto
    var context: FragmentoDialogoAddLoja = context
    /**
     * Set in doInBackground, at 249 on success or 261 on failure, and read in onPostExecute, which
     * runs after doInBackground returns.
     */
    var mensagem = ""

    override fun onPreExecute() {
        super.onPreExecute()
        // Hides first, then shows the validating dialog; onPostExecute hides it again once the
        // work ends.
        Loading.hide()
        Loading.show(context.requireContext(), context.resources.getString(R.string.login_loading_validando))
    }

    /**
     * Only params[0] is used. Calling execute with no list makes params[0] throw, and the outer
     * catch turns that into a false result.
     */
    override fun doInBackground(vararg params: ArrayList<Roteiro>): Boolean {
        try {
            Thread.sleep(200)
            // The !! makes a missing login throw here, so the task ends with false and the logged
            // error as mensagem.
            val mLogin = Login().retornar(context.requireContext())!!
            val mdadosJson: DadosJson?
            val statusCode: Int

            // The whole list is serialized into one JSON string, which is sent below as the
            // dadosJson value.
            val dadosJson = Gson().toJson(params[0])
            Log.e("ROTEIRO_ADD_JSON", dadosJson)

            // Each argument is a "key=value" string and "=" is passed as the separator, so
            // retornaHashJson receives the keys and values in that form before the request is
            // built.
            val call = Conexao(context.requireContext())[EndPoint.url_adicionar_lojas, Util.retornaHashJson(
                    "=",
                    String.format("dadosJson=%s", dadosJson),
                    String.format("codPessoa=%s", mLogin.codPessoa),
                    String.format("codRota=%s", mLogin.codRota),
                    String.format("codBu=%s", mLogin.codBU),
                    String.format("codSubBu=%s", mLogin.codSubBU),
                    String.format("login=%s", mLogin.usuario),
                    String.format("codPerfil=%s", mLogin.codPerfil),
                    String.format("data_celular=%s", FormataData.retornaDataFormat(FormataData.SQLData)),
                    String.format("data_celular_completa=%s", FormataData.retornaDataFormat(FormataData.SQL_2))
            )]
            // execute is synchronous and blocks this background thread until the reply or a
            // network error, which the outer catch handles.
            val response = call.execute()
            // A non-success HTTP code is turned into an exception carrying the APIError text, so
            // the outer catch logs it and returns false.
            if (!response.isSuccessful) {
                statusCode = response.code()
                throw RuntimeException(APIError.getError(statusCode, context.requireContext()))
            } else {
                mdadosJson = response.body()
                // A null body or a null mMensagem throws here; both end as a false result.
                val mensagem = mdadosJson!!.mMensagem!!
                // Only status 1 counts as success. A null or other status goes to 257, where the
                // server's own message becomes the error text.
                if (mensagem.status != null && mensagem.status == 1) {
                    val mVersaoApp = response.body()!!.mVersaoApp
                    val mRotaRoteiro = response.body()!!.mLRoteiro
                    val mRotaProduto = response.body()!!.mLProduto
                    val mRotaVinculo = response.body()!!.mLVinculoProduto
                    val mRotaFormulario = response.body()!!.mLFormulario
                    val mRotaFormularioPerguntas = response.body()!!.mLFormularioPerguntas
                    val mRotaFormularioSku = response.body()!!.mLFormularioSku
                    val mRotaFormularioHierarquia = response.body()!!.mLFormularioHierarquia
                    val mRotaColetaPontoExtra = response.body()!!.mLColetaPontoExtra
                    val mRotaMovel = response.body()!!.mLMovel

                    // The database opened here is closed at 248 on success or at 253 before
                    // rethrowing, so every path out of the inner try closes it.
                    val db = SqliteDataBaseHelper.openDB(context.requireContext())
                    try {

                    /**
                     * Atualiza os dados da Versão do App
                     */
                    val mVersaoAppDAOHelper = VersaoAppDAOHelper(db)
                    // The server version is stored before it is compared. If the trimmed server
                    // version differs from the installed versionName, the task fails, and nothing
                    // below is saved. For example, "2.1 " and "2.1" match after trim.
                    if (mVersaoApp != null && mVersaoApp.versao!!.isNotEmpty()) {
                        mVersaoAppDAOHelper.update(mVersaoApp)
                        val mPackInfo = SupportBase.getInfoApp(context.requireContext())
                        if (mVersaoApp.versao!!.toString().trim() != mPackInfo.versionName) {
                            throw RuntimeException(context.requireContext().resources.getString(R.string.versao_app_disponivel))
                        }
                    }

                    // A null or empty route list is treated as a failure, so none of the later
                    // tables are touched.
                    if (mRotaRoteiro.isNullOrEmpty()) {
                        throw RuntimeException(context.requireContext().resources.getString(R.string.roteiro_msg_erro_add_loja))
                    } else {
                        // IMPLODE DAS LOJAS PARA SO APAGAR OS DADOS DESTAS
                        val lojas = Array(mRotaRoteiro.size) { "" }
                        for (i in mRotaRoteiro.indices) lojas[i] = mRotaRoteiro[i].codLoja.toString()
                        val loja = Util.implodeString(lojas, ",")

                        /**
                         * Salva os Produtos
                         */
                        val mRotaProdutoDAOHelper = ProdutoDAOHelper(db)
                        // Products are replaced as a whole table, but only when the reply carries
                        // some. An empty list keeps the products already stored.
                        if (!mRotaProduto.isNullOrEmpty()) {
                            // APAGA TODOS OS PRODUTOS
                            mRotaProdutoDAOHelper.deletarProduto()
                            // INSERE TODOS OS ITENS QUE CHEGOU
                            for (prod in mRotaProduto) {
                                Util.checkVariables(prod,"Produto")
                                mRotaProdutoDAOHelper.insert(prod)
                            }
                        }

                        /**
                         * Salva os Produto Vinculo
                         */
                        if (!mRotaVinculo.isNullOrEmpty()) {
                            // APAGA OS VINCULOS DAS LOJAS
                            mRotaProdutoDAOHelper.deletarLoja(loja)
                            // INSERE TODOS OS ITENS QUE CHEGOU
                            for (prod in mRotaVinculo) {
                                // Links for the listed stores were removed just above, and each
                                // returned link goes through the same ProdutoDAOHelper insert
                                // path.
                                Util.checkVariables(prod,"Produto Vinculo")
                                mRotaProdutoDAOHelper.insert(prod)
                            }
                        }

                        /**
                         * Salva os Fomulário
                         */
                        val mRotaFormularioDAOHelper = FormularioDAOHelper(db)
                        // APAGA OS FORMULARIOS DAS LOJAS
                        mRotaFormularioDAOHelper.deletarLoja(loja)
                        // INSERE TODOS OS ITENS QUE CHEGOU
                        mRotaFormulario.forEach {
                            // The forms of the listed stores were deleted above without checking
                            // the list, so an empty mRotaFormulario leaves these stores with no
                            // forms.
                            Util.checkVariables(it,"Formulário")
                            mRotaFormularioDAOHelper.insert(it)
                        }

                        // IMPLODE DOS FORMULARIOS PARA SO APAGAR AS PERGUNTAS DESTES
                        if (!mRotaFormularioPerguntas.isNullOrEmpty()) {
                            // Question rows are deleted by the form codes found in the returned
                            // questions, not by store. A code that appears twice is listed twice,
                            // as in "3,3,7".
                            val ids = Array(mRotaFormularioPerguntas.size) { "" }
                            for (i in mRotaFormularioPerguntas.indices) ids[i] = mRotaFormularioPerguntas[i].codFormulario.toString()

                            val imp = Util.implodeString(ids, ",")

                            // APAGA AS PERGUNTAS DOS FORMULARIOS
                            mRotaFormularioDAOHelper.deletarFormularioPergunta_E_Sku(imp, "TB_Formulario_Perguntas")
                            // INSERE TODOS OS ITENS QUE CHEGOU
                            mRotaFormularioPerguntas.forEach {
                                Util.checkVariables(it,"Formulário Perguntas")
                                mRotaFormularioDAOHelper.insert(it)
                            }
                        }


                        // IMPLODE DOS FORMULARIOS PARA SO APAGAR OS SKUS DESTES
                        if (!mRotaFormularioSku.isNullOrEmpty()) {
                            // SKU rows are deleted by both the store list and the form codes from
                            // the returned SKUs.
                            val ids = Array(mRotaFormularioSku.size) { "" }
                            for (i in mRotaFormularioSku.indices) ids[i] = mRotaFormularioSku[i].codFormulario.toString()

                            val imp = Util.implodeString(ids, ",")

                            // APAGA OS SKUS DOS FORMULARIOS
                            mRotaFormularioDAOHelper.deletarFormularioSkus(loja, imp)
                            // INSERE TODOS OS ITENS QUE CHEGOU
                            mRotaFormularioSku.forEach {
                                Util.checkVariables(it,"Formulário Sku")
                                mRotaFormularioDAOHelper.insert(it)
                            }
                        }

                        if (!mRotaFormularioHierarquia.isNullOrEmpty()) {
                            // Hierarchy rows are replaced per store, and only when the reply
                            // carries some.
                            mRotaFormularioDAOHelper.deletarFormularioHierarquia(loja)
                            // INSERE TODOS OS ITENS QUE CHEGOU
                            mRotaFormularioHierarquia.forEach {
                                Util.checkVariables(it,"Formulário Hierarquia")
                                mRotaFormularioDAOHelper.insert(it)
                            }
                        }

                        /**
                         * Salva os Roteiro
                         */
                        val mRotaRoteiroDAOHelper = RoteiroDAOHelper(db)
                        // A route is inserted only when valida returns false for its codRoteiro,
                        // so existing routes are not rewritten. A null codRoteiro throws and fails
                        // the whole task.
                        for (roteiro in mRotaRoteiro) {
                            if (!mRotaRoteiroDAOHelper.valida(roteiro.codRoteiro!!)) {
                                mRotaRoteiroDAOHelper.insert(roteiro)
                            }
                        }


                        /**
                         * Salva os Pontos Extras da Rota
                         */
                        if (!mRotaColetaPontoExtra.isNullOrEmpty()) {

                            // Extra-point data for the listed stores is deleted once, and then
                            // each returned entry is inserted with its photos.
                            val mColetaPontoExtraDAOHelper = ColetaPontoExtraDAOHelper(db)

                            /**
                             * APAGA TODA A LISTA DAS LOJAS
                             */
                            mColetaPontoExtraDAOHelper.deletarTudoLoja(loja)

                            mRotaColetaPontoExtra.forEach {

                                Util.checkVariables(it,"Dados Ponto Extra Retorno")

                                /**
                                 * INSERE TODA A LISTA
                                 */
                                val idColeta = mColetaPontoExtraDAOHelper.insert(it)

                                // Photos are inserted after their parent because the parent's
                                // insert supplies the id they reference.
                                if (!it.listaFotos.isNullOrEmpty()) {
                                    for (itens in it.listaFotos!!) {
                                        // Links each photo to the row id returned by the parent
                                        // insert.
                                        itens.idColetaPontoExtra = idColeta
                                        mColetaPontoExtraDAOHelper.insert(itens)
                                    }
                                }

                            }
                        }

                        /**
                         * Salva o Móvel
                         */
                        if (mRotaMovel.isNotEmpty()) {
                            // The whole furniture table is cleared and refilled, but only when the
                            // reply carries some rows.
                            val mRotaMovelDAOHelper = MovelDAOHelper(db)
                            mRotaMovelDAOHelper.deletar()
                            for (jj in mRotaMovel) {
                                mRotaMovelDAOHelper.insert(jj)
                            }
                        }


                        SqliteDataBaseHelper.closeDB(db)
                        // The local val mensagem shadows the field, so this.mensagem is needed to
                        // store the server's success text for onPostExecute.
                        this.mensagem = mensagem.mensagem!!
                        return true
                    }
                    } catch (e: Exception) {
                        // Closes the database and rethrows, so the outer catch still logs the
                        // error and returns false.
                        SqliteDataBaseHelper.closeDB(db)
                        throw e
                    }
                } else {
                    throw RuntimeException(mensagem.mensagem)
                }
            }
        } catch (e: Exception) {
            // The text returned by LogTrace.logCatch becomes the message passed to the callback
            // with the false result.
            mensagem = LogTrace.logCatch(context.requireContext(), context::class.java, e, false)
            return false
        }
    }

    /**
     * Runs on the main thread after doInBackground. It hides the dialog and hands the result and
     * message to the fragment through onRetorno_2.
     */
    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        Loading.hide()
        callback.onRetorno_2(result, mensagem)
    }
}
