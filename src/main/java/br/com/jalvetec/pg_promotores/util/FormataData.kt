package br.com.jalvetec.pg_promotores.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Formatos de data usados pelo aplicativo e funções de conversão.
 * "kk" conta as horas de 1 a 24; "HH" de 0 a 23.
 */
object FormataData {

    const val SQL = "yyyy-MM-dd HH:mm:ss"
    const val SQL_1 = "yyyy-MM-dd HH:mm:ss"
    const val SQL_2 = "yyyy-MM-dd kk:mm:ss"
    /** Stored in SQLite and read by its strftime, which knows hours 00-23 only. */
    const val SQL_3 = "yyyy-MM-dd HH:mm:ss.SSS"
    /** Digits only, 17 of them, so the text fits a Long. */
    const val SQL_8 = "yyyyMMddHHmmssSSS"
    const val SQLData = "yyyy-MM-dd"
    const val DiaMesAno = "dd/MM/yyyy"
    const val Completo = "dd/MM/yyyy HH:mm:ss"
    const val Numerico = "yyyyMMdd"
    /** Its output holds no letters, so it can itself be used as a SimpleDateFormat pattern. */
    const val DataFoto = "yyyyMMdd_HHmmss"
    const val Dia = "dd"
    const val MesNome = "MMMM"
    const val Ano = "yyyy"
    const val HoraMin = "HH:mm"

    private val local = Locale("pt", "BR")

    /**
     * The current time in formato.
     */
    fun retornaDataFormat(formato: String): String {
        return SimpleDateFormat(formato, local).format(Date())
    }

    /**
     * Reads data with formato; text after the pattern is ignored. Null when data does not match.
     */
    fun getCalendar(data: String, formato: String): Calendar? {
        return try {
            val calendar = Calendar.getInstance()
            calendar.time = SimpleDateFormat(formato, local).parse(data)!!
            calendar
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * calendar written in formato; "" for a null calendar.
     */
    fun get(calendar: Calendar?, formato: String): String {
        if (calendar == null) return ""
        return SimpleDateFormat(formato, local).format(calendar.time)
    }
}
