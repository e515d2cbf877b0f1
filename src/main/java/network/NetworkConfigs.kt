package network

import app.client.ServiceClient
import app.http.interceptor.BaseUrlInterceptor
import app.http.interceptor.EncryptionInterceptor
import config.ApiConfig
import config.RemoteConfig

/**
 * The service factory. Its config (base URL `api/url`, then the interceptors) is read once, when the
 * factory is first used, and every service comes from one ServiceClient.
 */
object NetworkConfigs {
    val instance: NetworkConfigs get() = this

    private val config by lazy {
        ApiConfig(
            baseUrl = RemoteConfig.getInstance().getString("api/url", ""),
            interceptors = listOf(BaseUrlInterceptor(), EncryptionInterceptor())
        )
    }

    private val client by lazy { ServiceClient() }

    fun apiConfig(): ApiConfig = config

    fun current(): ApiConfig = config

    fun <T> create(service: Class<T>): T = client.createService(service)
}
