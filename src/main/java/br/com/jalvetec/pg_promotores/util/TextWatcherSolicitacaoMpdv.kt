package br.com.jalvetec.pg_promotores.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher

/**
 * Classe de customização de EditText.
 * @param context - Contexto da viewActivity.
 * @param position - Posição do item na lista.
 *
 */
internal class TextWatcherSolicitacaoMpdv(private val context: Context, private val position: Int) : TextWatcher{

    /**
     * The context must implement onColetar. Every edit reports the whole field as a quantity,
     * empty as 0; non-digit or out-of-Int text throws.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        (context as onColetar).onColetarSolicitacaoMpdv(position, if(s.isNotEmpty()) s.toString().toInt() else 0)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {

    }

    interface onColetar{
        fun onColetarSolicitacaoMpdv(position: Int, qtd: Int)
    }

}
