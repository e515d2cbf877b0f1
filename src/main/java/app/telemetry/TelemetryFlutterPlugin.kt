/*
 * Exposes a native telemetry runtime to Flutter over two method channels that share one handler,
 * so either channel name can carry either method. Each call first asks TelemetryInit for the
 * shared runtime. That yields null when no collector endpoint is configured, and both methods then
 * answer without error. flushAndUpload pushes buffered records out and reports counters, while
 * startChildSpanFromTraceparent opens a short-lived child span under a caller-supplied traceparent
 * and returns the child's traceparent. onAttachedToEngine must run before any call, since it sets
 * the lateinit context and channels.
 */
package app.telemetry

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.opentelemetry.cf.android.Span
import io.opentelemetry.cf.android.SpanKind

class TelemetryFlutterPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var bootstrapChannel: MethodChannel
    private lateinit var bridgeChannel: MethodChannel
    private lateinit var appContext: Context

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The application context is kept rather than an activity, so it stays usable for runtime
        // initialization long after attach.
        appContext = binding.applicationContext
        bootstrapChannel = MethodChannel(binding.binaryMessenger, "opentelemetry_cf/bootstrap")
        bootstrapChannel.setMethodCallHandler(this)
        bridgeChannel = MethodChannel(binding.binaryMessenger, "opentelemetry_cf/native_bridge")
        bridgeChannel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handlers are cleared; a later attach builds new channels and overwrites these
        // fields.
        bootstrapChannel.setMethodCallHandler(null)
        bridgeChannel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "flushAndUpload" -> {
                try {
                    // The first call builds the runtime and later calls reuse the cached one.
                    val runtime = TelemetryInit.getOrInitRuntime(appContext)
                    if (runtime == null) {
                        // Disabled telemetry is answered as success with enabled false, so Dart
                        // can tell it apart from a native failure.
                        result.success(mapOf("enabled" to false))
                        return
                    }
                    // The counters are read last, so they reflect the flush() and uploadOnce() calls made
                    // just before.
                    runtime.flush()
                    runtime.uploadOnce()
                    val diagnostics = runtime.diagnostics
                    result.success(
                        mapOf(
                            "enabled" to true,
                            "persistedRecords" to diagnostics.persistedRecords,
                            "pendingRecords" to diagnostics.pendingRecords,
                            "uploadedRecords" to diagnostics.uploadedRecords,
                            "uploadAttempts" to diagnostics.uploadAttempts,
                            "uploadSuccesses" to diagnostics.uploadSuccesses,
                            "uploadFailures" to diagnostics.uploadFailures,
                        ),
                    )
                } catch (t: Throwable) {
                    // Any Throwable, not only exceptions, becomes a channel error so the Dart side
                    // gets an answer.
                    result.error("native_flush_upload_error", t.message, null)
                }
            }
            "startChildSpanFromTraceparent" -> {
                try {
                    // A missing argument and a whitespace-only one both end up empty and are
                    // rejected before any runtime work.
                    val traceparent = (call.argument<String>("traceparent") ?: "").trim()
                    if (traceparent.isEmpty()) {
                        result.error("invalid_args", "traceparent is required", null)
                        return
                    }
                    // Blank values fall back to the defaults just like absent ones, e.g. a scope
                    // of "  " gives "native".
                    val scope = call.argument<String>("scope")?.ifBlank { null } ?: "native"
                    val name = call.argument<String>("name")?.ifBlank { null } ?: "native.child"
                    // Blank baggage becomes null, so createContext builds the parent from the
                    // traceparent alone.
                    val baggage = call.argument<String>("baggage")?.ifBlank { null }
                    val attributes = call.argument<Map<String, Any>>("attributes") ?: emptyMap()

                    val runtime = TelemetryInit.getOrInitRuntime(appContext)
                    if (runtime == null) {
                        // Null, not an error, signals that no span was made because telemetry is
                        // disabled.
                        result.success(null)
                        return
                    }

                    val tracer = runtime.getTracer(scope)
                    // The nested try/finally blocks close the span, parent context and tracer in
                    // reverse order of creation, and each one is closed even when a later step
                    // throws.
                    try {
                        val parent = TelemetryInit.createContext(traceparent, baggage)
                        try {
                            val span = tracer.startSpan(name, SpanKind.Internal, parent)
                            try {
                                applyAttributes(span, attributes)
                                // The traceparent is read before span.endAndClose() runs in the finally
                                // block.
                                result.success(mapOf("traceparent" to span.traceparent))
                            } finally {
                                span.endAndClose()
                            }
                        } finally {
                            parent.close()
                        }
                    } finally {
                        tracer.close()
                    }
                } catch (t: Throwable) {
                    result.error("native_span_error", t.message, null)
                }
            }
            "getFunctionPointers" -> result.notImplemented()
            else -> result.notImplemented()
        }
    }

    /**
     * Int and other Number types widen to long and Float widens to double. Values of any other
     * type, such as lists or maps, are skipped without error.
     */
    fun applyAttributes(span: Span, attributes: Map<String, Any>) {
        for ((key, value) in attributes) {
            when (value) {
                is String -> span.setAttributeString(key, value)
                is Boolean -> span.setAttributeBoolean(key, value)
                is Int -> span.setAttributeLong(key, value.toLong())
                is Long -> span.setAttributeLong(key, value)
                is Double -> span.setAttributeDouble(key, value)
                is Float -> span.setAttributeDouble(key, value.toDouble())
                is Number -> span.setAttributeLong(key, value.toLong())
            }
        }
    }
}
