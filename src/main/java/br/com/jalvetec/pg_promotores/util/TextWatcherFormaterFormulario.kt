/*
 * TextWatcher that reformats an EditText according to the type name given at construction. CPF,
 * CNPJ, date and phone input goes through Mask with a fixed pattern, PRECO is rebuilt as a pt-BR
 * currency amount, and NUMERIC and NORMAL text is kept as typed. Each change is handled with the
 * listener removed so its own setText does not reenter, and the cursor then moves to the end. The
 * current field holds the last formatted string, so a notification carrying that same text is
 * skipped.
 */
package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import br.com.jalvetec.pg_promotores.util.EnumTipo.EnumTipoText
import java.text.NumberFormat
import java.util.Locale

/**
 * Classe para aplicação de mascara diversas em EditText.
 * @param context - Contexto da viewActivity.
 * @param editText - View.
 * @param type - Tipo de mascara.
 *
 */
internal class TextWatcherFormaterFormulario(private val context: Context, private val editText: EditText,
                                             private val type: String) : TextWatcher {

    private val maskCPF = "###.###.###-##"
    private val maskCelular = "## #-####-####"
    private val maskData = "##/##/####"
    private val maskCNPJ = "##.###.###/####-##"
    private val meuLocal = Locale("pt", "BR")

    /**
     * Set by whichever branch matches, before it is written back to the EditText. For PRECO it
     * holds the text with non-breaking spaces removed, while current keeps the unstripped form.
     */
    lateinit var formated: String
    private var isUpdating = false
    private var current = ""

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        try {

            if (s.toString() != current) {
                editText.removeTextChangedListener(this)

                when {
                    // type is parsed with EnumTipoText.valueOf on every change, so a string that
                    // is not an exact constant name throws and ends in the catch below.
                    EnumTipoText.valueOf(type) == EnumTipoText.CPF -> {
                        formated = Mask(maskCPF).format(s.toString())
                        current = formated
                    }
                    EnumTipoText.valueOf(type) == EnumTipoText.CNPJ -> {
                        formated = Mask(maskCNPJ).format(s.toString())
                        current = formated
                    }
                    EnumTipoText.valueOf(type) == EnumTipoText.DATA -> {
                        formated = Mask(maskData).format(s.toString())
                        current = formated
                    }
                    EnumTipoText.valueOf(type) == EnumTipoText.PRECO -> {
                        var cleanString = s.toString()

                        cleanString = cleanString.replace(Regex("[R]"), "")
                        cleanString = cleanString.replace(Regex("[$]"), "")
                        cleanString = cleanString.replace(Regex("[,]"), "")
                        cleanString = cleanString.replace(Regex("[.]"), "")

                        // Example: "R$1,234" is stripped to "1234", which divided by 100 gives
                        // 12.34 and is formatted as pt-BR currency. Empty or non-numeric text
                        // throws here.
                        val parsed = cleanString.toDouble()
                        val numberFormat = NumberFormat.getCurrencyInstance(meuLocal)

                        formated = numberFormat.format(parsed / 100)
                        current = formated

                        formated = formated.replace("\u00A0", "")
                    }
                    EnumTipoText.valueOf(type) == EnumTipoText.NUMERIC -> {
                        formated = s.toString()
                        current = formated
                    }
                    EnumTipoText.valueOf(type) == EnumTipoText.PHONE -> {
                        formated = Mask(maskCelular).format(s.toString())
                        current = formated
                    }
                    EnumTipoText.valueOf(type) == EnumTipoText.NORMAL -> {
                        formated = s.toString()
                        current = formated
                    }
                }

                editText.setText(formated.replace("\u00A0", ""))
                editText.setSelection(formated.length)
                editText.addTextChangedListener(this)

            }

        } catch (e: Exception) {
            // Re-attaches the listener that was removed before the failing step, so later edits
            // are still formatted, then logs the error.
            editText.addTextChangedListener(this)
            LogTrace.logCatch(context, this.javaClass, e, true)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {

    }

}
