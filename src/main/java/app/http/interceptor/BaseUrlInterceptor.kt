/*
 * Rewrites each outgoing request onto the base URL chosen by its businessType header. intercept
 * reads the header, asks targetBaseUrlProvider for that type's base URL, strips the Retrofit base
 * path off the request path, and appends the rest to the target's own path, keeping the query and
 * fragment. The Retrofit base URL is resolved once, lazily, from retrofitBaseUrlProvider. The path
 * helpers normalise slashes so a join never doubles or drops a separator.
 */
package app.http.interceptor

import network.NetworkConfigs
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import config.RemoteConfig

/**
 * 根据请求头中的 businessType 动态覆盖 baseUrl。
 * 可在构造时自定义基础地址与目标地址的获取逻辑。
 */
class BaseUrlInterceptor(
    private val retrofitBaseUrlProvider: () -> String?,
    private val targetBaseUrlProvider: (String) -> String?
) : Interceptor {

    /**
     * Default wiring takes the base URL from the current NetworkConfigs entry and the target from
     * remote config key "<businessType>/url"; its empty default is rejected by parseBaseUrl.
     */
    constructor() : this(
        retrofitBaseUrlProvider = { defaultBaseUrl() },
        targetBaseUrlProvider = {businessType -> fetchConfiguredUrl(businessType)}
    )

    companion object {
        // 默认使用网络配置中的基础地址
        private fun defaultBaseUrl() = NetworkConfigs.instance.current().baseUrl()

        // 默认通过配置获取目标地址
        private fun fetchConfiguredUrl(businessType: String): String? =
            RemoteConfig.getInstance().getString("$businessType/url", "")
    }

    /**
     * Resolved on first use, so a null, blank or malformed provider value throws then, not at
     * construction.
     */
    private val retrofitBaseUrl by lazy {
        val baseUrlString = retrofitBaseUrlProvider.invoke()?.trim()
        baseUrlString?.takeIf { it.isNotEmpty() }?.toHttpUrl()
            ?: throw IllegalStateException("Retrofit baseUrl 为空，请检查 CFHttpConfig 配置")
    }

    fun getBaseUrl(): HttpUrl {
        return retrofitBaseUrl
    }
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A missing or blank header falls back to "api".
        val businessType = request.header("businessType")?.trim().orEmpty().ifEmpty { "api" }
        val baseUrl = parseBaseUrl(businessType)
        val relativePath = stripBasePath(request.url, getBaseUrl())
        val targetPath = joinPaths(baseUrl.encodedPath, relativePath)
        val newUrl = baseUrl.newBuilder()
            .encodedPath(targetPath)
            .encodedQuery(request.url.encodedQuery)
            .encodedFragment(request.url.encodedFragment)
            .build()
        val newRequest = request.newBuilder()
            .url(newUrl)
            .build()
        return chain.proceed(newRequest)
    }

    fun parseBaseUrl(businessType: String): HttpUrl {
        // An exception thrown by the provider counts as no value, so it surfaces as the
        // requireNotNull error below.
        val targetBaseUrl = runCatching { targetBaseUrlProvider.invoke(businessType) }
            .getOrNull()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }

        requireNotNull(targetBaseUrl) {
            "获取 baseUrl 失败，请检查 manifest 节点：$businessType/url"
        }

        // A parse failure is rethrown with the config key and the offending value attached.
        val httpUrl = runCatching { targetBaseUrl.toHttpUrl() }
            .getOrElse { throwable ->
                throw IllegalArgumentException(
                    "baseUrl 格式错误，请检查 manifest 节点：$businessType/url，value=$targetBaseUrl",
                    throwable,
                )
            }
        return httpUrl
    }

    /**
     * Example: base "/" and "/user" give "/user"; base "/gw/" and "" give "/gw/", because an empty
     * relative path still gets a trailing slash.
     */
    fun joinPaths(basePath: String, relativePath: String): String {
        val normalizedBase = normalizeBasePath(basePath).trimEnd('/')
        val normalizedRelative = ensureLeadingSlash(relativePath).trimStart('/')

        if (normalizedBase.isEmpty()) {
            return if (normalizedRelative.isEmpty()) "/" else "/$normalizedRelative"
        }

        return buildString {
            append(normalizedBase)
            if (normalizedRelative.isEmpty()) {
                append('/')
            } else {
                append('/')
                append(normalizedRelative)
            }
        }
    }

    /**
     * Only whole segments are stripped: with base "/v1", "/v1/x" becomes "/x" and "/v1" becomes
     * "/", but "/v10/x" is returned unchanged.
     */
    fun stripBasePath(requestUrl: HttpUrl, retrofitBaseUrl: HttpUrl): String {
        val originalPath = requestUrl.encodedPath
        val basePath = normalizeBasePath(retrofitBaseUrl.encodedPath)

        if (basePath == "/") {
            return originalPath
        }

        return when {
            originalPath == basePath -> "/"
            originalPath.startsWith("$basePath/") -> originalPath.removePrefix(basePath).ifEmpty { "/" }
            else -> originalPath
        }
    }

    /**
     * "", "/" and "//" all give "/"; "v1/" gives "/v1".
     */
    fun normalizeBasePath(path: String): String {
        val trimmed = path.trim('/')
        return if (trimmed.isEmpty()) "/" else "/$trimmed"
    }

    fun ensureLeadingSlash(path: String): String {
        return when {
            path.isEmpty() -> "/"
            path.startsWith('/') -> path
            else -> "/$path"
        }
    }
}
