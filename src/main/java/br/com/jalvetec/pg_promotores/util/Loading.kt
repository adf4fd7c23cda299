package br.com.jalvetec.pg_promotores.util

import android.app.ProgressDialog
import android.content.Context

/**
 * Diálogo de progresso único do aplicativo, usado pelas tasks de comunicação.
 * Must be called on the UI thread (Util.manipulaLoading posts there).
 */
object Loading {

    private var dialog: ProgressDialog? = null

    /**
     * Replaces any dialog already showing. The bar runs indeterminate until setProgressMax.
     */
    fun show(context: Context, mensagem: String) {
        hide()
        val progress = ProgressDialog(context)
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progress.isIndeterminate = true
        progress.setMessage(mensagem)
        progress.setCancelable(false)
        progress.show()
        dialog = progress
    }

    fun hide() {
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }
        dialog = null
    }

    fun setText(mensagem: String) {
        dialog?.setMessage(mensagem)
    }

    fun setProgressValue(valor: Int) {
        dialog?.progress = valor
    }

    fun setProgressMax(valor: Int) {
        dialog?.let {
            it.isIndeterminate = false
            it.max = valor
        }
    }
}
