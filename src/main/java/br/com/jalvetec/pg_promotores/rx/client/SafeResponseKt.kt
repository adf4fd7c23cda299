/*
 * Wraps a suspending call so that callers get a SafeResponse instead of an exception. A normal
 * return becomes Success. Any I/O or network failure becomes NetworkError. Any other Throwable
 * becomes GenericError with its message and cause as text, and every caught failure is logged
 * first. Cancellation is rethrown, so the caller's coroutine still stops as expected.
 */
@file:JvmName("SafeResponseKt")

package br.com.jalvetec.pg_promotores.rx.client

import android.accounts.NetworkErrorException
import android.util.Log

import br.com.jalvetec.pg_promotores.rx.client.SafeResponse.GenericError
import br.com.jalvetec.pg_promotores.rx.client.SafeResponse.NetworkError

import java.io.IOException
import java.util.concurrent.CancellationException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Never throws except to propagate cancellation: every other Throwable is logged and turned into a SafeResponse.
 */
suspend fun <T: Any> safeRequest(
    request: suspend () -> T) : SafeResponse<T> {

  try {
    return SafeResponse.Success(request.invoke())
  }catch (t: Throwable) {
    // kotlinx.coroutines.CancellationException is an alias of this class, so rethrowing keeps
    // coroutine cancellation from turning into an error value.
    if (t is CancellationException) throw t
    var erro = ""
    Log.e("erro", ""+t)

    // SocketException, SocketTimeoutException and UnknownHostException all extend IOException, so
    // the IOException branch already covers them; NetworkErrorException is matched on its own
    // branch.
    return when(t) {
      is IOException -> NetworkError
      is SocketException -> NetworkError
      is NetworkErrorException -> NetworkError
      is SocketTimeoutException -> NetworkError
      is java.net.UnknownHostException -> NetworkError
      else -> {
        // Message falls back to "" when it is null, and erroCause falls back to erro when there is
        // no cause.
        GenericError(
            t.message?:"",
            if (t.cause == null) erro else t.cause.toString()
        )
      }
    }
  }
}
