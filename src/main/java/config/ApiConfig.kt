package config

import okhttp3.Interceptor

/**
 * What ServiceClient builds Retrofit from: the base URL and the interceptors, in order.
 */
class ApiConfig(val baseUrl: String?, val interceptors: List<Interceptor>?) {
    fun baseUrl(): String? = baseUrl

    // The paths sent unencrypted; no setting names any.
    fun urls(): List<String> = emptyList()
}
