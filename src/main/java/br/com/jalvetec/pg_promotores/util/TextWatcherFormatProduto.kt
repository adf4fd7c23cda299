/*
 * TextWatcher that keeps an EditText showing a Brazilian real amount, reading the typed digits as
 * cents. On each change it strips the currency symbol and separators, reparses the digits, formats
 * them in pt-BR currency style and writes the result back with the cursor at the end, removing
 * itself during setText so it is not reentered.
 */
package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.NumberFormat
import java.util.Locale

/**
 * Classe para aplicação de mascara de preço em EditText.
 * @param context - Contexto da viewActivity.
 * @param editText - View.
 *
 */
internal class TextWatcherFormatProduto(private val context: Context, private val editText: EditText) : TextWatcher {

    private var formated: String? = null
    private var current = ""
    private val meuLocal = Locale("pt", "BR")

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        try {

            if (s.toString() != current) {
                editText.removeTextChangedListener(this)

                var cleanString = s.toString()

                cleanString = cleanString.replace(Regex("[R]"), "")
                cleanString = cleanString.replace(Regex("[$]"), "")
                cleanString = cleanString.replace(Regex("[,]"), "")
                cleanString = cleanString.replace(Regex("[.]"), "")

                val parsed = cleanString.toDouble()
                val numberFormat = NumberFormat.getCurrencyInstance(meuLocal)

                // Example: "R$12,345" is stripped to "12345", parsed to 12345.0 and divided to
                // 123.45. That value is formatted as pt-BR currency, and non-breaking spaces are
                // removed before display.
                formated = numberFormat.format(parsed / 100)
                current = formated!!

                formated = formated!!.replace("\u00A0", "")

                editText.setText(formated!!.replace("\u00A0", ""))
                editText.setSelection(formated!!.length)
                editText.addTextChangedListener(this)

            }

        } catch (e: Exception) {
            LogTrace.logCatch(context, this.javaClass, e, true)
            editText.removeTextChangedListener(this)
            editText.addTextChangedListener(this)
        }

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {

    }
}
