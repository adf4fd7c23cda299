/*
 * Tells the server in the background that a library item was read, and marks that item in the
 * local database only when the server confirms it. doInBackground takes the item code from its
 * first argument and the user from Login. It sends a GET with codBiblioteca, codPessoa and
 * codSubBu. It returns true only when the HTTP call succeeds and the reply message has status 1.
 * Any exception is logged, and its text is kept in mensagem.
 */
package br.com.jalvetec.pg_promotores.util.webclient.tasks

import android.content.Context
import android.os.AsyncTask

import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.BibliotecaDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint
import br.com.jalvetec.pg_promotores.util.webclient.retrofit.Conexao

class TaskEnviaBibliotecaLido(var context: Context) : AsyncTask<Int, Void, Boolean>() {

    /**
     * Set only in the catch block, to the text returned by LogTrace.logCatch. It stays empty when
     * the task ends through the status checks.
     */
    var mensagem: String = ""

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg values: Int?): Boolean {
        try {
            Thread.sleep(200)

            val mLogin: Login = Login()
            val user = mLogin.retornar(context)

            val conexao = Conexao(context)
            val endponit = EndPoint.url_envia_biblioteca_lido
            // Each entry is a key=value string that Util.retornaHashJson receives with "=" as
            // separator, so an argument of 7 yields "codBiblioteca=7".
            var params: Array<Any?> = arrayOf(String.format("codBiblioteca=%s", values[0]), String.format("codPessoa=%s", user!!.codPessoa), String.format("codSubBu=%s", user.codSubBU))

            val callable = conexao.get(endponit, Util.retornaHashJson("=", *params))
            val response = callable.execute()

            // A failed HTTP status or a body without mMensagem returns false before any database
            // work.
            if (!response.isSuccessful || response.body()!!.mMensagem == null) {
                return false
            } else {
                if (response.body()!!.mMensagem!!.status != 1) {
                    return false
                }

                val database = SqliteDataBaseHelper.openDB(context)

                val mBibliotecaDAO: BibliotecaDAOHelper = BibliotecaDAOHelper(database)
                // Runs only after status 1, so a row is marked locally only when the server
                // accepted it.
                mBibliotecaDAO.update(values[0])

                SqliteDataBaseHelper.closeDB(database)

                return true
            }

        } catch (e: Exception) {
            mensagem = LogTrace.logCatch(context, context.javaClass, e, false)
            onCancelled()
        }
        return false
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
    }
}
