/*
 * Same shape as ErrorBibliotecaCommand, but a separate type so receivers can tell them apart.
 */
package br.com.jalvetec.pg_promotores.rx.biblioteca.command

class ErrorNetWorkBibliotecaCommand(val position : Int)
