package br.com.jalvetec.pg_promotores.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Máscaras de CPF, CNPJ, CEP e celular para EditText.
 */
object MaskEditUtil {

    const val FORMAT_CPF = "###.###.###-##"
    const val FORMAT_CNPJ = "##.###.###/####-##"
    const val FORMAT_CEP = "#####-###"
    const val FORMAT_CELULAR = "## #-####-####"

    /**
     * A watcher that rewrites the text of editText with Mask(mask) as it is typed.
     */
    fun mask(editText: EditText, mask: String): TextWatcher {
        return object : TextWatcher {
            private var atualizando = false

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (atualizando) return
                val formatado = Mask(mask).format(s.toString())
                if (formatado != s.toString()) {
                    // The flag keeps the setText below from formatting again.
                    atualizando = true
                    editText.setText(formatado)
                    editText.setSelection(formatado.length)
                    atualizando = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        }
    }
}
