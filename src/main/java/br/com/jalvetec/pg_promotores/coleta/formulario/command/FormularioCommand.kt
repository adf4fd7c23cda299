/*
 * An open base class with two data-class commands: one holds a View and the other holds an error
 * message.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario.command

import android.view.View

open class FormularioCommand {
    data class onView(val view: View) : FormularioCommand()
    data class onError(val mensagem: String) : FormularioCommand()
}
