package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.util.Log
import br.com.jalvetec.pg_promotores.R

/**
 * Registro dos erros capturados pelo aplicativo.
 */
object LogTrace {

    /**
     * Logs the class name and the stack trace, and returns the text shown to the user: the
     * exception's message, or R.string.erro when it has none. requestJson is passed by every
     * caller and changes nothing here.
     */
    fun logCatch(context: Context, javaClass: Class<*>, e: Throwable, requestJson: Boolean): String {
        Log.e(javaClass.name, Log.getStackTraceString(e))
        return e.message ?: context.resources.getString(R.string.erro)
    }
}
