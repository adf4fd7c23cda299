/*
 * An open base class with one data-class command that carries a loading flag.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario.command

open class FormularioLoadingCommand {
    data class onLoading(val isLoading: Boolean) : FormularioLoadingCommand()
}
