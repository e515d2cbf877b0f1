/*
 * Builds a single Retrofit instance when the client is constructed, using the API config from
 * NetworkConfigs, and creates service proxies from it. The base URL and the interceptors come from
 * that config.
 */
package app.client

import network.NetworkConfigs
import config.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ServiceClient {

    val retrofit: Retrofit

    init {
        val config = NetworkConfigs.apiConfig()
        val url: String = config.baseUrl ?: ""
        val normalizedUrl: String = if (url.endsWith("/")) url else "$url/"
        retrofit = Retrofit.Builder()
            .baseUrl(normalizedUrl)
            .client(buildHttpClient(config))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> createService(service: Class<T>): T =
        retrofit.create(service)

    fun buildHttpClient(config: ApiConfig): OkHttpClient =
        OkHttpClient.Builder().apply {
            // Interceptors are added in list order. A null list adds none.
            config.interceptors?.forEach { addInterceptor(it) }
        }
            .connectTimeout(10, TimeUnit.SECONDS)
            .build()
}
