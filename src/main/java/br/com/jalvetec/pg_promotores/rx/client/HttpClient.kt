/*
 * Builds Retrofit REST clients against the base URL from EndPoint, using Gson for JSON and an
 * OkHttp client with its own timeouts. Each create call builds a new Retrofit and a new
 * OkHttpClient, so clients made by separate calls share no connection pool. BASE_URL is read once,
 * when the HttpClient is constructed.
 */
package br.com.jalvetec.pg_promotores.rx.client

import android.app.Application

import br.com.jalvetec.pg_promotores.util.webclient.EndPoint

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

class HttpClient(private val application: Application) {

  /**
   * Copied at construction; a later change to EndPoint.url only affects HttpClient instances built
   * afterwards.
   */
  private val BASE_URL    = EndPoint.url

  /**
   * Retrofit rejects a base URL that has path segments but does not end in "/", so such a URL
   * fails here at build time.
   */
  fun <T> create(restApiClass: Class<T>): T {
    return Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClient())
        .build()
        .create(restApiClass)
  }

  fun httpClient(): OkHttpClient {
    return OkHttpClient.Builder().apply {
      // The connect wait of five minutes is far longer than the 50-second read and write waits.
      connectTimeout(5, TimeUnit.MINUTES); // connect timeout
      readTimeout(50, TimeUnit.SECONDS); // socket timeout
      writeTimeout(50, TimeUnit.SECONDS);
    }.build();
  }

  private fun createMoshi(): MoshiConverterFactory {

    val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, Rfc3339DateJsonAdapter())
        .build()
    return MoshiConverterFactory.create(moshi)
  }

  private companion object
}
