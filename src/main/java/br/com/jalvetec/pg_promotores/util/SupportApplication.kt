package br.com.jalvetec.pg_promotores.util

/**
 * Base da classe Application do projeto.
 */
open class SupportApplication : android.app.Application()
