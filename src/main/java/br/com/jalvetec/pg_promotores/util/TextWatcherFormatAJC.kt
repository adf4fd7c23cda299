package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.NumberFormat
import java.util.Locale

/**
 * Máscara de valor da ajuda de custo.
 * @param context - Contexto da viewActivity.
 * @param edtValor - Valor por visita, formatado como preço.
 * @param edtValorTotal - Recebe edtValor vezes qtdVisitas, no mesmo formato.
 * @param qtdVisitas - Quantidade de visitas.
 *
 */
internal class TextWatcherFormatAJC(private val context: Context, private val edtValor: EditText,
                                    private val edtValorTotal: EditText, private val qtdVisitas: Int) : TextWatcher {

    private val meuLocal = Locale("pt", "BR")

    init {
        // The price mask on edtValor is TextWatcherFormatProduto's; this watcher only fills the
        // total.
        edtValor.addTextChangedListener(TextWatcherFormatProduto(context, edtValor))
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        try {
            // Same reading as the save in FragmentDialogColetaAjudaCustoNovo: "R$1.234,56" is
            // 1234.56.
            val valor = edtValor.text.toString().replace("R$", "").replace(".", "")
                .replace(",", ".").toDouble()
            val total = NumberFormat.getCurrencyInstance(meuLocal).format(valor * qtdVisitas)
            edtValorTotal.setText(total.replace("\u00A0", ""))
        } catch (e: Exception) {
            LogTrace.logCatch(context, this.javaClass, e, true)
        }
    }
}
