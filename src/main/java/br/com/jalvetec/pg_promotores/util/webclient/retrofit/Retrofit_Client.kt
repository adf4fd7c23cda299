/*
 * Provides a base class that builds one Retrofit client per instance, with an OkHttp client and a
 * Gson converter, and turns a service interface into a callable proxy.
 */
package br.com.jalvetec.pg_promotores.util.webclient.retrofit

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class Retrofit_Client {

    /**
     * Cached per instance and set on the first getClient call, so later calls reuse this
     * instance's base URL and timeouts.
     */
    private var mConexao: Retrofit? = null

    /**
     * Connect timeout is 5 minutes, while read and write each time out after 50 seconds.
     */
    fun httpClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .build()
    }

    /** The Retrofit instance is built once, with the base URL of the first call. */
    fun getClient(url: String, service: Class<*>): Any {
        if (mConexao == null) {
            mConexao = Retrofit.Builder()
                    .baseUrl(url)
                    .client(httpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }

        // Returns Any, so the caller must cast the result to the interface it passed.
        return mConexao!!.create(service)
    }
}
