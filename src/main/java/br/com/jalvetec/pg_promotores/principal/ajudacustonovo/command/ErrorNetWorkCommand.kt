/*
 * Empty class with no members, a type separate from ErrorCommand.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command

class ErrorNetWorkCommand
