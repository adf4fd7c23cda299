package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command

/**
 * Marker class with no state; only its type carries meaning.
 */
class ErrorNetWorkCommand
