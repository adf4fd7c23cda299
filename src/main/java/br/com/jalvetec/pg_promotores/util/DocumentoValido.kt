package br.com.jalvetec.pg_promotores.util

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Validação de CPF, CNPJ e data digitados no formulário.
 */
object DocumentoValido {

    /**
     * Removes the mask characters . - / ( ) and spaces.
     */
    fun unmask(s: String): String {
        return s.replace(Regex("[.\\-/()\\s]"), "")
    }

    /**
     * CPF: 11 digits, not all equal, with both check digits right.
     */
    fun isValidSsn(cpf: String): Boolean {
        if (!cpf.matches(Regex("\\d{11}")) || cpf.all { it == cpf[0] }) return false
        val digitos = cpf.map { it - '0' }
        return digitos[9] == digitoVerificador(digitos.subList(0, 9), (10 downTo 2).toList()) &&
                digitos[10] == digitoVerificador(digitos.subList(0, 10), (11 downTo 2).toList())
    }

    /**
     * CNPJ: 14 digits, not all equal, with both check digits right.
     */
    fun isValidTin(cnpj: String): Boolean {
        if (!cnpj.matches(Regex("\\d{14}")) || cnpj.all { it == cnpj[0] }) return false
        val digitos = cnpj.map { it - '0' }
        val pesos = listOf(6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2)
        return digitos[12] == digitoVerificador(digitos.subList(0, 12), pesos.subList(1, 13)) &&
                digitos[13] == digitoVerificador(digitos.subList(0, 13), pesos)
    }

    /**
     * A real calendar date written exactly as dd/MM/yyyy.
     */
    fun validaData(s: String): Boolean {
        if (!s.matches(Regex("\\d{2}/\\d{2}/\\d{4}"))) return false
        val formato = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR"))
        formato.isLenient = false
        val posicao = ParsePosition(0)
        return formato.parse(s, posicao) != null && posicao.index == s.length
    }

    /**
     * Modulo 11 check digit: 0 when the remainder is below 2, else 11 minus the remainder.
     */
    private fun digitoVerificador(digitos: List<Int>, pesos: List<Int>): Int {
        val resto = digitos.indices.sumOf { digitos[it] * pesos[it] } % 11
        return if (resto < 2) 0 else 11 - resto
    }
}
