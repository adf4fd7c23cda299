package br.com.jalvetec.pg_promotores.util

/**
 * Máscara de texto: cada '#' do pattern recebe um dígito.
 */
class Mask(private val pattern: String) {

    /**
     * Puts the digits of text into the '#' slots of the pattern. Literal characters are written
     * only while digits remain, and digits beyond the pattern are dropped: with "###.###.###-##",
     * "1234" gives "123.4".
     */
    fun format(text: String): String {
        val digitos = text.filter { it in '0'..'9' }
        val saida = StringBuilder()
        var i = 0
        for (c in pattern) {
            if (i >= digitos.length) break
            if (c == '#') {
                saida.append(digitos[i])
                i++
            } else {
                saida.append(c)
            }
        }
        return saida.toString()
    }
}
