package br.com.jalvetec.pg_promotores.principal.relatorioAjudaCusto.command

/**
 * Marker class with no fields; only its type carries meaning.
 */
class ErrorCommand
