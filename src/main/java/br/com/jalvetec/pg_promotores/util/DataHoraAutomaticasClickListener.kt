/*
 * Dialog button listener that opens the system date and time settings screen, whichever button was
 * pressed.
 */
package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

/**
 * Classe para customização de click.
 * @param context - Contexto da viewActivity.
 *
 */
internal class DataHoraAutomaticasClickListener(private val context: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        try {
            val dialogIntent = Intent(Settings.ACTION_DATE_SETTINGS)
            context.startActivity(dialogIntent)
        } catch (e: Exception) {
            // Any failure to start that screen is caught and passed to LogTrace instead of
            // escaping the dialog callback.
            LogTrace.logCatch(context, context.javaClass, e, true)
        }
    }

}
