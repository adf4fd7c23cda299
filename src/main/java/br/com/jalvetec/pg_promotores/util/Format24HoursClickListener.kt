/*
 * Dialog button listener that starts the system date settings screen
 * (Settings.ACTION_DATE_SETTINGS) from the stored context.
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
internal class Format24HoursClickListener(private val context: Context) : DialogInterface.OnClickListener {

    /**
     * The which argument is ignored, so every button bound to this listener acts the same, and
     * failures to launch are logged rather than thrown.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        try {
            val dialogIntent = Intent(Settings.ACTION_DATE_SETTINGS)
            context.startActivity(dialogIntent)
        } catch (e: Exception) {
            LogTrace.logCatch(context, context.javaClass, e, true)
        }
    }

}
