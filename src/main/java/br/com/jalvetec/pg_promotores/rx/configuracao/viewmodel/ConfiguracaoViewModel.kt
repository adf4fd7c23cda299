/*
 * Syncs local configuration rows with the server and, when the server requests it, uploads the
 * device's SQLite database file. loadConfiguracao opens the database, resolves the logged-in user,
 * fetches configuration through GetConfiguracaoUseCase and passes a successful response to
 * addConfig. addConfig upserts each configuration row, then checks the last RETORNA_DB_MOBILE
 * entry and, if it is 1, posts the database file with PostDbUseCase. Both methods share one open
 * SQLiteDatabase, which addConfig closes on most of its exits and the finally block closes if it
 * is still open.
 */
package br.com.jalvetec.pg_promotores.rx.configuracao.viewmodel

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.lifecycle.ViewModel
import br.com.jalvetec.pg_promotores.regras.model.DadosJson
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.rx.client.SafeResponse
import br.com.jalvetec.pg_promotores.rx.client.safeRequest
import br.com.jalvetec.pg_promotores.rx.configuracao.usecase.GetConfiguracaoUseCase
import br.com.jalvetec.pg_promotores.rx.configuracao.usecase.PostDbUseCase
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.LoginDAOHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import kotlin.coroutines.CoroutineContext

class ConfiguracaoViewModel(
    private val getConfiguracaoUseCase: GetConfiguracaoUseCase,
    private val postDbUseCase: PostDbUseCase,
    private val context: Context,
    dispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob(),
) : ViewModel() {

    /**
     * Launches run on the injected context, which by default is IO with a SupervisorJob, so one
     * failed load does not cancel other launches.
     */
    private val coroutineScope = CoroutineScope(dispatcher)

    fun loadConfiguracao() {

        coroutineScope.launch {

            var database: SQLiteDatabase? = null
            try {

                database = SqliteDataBaseHelper.openDB(context)
                // The stored login is tried first, and the database table is the fallback; if both
                // are null, nothing is requested and the database is only closed.
                var itemLogin = Login().retornar(context = context)
                if (itemLogin == null) {
                    itemLogin = LoginDAOHelper(db = database!!).select()
                }

                Log.e("CONFIGURACAO", "CHAMOUUUU")

                itemLogin?.let { login ->

                    Log.e("CONFIGURACAO", "NON LOGIN NULL")

                    getConfiguracaoUseCase.invoke(
                        codPessoa = login.codPessoa.toString(),
                        codPerfil = login.codPerfil.toString(),
                    )

                    // safeRequest wraps the call in a SafeResponse, and only Success proceeds;
                    // both error variants end the coroutine without touching local data.
                    when(
                        val response = safeRequest {
                            getConfiguracaoUseCase.invoke(
                                codPessoa = login.codPessoa.toString(),
                                codPerfil = login.codPerfil.toString(),
                            )
                        }
                    ){
                        is SafeResponse.Success -> {
                            // A null message object skips saving entirely, and a status other than
                            // 1 logs the server text and stops.
                            response.value.mMensagem?.let {
                                if (it.status != 1){
                                    Log.e("CONFIGURACAO", it.mensagem!!)
                                    return@launch
                                }

                                addConfig(
                                    db = database!!,
                                    dadosJsonNew = response.value,
                                    login = login
                                )

                                Log.e("CONFIGURACAO", "ATUALIZOU CONFIGURACAO COM SUCESSO")
                            }
                        }

                        is SafeResponse.GenericError -> { return@launch }
                        is SafeResponse.NetworkError -> { return@launch }
                    }

                }
            }catch (e: Exception){
                // This catches every failure in the block, including null assertions and a
                // non-numeric descricao thrown from addConfig.
                LogTrace.logCatch(context = context, javaClass = context.javaClass, e = e, requestJson = false)
            } finally {
                // The isOpen check is needed because addConfig may already have closed this same
                // database.
                database?.let { if (it.isOpen) SqliteDataBaseHelper.closeDB(db = it) }
            }

        }
    }

    /**
     * Upserts each configuration by codConfiguracao, updating descricao when valida finds it and
     * inserting the whole row otherwise, then decides whether to upload the database.
     */
    private suspend fun addConfig(db: SQLiteDatabase, dadosJsonNew: DadosJson, login: Login) {

        dadosJsonNew.mLConfiguracao?.forEach {

            if (ConfiguracaoDAOHelper(db).valida(codConfiguracao = it.codConfiguracao!!)) {

                ConfiguracaoDAOHelper(db).also { configuracao ->
                    configuracao.update(
                        codConfiguracao = it.codConfiguracao!!,
                        descricao = it.descricao!!
                    )
                }

            } else {

                ConfiguracaoDAOHelper(db).also { configuracao ->
                    configuracao.insert(configuracao = it)
                }

            }

        }

        // When several entries share this tipo, the last one wins, so entries with descricao "0"
        // then "1" lead to an upload; a null list returns without closing here and leaves closing
        // to the caller's finally.
        val configuracao = (dadosJsonNew.mLConfiguracao ?: return).filter { it.tipo == "RETORNA_DB_MOBILE" }.lastOrNull() ?: run {
            SqliteDataBaseHelper.closeDB(db = db)
            return
        }

        // descricao must parse as an integer; any value other than 1 stops before building the
        // request.
        if (configuracao.descricao!!.toInt() != 1) {
            SqliteDataBaseHelper.closeDB(db = db)
            return
        }

        // The form carries the user's codes and the device's current date, and the file part is
        // added only if the database file exists.
        val builder = MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            addFormDataPart("codPessoa", login.codPessoa.toString())
            addFormDataPart("codPerfil", login.codPerfil.toString())
            addFormDataPart("data_celular", FormataData.retornaDataFormat(FormataData.Numerico))
        }
        val file = SqliteDataBaseHelper.retornaDB()

        Log.e("ENVIANDO_DB", "PREPARANDO DB")
        if (file.isFile) {
            Log.e("ENVIANDO_DB", "ENVIANDO DB")
            // The uploaded filename joins the formatted date and codPessoa, so codPessoa 42 yields
            // "<date>_42.db".
            builder.addFormDataPart(
                "files[]",
                "${FormataData.retornaDataFormat(FormataData.Numerico)}_${login.codPessoa}.db",
                RequestBody.create(MediaType.parse("db"), file)
            )
        } else {
            SqliteDataBaseHelper.closeDB(db)
            return
        }

        // The upload result is only logged: status 1 reports success and any other status logs the
        // server message, while errors are ignored.
        when (
            val response = safeRequest {
                postDbUseCase.invoke(
                    file = builder.build()
                )
            }
        ) {
            is SafeResponse.Success -> {
                response.value.mMensagem?.let {
                    if (it.status == 1) {
                        Log.e("CONFIGURACAO", "ENVOU BANCO COM SUCESSO")
                    } else {
                        Log.e("CONFIGURACAO", it.mensagem!!)
                    }
                }
            }

            is SafeResponse.GenericError -> {}
            is SafeResponse.NetworkError -> {}
        }
        // This closes the database on the upload path whatever the response was.
        SqliteDataBaseHelper.closeDB(db)

    }

}
