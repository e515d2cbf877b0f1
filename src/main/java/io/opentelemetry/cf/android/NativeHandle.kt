/*
 * Owns one native pointer for a wrapper: value throws once closed, and close or the finalizer
 * frees it at most once.
 */
package io.opentelemetry.cf.android

import java.io.Closeable

internal class NativeHandle(
    initialHandle: Long,
    private val typeName: String,
    free: (Long) -> Unit,
) : Closeable {
    private val state = HandleState(initialHandle, typeName, free)

    val value: Long
        get() = state.getHandle()

    override fun close() {
        state.releaseHandle()
    }

    protected fun finalize() {
        // Fallback release for handles that were never closed explicitly.
        if (state.releaseHandle()) {
            getLogSink().invoke("$typeName was finalized before close(); released native handle as a fallback")
        }
    }
}
