/*
 * Lazily builds one process-wide telemetry runtime from remote config and also turns a traceparent
 * plus optional baggage header into a parent context. The runtime is built only once a collector
 * endpoint is configured. A null result is not cached, so each call re-reads the config until init
 * succeeds.
 */
package app.telemetry

import android.util.Log
import config.RemoteConfig
import io.opentelemetry.cf.android.Baggage
import io.opentelemetry.cf.android.Context
import io.opentelemetry.cf.android.SyncMode
import io.opentelemetry.cf.android.TelemetryRuntime
import io.opentelemetry.cf.android.TelemetryRuntimeConfig
import java.io.File
import java.util.concurrent.atomic.AtomicReference

object TelemetryInit {
    /**
     * Null means the runtime has not been built yet, either because no call was made or because
     * the endpoint was missing.
     */
    private val runtimeRef = AtomicReference<TelemetryRuntime?>(null)
    private val lock = Any()

    @JvmStatic
    fun createContext(traceparent: String, baggageHeader: String?): Context {
        // A null, empty or whitespace-only header counts as no baggage.
        val baggage = baggageHeader
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { Baggage.fromHeader(it) }
        if (baggage == null) {
            return Context.fromTraceparent(traceparent)
        }
        // use closes the Baggage once fromTraceparent returns, even if it throws.
        return baggage.use { Context.fromTraceparent(traceparent, it) }
    }

    @JvmStatic
    fun getOrInitRuntime(appContext: android.content.Context): TelemetryRuntime? {
        // This is a lock-free fast path. The second check inside the lock stops two racing threads
        // from both building a runtime.
        runtimeRef.get()?.let { return it }
        synchronized(lock) {
            val exists = runtimeRef.get()
            if (exists != null) {
                return exists
            }

            val endpoint = trimToNull(
                readStringConfig("opentelemetry/collectorEndpoint"),
            )
            if (endpoint == null) {
                Log.i("CFTelemetry", "skip runtime init: missing manifest key opentelemetry/collectorEndpoint")
                return null
            }

            // The outbox lives under the app's internal files directory and is created on first
            // init.
            val outboxDir = File(appContext.filesDir, "cf_opentelemetry_outbox_native")
            if (!outboxDir.exists()) {
                outboxDir.mkdirs()
            }

            // Only an explicit true selects "test"; false or an absent key (null) gives "prod".
            val env = if (readBooleanConfig("debug") == true) "test" else "prod"
            val runtime = TelemetryRuntime.fromConfig(
                TelemetryRuntimeConfig(
                    outboxDir.absolutePath,
                    endpoint,
                    mapOf(
                        "service.name" to "android",
                        "deployment.environment.name" to env,
                    ),
                    SyncMode.Buffered,
                    maxDiskBytes = 33554432L,
                    maxBatchSpans = 32L,
                ),
            )
            runtimeRef.set(runtime)
            Log.i("CFTelemetry", "runtime initialized, outbox=${outboxDir.absolutePath}")
            return runtime
        }
    }

    fun readBooleanConfig(key: String): Boolean? {
        return RemoteConfig.getInstance().getBoolean(key)
    }

    fun readStringConfig(key: String): String? {
        return RemoteConfig.getInstance().getString(key, null)
    }

    /**
     * For example, "  abc " becomes "abc", while "   " and null both become null.
     */
    fun trimToNull(value: String?): String? {
        return value?.trim()?.takeIf { it.isNotEmpty() }
    }
}
