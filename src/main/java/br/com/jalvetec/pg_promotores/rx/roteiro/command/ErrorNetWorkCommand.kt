package br.com.jalvetec.pg_promotores.rx.roteiro.command

/**
 * Singleton marker carrying no data, so every use shares one instance.
 */
object ErrorNetWorkCommand
