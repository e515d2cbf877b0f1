/*
 * Lazily builds one OkHttpClient and the Retrofit ApiService on top of it. The service uses
 * okHttpClient, so the first access to apiService also creates the client.
 */
package com.fenlavo.suki.http

import config.RemoteConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {

    // 提供OkHttpClient单例
    val okHttpClient by lazy {
        buildOkHttpClient()
    }

    // 提供ApiService单例
    val apiService by lazy {
        buildApiService()
    }

    // 构建OkHttpClient
    private fun buildOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            // Only the connect timeout is shortened; read and write timeouts keep OkHttp's
            // defaults.
            connectTimeout(3, TimeUnit.SECONDS)
            // Order matters: Auth adds the token and query parameters, Aes then encrypts, and
            // Logging, closest to the network, sees the encrypted body and the response before
            // decryption.
            addInterceptor(AuthInterceptor())
            addInterceptor(AesInterceptor())
            addInterceptor(LoggingInterceptor())
        }.build()
    }

    // 构建ApiService
    private fun buildApiService(): ApiService {
        // Read once, on first use; Retrofit throws here if the value is not a valid base URL.
        val url = RemoteConfig.getInstance().getString("api/url", "")
        return Retrofit.Builder().client(okHttpClient).addConverterFactory(GsonConverterFactory.create())
            .baseUrl(url).build().create(ApiService::class.java)
    }

}
