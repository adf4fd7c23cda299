/*
 * Empty marker class with no fields or methods.
 */
package br.com.jalvetec.pg_promotores.principal.ajudacustonovo.command

class ErrorCommand
