package com.fenlavo.suki.http

import config.RemoteConfig
import jb.a
import okhttp3.OkHttpClient
import retrofit2.Retrofit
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
            connectTimeout(3, TimeUnit.SECONDS)
            addInterceptor(AuthInterceptor())
            addInterceptor(AesInterceptor())
            addInterceptor(LoggingInterceptor())
        }.build()
    }

    // 构建ApiService
    private fun buildApiService(): ApiService {
        val url = RemoteConfig.instance.getConfig().getString("api/url", "")
        return Retrofit.Builder().client(okHttpClient).addConverterFactory(a.f())
            .baseUrl(url).build().create(ApiService::class.java)
    }

}
