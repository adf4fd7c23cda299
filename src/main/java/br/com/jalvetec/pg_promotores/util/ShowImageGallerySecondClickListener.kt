package br.com.jalvetec.pg_promotores.util

import android.app.AlertDialog
import android.view.View

/**
 * Classe para customização de um AlertDialog.
 * @param vB - Componente de click.
 * @param mDialog - AlertDialog.
 *
 */
internal class ShowImageGallerySecondClickListener(private val vB: View?, private val mDialog: AlertDialog) : View.OnClickListener {

    /**
     * Restores clicks on vB when present; the dialog is dismissed only if still on screen.
     */
    override fun onClick(v: View?) {
        if (vB != null) {
            vB.isClickable = true
        }
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

}
