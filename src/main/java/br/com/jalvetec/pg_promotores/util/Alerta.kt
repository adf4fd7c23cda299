/*
 * Builds and immediately shows Android AlertDialogs with a title, a message and one to three
 * buttons, and returns the shown dialog so callers can dismiss it later. Alerta only extends
 * AlertDialog.Builder. Each companion function chains setters on a fresh builder and ends with
 * show(), so the buttons depend on which overload is called. cancelable controls whether back or
 * an outside touch can close the dialog.
 */
package br.com.jalvetec.pg_promotores.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import br.com.jalvetec.pg_promotores.R

class Alerta : AlertDialog.Builder {

    constructor(context: Context) : super(context)

    constructor(context: Context, largura: Int) : super(context)

    companion object {

        // Shows a single OK button labelled from R.string.btn_ok with a null listener, so pressing
        // it only dismisses the dialog.
        fun show(
                context: android.content.Context,
                titulo: String,
                mensagem: String,
                cancelable: Boolean
        ): AlertDialog {
            return Alerta(
                    context
            ).setTitle(titulo).setMessage(mensagem).setPositiveButton(
                    context.resources.getString(R.string.btn_ok),
                    null
            ).setCancelable(cancelable).show()
        }

        // Adds a Cancel button from R.string.btn_cancelar with no listener next to the caller's
        // positive button, so Cancel only dismisses.
        fun show(
                context: android.content.Context,
                titulo: String,
                mensagem: String,
                botaoPositivo: String,
                onClick: DialogInterface.OnClickListener,
                cancelable: Boolean
        ): AlertDialog {
            return Alerta(context).setTitle(
                    titulo
            ).setMessage(mensagem).setNegativeButton(
                    context.resources.getString(R.string.btn_cancelar),
                    null
            ).setPositiveButton(botaoPositivo, onClick).setCancelable(cancelable).show()
        }

        // Same as the previous overload but without the Cancel button, leaving only the caller's
        // positive button.
        fun showT(
                context: android.content.Context,
                titulo: String,
                mensagem: String,
                botaoPositivo: String,
                onClick: DialogInterface.OnClickListener,
                cancelable: Boolean
        ): AlertDialog {
            return Alerta(context).setTitle(
                    titulo
            ).setMessage(mensagem).setPositiveButton(botaoPositivo, onClick).setCancelable(
                    cancelable
            ).show()
        }

        // Both the negative and the positive button take caller-supplied labels and listeners;
        // nothing here comes from resources.
        fun show(
                context: android.content.Context,
                titulo: String,
                mensagem: String,
                botaoPositivo: String,
                onClick: DialogInterface.OnClickListener,
                botaoNegativo: String,
                onClickNegativo: DialogInterface.OnClickListener,
                cancelable: Boolean
        ): AlertDialog {
            return Alerta(context).setTitle(titulo).setMessage(mensagem).setNegativeButton(
                    botaoNegativo,
                    onClickNegativo
            ).setPositiveButton(botaoPositivo, onClick).setCancelable(cancelable).show()
        }

        // Each setter fills a fixed button slot (neutral, negative, positive), so the order of the
        // calls does not change where the buttons appear.
        fun show(
                context: android.content.Context,
                titulo: String,
                mensagem: String,
                botaoPositivo: String,
                onClick: DialogInterface.OnClickListener,
                botaoNegativo: String,
                onClickNegativo: DialogInterface.OnClickListener,
                botaoNeutro: String,
                onClickNeutro: DialogInterface.OnClickListener,
                cancelable: Boolean
        ): AlertDialog {
            return Alerta(context).setTitle(titulo).setMessage(mensagem).setNeutralButton(
                    botaoNeutro,
                    onClickNeutro
            ).setNegativeButton(botaoNegativo, onClickNegativo).setPositiveButton(
                    botaoPositivo,
                    onClick
            ).setCancelable(cancelable).show()
        }
    }
}
