package br.com.jalvetec.pg_promotores.regras.model

/**
 * Nullable counters, one per visit state; all start null rather than zero.
 */
class EfetividadeNumeros {
    var qtdTotal: Int? = null
    var qtdPendentes: Int? = null
    var qtdCheckin: Int? = null
    var qtdJustificadas: Int? = null
    var qtdTransmitidas: Int? = null
}
