/*
 * Wraps a native trace context built from a traceparent string and optional baggage, freed once on
 * close.
 */
package io.opentelemetry.cf.android

import java.io.Closeable

class Context internal constructor(handle: Long) : Closeable {
    private val handle = NativeHandle(handle, "Context", OtelCfNative::nativeContextFree)

    val handleValue: Long
        get() = handle.value

    override fun close() {
        handle.close()
    }

    companion object {
        fun fromTraceparent(traceparent: String, baggage: Baggage? = null): Context {
            val rawHandle =
                OtelCfNative.nativeContextFromTraceparent(traceparent, baggage?.handleValue ?: 0L)
            return Context(requireHandle(rawHandle, "nativeContextFromTraceparent"))
        }
    }
}
