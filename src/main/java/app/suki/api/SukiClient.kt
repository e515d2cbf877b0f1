/*
 * Holds one shared HTTP client with the auth, AES and logging interceptors added in that order,
 * and builds SukiApi on top of it. Both are made lazily on first access, so ManifestStore must be
 * ready before the first httpClient or getSukiApi use.
 */
package app.suki.api

import java.util.concurrent.TimeUnit
import logging.LoggingInterceptor
import app.manifest.ManifestStore
import qc.v_2
import rc.a_2
import tb.z_2

/**
 * Shared HTTP client config:
 *   - a single 2 second timeout
 *   - interceptors chain order: AuthHeaderInterceptor -> AesResponseInterceptor -> LoggingInterceptor
 *
 * Retrofit:
 *   - baseUrl from the ManifestStore entry "api/url"
 *   - the converter factory from rc
 */
object SukiClient {

    /** Single client instance, created lazily. */
    val httpClient: z_2 by lazy {
        val builder = z_2.a_2()
        builder.d(2L, TimeUnit.SECONDS)
        builder.a(AuthHeaderInterceptor())
        builder.a(AesResponseInterceptor())
        builder.a(LoggingInterceptor())
        builder.b()
    }

    /** Shared suki api. baseUrl is read lazily from ManifestStore. */
    private val sukiApiLazy: Lazy<SukiApi> = lazy {
        val baseUrl = ManifestStore.lazyInstance.getString("api/url", "")
        v_2.b_2()
            .f(httpClient)
            .a(a_2.f())
            .b(baseUrl)
            .d()
            .b(SukiApi::class.java)
    }

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls still receive one shared
     * SukiApi instance.
     */
    fun getSukiApi(): SukiApi = sukiApiLazy.value
}
