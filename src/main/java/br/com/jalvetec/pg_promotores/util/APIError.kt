/*
 * Turns an HTTP status code into a localized error message from string resources. 400, 401, 403,
 * 404, 500, 502, 503 and 504 each map to their own string. Any other code falls back to a default
 * string with the code inserted.
 */
package br.com.jalvetec.pg_promotores.util

import android.content.Context
import br.com.jalvetec.pg_promotores.R

class APIError {

    companion object {

        fun getError(code: Int, context: Context): String {
            if (code == 400) {
                return context.resources.getString(R.string.erro_400)
            } else if (code == 401) {
                return context.resources.getString(R.string.erro_401)
            } else if (code == 403) {
                return context.resources.getString(R.string.erro_403)
            } else if (code == 404) {
                return context.resources.getString(R.string.erro_404)
            } else if (code == 500) {
                return context.resources.getString(R.string.erro_500)
            } else if (code == 502) {
                return context.resources.getString(R.string.erro_502)
            } else if (code == 503) {
                return context.resources.getString(R.string.erro_503)
            } else if (code == 504) {
                return context.resources.getString(R.string.erro_504)
            } else {
                // For example, code 418 returns erro_default with every "_CODE" occurrence
                // replaced by "418".
                return context.resources.getString(R.string.erro_default)
                    .replace("_CODE", code.toString())
            }
        }
    }

}
