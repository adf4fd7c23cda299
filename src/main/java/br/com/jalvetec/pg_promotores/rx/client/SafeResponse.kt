/*
 * Result of a guarded call; both error cases are typed SafeResponse<Nothing>, so they fit any
 * SafeResponse<T>.
 */
package br.com.jalvetec.pg_promotores.rx.client

sealed class SafeResponse<out T> {

  data class Success<out T>(val value: T) : SafeResponse<T>()

  data class GenericError(
      val erro:String = "",
      val erroCause:String = ""
  ) : SafeResponse<Nothing>()

  object NetworkError : SafeResponse<Nothing>()

}
