package br.com.jalvetec.pg_promotores.util

import android.app.AlertDialog
import android.view.View

/**
 * Classe para customização de um AlertDialog.
 * @param vB - Componente de click.
 * @param mDialog - AlertDialog.
 *
 */
internal class ShowImageGalleryAltClickListener(private val vB: View?, private val mDialog: AlertDialog) : View.OnClickListener {

    /**
     * Re-enables vB, which may be null, and dismisses mDialog only while it is showing.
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
