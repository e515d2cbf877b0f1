/*
 * Appends the device's common parameters to every request URL as query parameters and attaches the
 * stored token as a bearer Authorization header before passing the request on.
 */
package com.fenlavo.suki.http

import account.TokenStore
import okhttp3.Interceptor
import okhttp3.Response
import app.mmkv.plugin.MmkvPlugin
import top.brimetor.cf_base_deviceinfo.DeviceInfo
import java.io.IOException

class AuthInterceptor : Interceptor {

    private val loginStore by lazy {
        MmkvPlugin.openMmkv("cflogin.store")
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Request customization: add request headers
        val original = chain.request()
        // 创建一个新的URL构建器

        val requestBuilder = original.newBuilder()
        val url = original.url.newBuilder().apply {
            // 向URL中添加查询参数
            val commonParams = DeviceInfo.getCommonParams()
            commonParams.forEach {
                // addQueryParameter appends, so a key already in the URL is repeated, not
                // replaced.
                addQueryParameter(it.key, it.value.toString())
            }
        }.build()

        // addHeader below also appends, so a request that already carries Authorization ends up
        // with two.
        val token = TokenStore.token
        // 构建新的请求
        val request = requestBuilder
            .url(url)
            .addHeader("Authorization", "Bearer $token")
            .build()
        return chain.proceed(request)
    }
}
