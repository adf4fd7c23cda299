/*
 * TextWatcher that rewrites an EditText's input as a number with two decimals, reading the typed
 * digits as hundredths. It removes itself while replacing the text so its own setText does not
 * call it again, then re-attaches and moves the cursor to the end.
 */
package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.DecimalFormat

/**
 * Classe para aplicação de mascara de percentual em EditText.
 * @param context - Contexto da viewActivity.
 * @param editText - View.
 *
 */
internal class TextWatcherFormatPercentual(private val context: Context, private val editText: EditText) : TextWatcher {

    private var formated: String? = null
    private var current = ""

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        try {
            if (s.isNotEmpty() && s != current) {
                editText.removeTextChangedListener(this)
                // Example: "12.345" loses its separators to "12345", which divided by 100 gives
                // 123.45. Any comma from the default locale is then changed to a dot, and text
                // that will not parse counts as 0.
                val cleanString = s.replace(Regex("[%,.]"), "")
                val parsed = cleanString.toDoubleOrNull() ?: 0.0

                formated = DecimalFormat("0.00").format(parsed / 100)
                current = formated!!

                formated = formated!!.replace(",", ".").replace("\u00A0", "")

                editText.setText(formated)
                editText.setSelection(formated.toString().length)
                editText.addTextChangedListener(this)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(context, this.javaClass, e, true)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {

    }
}
