/*
 * Holds only a position, with no message or other detail attached.
 */
package br.com.jalvetec.pg_promotores.rx.biblioteca.command

class ErrorBibliotecaCommand(val position : Int)
