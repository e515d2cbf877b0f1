/*
 * Wraps a native tracer that starts spans, either returned for the caller to end and close, or run
 * around a suspend block that ends and closes the span whether the block returns or throws.
 */
package io.opentelemetry.cf.android

import java.io.Closeable

class Tracer internal constructor(handle: Long) : Closeable {
    private val handle = NativeHandle(handle, "Tracer", OtelCfNative::nativeTracerFree)

    val handleValue: Long
        get() = handle.value

    fun startSpan(
        name: String,
        kind: SpanKind = SpanKind.Internal,
        parentContext: Context? = null,
    ): Span {
        val rawHandle = OtelCfNative.nativeTracerStartSpan(
            tracerHandle = handleValue,
            parentContextHandle = parentContext?.handleValue ?: 0L,
            name = name,
            kind = kind.rawValue,
        )
        return Span(requireHandle(rawHandle, "nativeTracerStartSpan"))
    }

    suspend fun <T> runWithinSpanAsync(
        name: String,
        kind: SpanKind = SpanKind.Internal,
        parentContext: Context? = null,
        block: suspend (Span) -> T,
    ): T {
        val span = startSpan(name, kind, parentContext)
        return try {
            block(span)
        } finally {
            // If the block throws and endAndClose also throws, the exception from endAndClose
            // replaces the block's.
            span.endAndClose()
        }
    }

    override fun close() {
        handle.close()
    }
}
