/*
 * Owns the native telemetry runtime: fromConfig flattens a TelemetryRuntimeConfig into native
 * arguments, and the instance then hands out tracers, runs the native force-sync on flush,
 * triggers one upload, sets a clock offset and reads diagnostics. Every call goes through
 * handleValue, so any call after close throws IllegalStateException; nonzero statuses and 0
 * handles throw OtelCfException.
 */
package io.opentelemetry.cf.android

import java.io.Closeable

class TelemetryRuntime private constructor(handle: Long) : Closeable {
    private val handle = NativeHandle(handle, "TelemetryRuntime", OtelCfNative::nativeRuntimeFree)

    val handleValue: Long
        get() = handle.value

    /**
     * Each call returns a new Tracer owning its own handle, which is closed separately from the
     * runtime.
     */
    fun getTracer(scopeName: String): Tracer {
        val rawHandle = OtelCfNative.nativeRuntimeGetTracer(handleValue, scopeName)
        return Tracer(requireHandle(rawHandle, "nativeRuntimeGetTracer"))
    }

    fun flush() {
        requireStatus(OtelCfNative.nativeRuntimeForceSync(handleValue), "nativeRuntimeForceSync")
    }

    fun uploadOnce() {
        requireStatus(OtelCfNative.nativeRuntimeUploadOnce(handleValue), "nativeRuntimeUploadOnce")
    }

    fun setClockOffsetNanos(offsetNanos: Long) {
        requireStatus(
            OtelCfNative.nativeRuntimeSetClockOffsetNanos(handleValue, offsetNanos),
            "nativeRuntimeSetClockOffsetNanos",
        )
    }

    /**
     * Each read fetches a fresh snapshot; a null payload throws OtelCfException and a wrong-length
     * one throws IllegalArgumentException.
     */
    val diagnostics: RuntimeDiagnosticsSnapshot
        get() {
            val payload = OtelCfNative.nativeRuntimeGetDiagnostics(handleValue)
                ?: throw createError("nativeRuntimeGetDiagnostics")
            return payload.toDiagnostics()
        }

    override fun close() {
        handle.close()
    }

    companion object {
        fun fromConfig(config: TelemetryRuntimeConfig): TelemetryRuntime {
            // Sorting gives a fixed order and keeps keys and values at matching indices, e.g.
            // {b=2, a=1} passes [a, b] and [1, 2].
            val sortedAttributes = config.resourceAttributes.entries
                .sortedBy { it.key }
            val rawHandle = OtelCfNative.nativeRuntimeNewConfigured(
                outboxDirectoryPath = config.outboxDir,
                endpoint = config.collectorEndpoint,
                resourceKeys = sortedAttributes.map { it.key }.toTypedArray(),
                resourceValues = sortedAttributes.map { it.value }.toTypedArray(),
                syncMode = config.syncMode.rawValue,
                segmentSizeBytes = config.segmentSizeBytes,
                maxDiskBytes = config.maxDiskBytes,
                maxSegmentCount = config.maxSegmentCount,
                maxBatchSpans = config.maxBatchSpans,
                maxBatchBytes = config.maxBatchBytes,
                maxRetries = config.maxRetries,
                initialBackoffMillis = config.initialBackoffMillis,
                maxBackoffMillis = config.maxBackoffMillis,
            )

            return TelemetryRuntime(requireHandle(rawHandle, "nativeRuntimeNewConfigured"))
        }
    }
}
