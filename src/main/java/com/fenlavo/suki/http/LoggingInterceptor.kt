/*
 * Logs each request's URL, headers and body and each response's code, headers and body through
 * AppLogger, with the Authorization value masked. Because it reads the response body fully, it
 * returns a rebuilt response carrying the same text.
 */
package com.fenlavo.suki.http

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.log.AppLogger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import java.io.IOException

class LoggingInterceptor : Interceptor {
    val tag = "LoggingInterceptor"

    private fun logMessage(msg: String) {
        // Each message is posted to the main dispatcher in its own coroutine, so it may be logged
        // after intercept has moved on.
        MainScope().launch {
            AppLogger.log(tag, msg)
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // 记录请求信息
        logMessage("Request URL: ${request.url}")
        // 不在日志中输出令牌
        val loggedHeaders = request.headers.newBuilder().apply {
            // set replaces every value of the header, so several Authorization headers collapse
            // into one masked entry.
            if (request.header("Authorization") != null) set("Authorization", "<redacted>")
        }.build()
        logMessage("Request Headers: $loggedHeaders")
        request.body?.let {
            val buffer = Buffer()
            it.writeTo(buffer)
            // Any body, binary included, is decoded as UTF-8 for the log.
            logMessage("Request Body: ${buffer.readUtf8()}")
        }

        val response = chain.proceed(request)

        // 记录响应信息
        logMessage("Response Code: ${response.code}")
        logMessage("Response Headers: ${response.headers}")
        val responseBody = response.body
        if (responseBody != null) {
            // string() consumes the stream, which is why a new body is built from the saved text
            // below.
            val bodyString = responseBody.string()
            logMessage("Response Body: $bodyString")
            // Rebuild response after consuming the body
            return response.newBuilder()
                .body(ResponseBody.create(responseBody.contentType(), bodyString))
                .build()
        }

        // Reached only when the response has no body.
        return response
    }
}
