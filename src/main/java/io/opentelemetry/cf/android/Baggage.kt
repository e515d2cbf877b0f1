/*
 * Wraps a native baggage handle parsed from a header value; fromHeader throws OtelCfException when
 * the native parse returns 0, and close frees the handle once.
 */
package io.opentelemetry.cf.android

import java.io.Closeable

class Baggage internal constructor(handle: Long) : Closeable {
    private val handle = NativeHandle(handle, "Baggage", OtelCfNative::nativeBaggageFree)

    val handleValue: Long
        get() = handle.value

    override fun close() {
        handle.close()
    }

    companion object {
        fun fromHeader(headerValue: String): Baggage {
            val rawHandle = OtelCfNative.nativeBaggageFromHeader(headerValue)
            return Baggage(requireHandle(rawHandle, "nativeBaggageFromHeader"))
        }
    }
}
