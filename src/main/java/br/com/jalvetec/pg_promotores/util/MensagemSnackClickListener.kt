package br.com.jalvetec.pg_promotores.util

import android.view.View

import com.google.android.material.snackbar.Snackbar

/**
 * Classe para customização de mensagens snackbar.
 * @param mSnake - Componente que gerencia a mensagem.
 *
 */
internal class MensagemSnackClickListener(private val mSnake: Snackbar) : View.OnClickListener {

    /**
     * Closes the Snackbar passed in, whichever view the listener is attached to.
     */
    override fun onClick(v: View?) {
        mSnake.dismiss()
    }

}
