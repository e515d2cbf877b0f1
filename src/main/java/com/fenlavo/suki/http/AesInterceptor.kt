/*
 * Encrypts outgoing POST bodies and tries to decrypt every response body with the AES helpers, but
 * only when the remote config value for api/encrypt is exactly "aes". The switch is read once, on
 * first use, and kept for the life of this interceptor. Every request passing through while
 * enabled gains an AESEnable header. A response that fails to decrypt is passed on with its text
 * unchanged.
 */
package com.fenlavo.suki.http

import config.RemoteConfig
import okhttp3.Interceptor
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import java.io.IOException

class AesInterceptor : Interceptor {

    /**
     * Lazy, so a config change after the first request has no effect on this instance.
     */
    private val encryptEnabled by lazy {
        readEncryptSetting()
    }

    private fun isEncryptEnabled(): Boolean = encryptEnabled

    companion object {
        private fun readEncryptSetting(): Boolean {
            // The comparison is case-sensitive, and a missing key falls back to the default and so
            // leaves encryption off.
            return "aes" == RemoteConfig.getInstance().getString("api/encrypt", "")
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isEncryptEnabled()) {
            return chain.proceed(chain.request()) // 开关关闭时不做加解密
        }

        // =========  加密请求 ==========
        val originalRequest = chain.request()
        val builder = originalRequest.newBuilder()
            .addHeader("AESEnable", "YES")

        // Other methods, and POSTs without a body, keep their body as is and only gain the header.
        if ("POST" == originalRequest.method && originalRequest.body != null) {
            originalRequest.body?.let {
                val buffer = Buffer()
                it.writeTo(buffer)
                // The whole body is read into memory as UTF-8 text before it is encrypted.
                val plainRequest = buffer.readUtf8()

                // 用 AES 加密请求体
                val encryptedRequest = encrypt(plainRequest)
                // The original content type is kept, although the new body is Base64 ciphertext.
                builder.post(
                    encryptedRequest.toRequestBody(
                        it.contentType()
                    )
                )
            }
        }

        val request = builder.build()

        // =========  解密响应 ==========
        val response = chain.proceed(request)

        // 获取原始响应体
        val responseBody = response.body
        responseBody?.let {
            // string() consumes the body, so both paths below must rebuild the response with a new
            // body from this text.
            val encryptedResponse = it.string()

            // 解密响应（只有服务端返回加密数据时才解）
            return try {
                // Any failure, such as text that is not Base64 or a padding error, lands in the
                // catch and returns the original text.
                val decryptedResponse = decrypt(encryptedResponse)
                response.newBuilder()
                    .body(
                        decryptedResponse.toResponseBody(
                            it.contentType()
                        )
                    )
                    .build()
            } catch (e: Throwable) {
                // 不是加密数据，直接返回
                response.newBuilder()
                    .body(
                        encryptedResponse.toResponseBody(
                            it.contentType()
                        )
                    )
                    .build()
            }
        }

        // Reached only when the response has no body.
        return response
    }

}
