package br.com.jalvetec.pg_promotores.util

import android.app.AlertDialog
import android.view.View

/**
 * Classe para customização de um AlertDialog.
 * @param vB - Componente de click.
 * @param mDialog - AlertDialog.
 *
 */
internal class ShowImageGalleryFirstClickListener(private val vB: View?, private val mDialog: AlertDialog) : View.OnClickListener {

    /**
     * Makes vB clickable again, if given, then closes the dialog only when it is still showing.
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
