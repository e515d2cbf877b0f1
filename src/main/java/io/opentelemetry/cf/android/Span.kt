/*
 * Wraps a native span: setters return this for chaining and throw OtelCfException on nonzero
 * native status, while context and traceparent read the span's identity. Ending and freeing are
 * separate steps; end ends the span once, close frees the handle, and endAndClose does both,
 * freeing even when ending throws.
 */
package io.opentelemetry.cf.android

import java.io.Closeable

class Span internal constructor(handle: Long) : Closeable {
    private val handle = NativeHandle(handle, "Span", OtelCfNative::nativeSpanFree)
    /**
     * Set only after nativeSpanEnd succeeds, so a failed end can be retried.
     */
    private var ended = false

    val handleValue: Long
        get() = handle.value

    fun setAttributeString(key: String, value: String): Span {
        requireStatus(
            OtelCfNative.nativeSpanSetAttributeString(handleValue, key, value),
            "nativeSpanSetAttributeString",
        )
        return this
    }

    fun setAttributeBoolean(key: String, value: Boolean): Span {
        requireStatus(
            OtelCfNative.nativeSpanSetAttributeBool(handleValue, key, value),
            "nativeSpanSetAttributeBool",
        )
        return this
    }

    fun setAttributeLong(key: String, value: Long): Span {
        requireStatus(
            OtelCfNative.nativeSpanSetAttributeI64(handleValue, key, value),
            "nativeSpanSetAttributeI64",
        )
        return this
    }

    fun setAttributeDouble(key: String, value: Double): Span {
        requireStatus(
            OtelCfNative.nativeSpanSetAttributeF64(handleValue, key, value),
            "nativeSpanSetAttributeF64",
        )
        return this
    }

    fun setStatusOk(): Span {
        requireStatus(OtelCfNative.nativeSpanSetStatusOk(handleValue), "nativeSpanSetStatusOk")
        return this
    }

    /**
     * Each read creates a new Context with its own native handle, which the caller has to close.
     */
    val context: Context
        get() {
            val rawHandle = OtelCfNative.nativeSpanGetContext(handleValue)
            return Context(requireHandle(rawHandle, "nativeSpanGetContext"))
        }

    val traceparent: String
        get() = OtelCfNative.nativeSpanGetTraceparent(handleValue)
            ?: throw createError("nativeSpanGetTraceparent")

    fun end() {
        // Repeat calls return before touching the handle, so calling end again after a successful
        // end does not throw even if the span is already closed.
        if (ended) {
            return
        }
        requireStatus(OtelCfNative.nativeSpanEnd(handleValue), "nativeSpanEnd")
        ended = true
    }

    fun endAndClose() {
        try {
            end()
        } finally {
            close()
        }
    }

    override fun close() {
        handle.close()
    }
}
