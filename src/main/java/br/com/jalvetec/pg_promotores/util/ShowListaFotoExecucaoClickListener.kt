package br.com.jalvetec.pg_promotores.util

import android.app.Activity
import android.app.AlertDialog
import android.view.View

import br.com.jalvetec.pg_promotores.coleta.foto_execucao.ActivityColetaFotoExecucao

/**
 * Classe para customização de um AlertDialog.
 * @param vB - Componente de click.
 * @param mDialog - AlertDialog.
 * @param context - Contexto da viewActivity.
 *
 */
internal class ShowListaFotoExecucaoClickListener(private val vB: View?, private val mDialog: AlertDialog, private val context: Activity) : View.OnClickListener {

    /**
     * Context must be ActivityColetaFotoExecucao, or the cast throws. onRetorno always runs last,
     * after vB is re-enabled and the dialog dismissed if showing.
     */
    override fun onClick(v: View?) {

        if (vB != null) {
            vB.isClickable = true
        }

        if (mDialog.isShowing) {
            mDialog.dismiss()
        }

        (context as ActivityColetaFotoExecucao).onRetorno()

    }

}
