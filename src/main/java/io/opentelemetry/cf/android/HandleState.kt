package io.opentelemetry.cf.android

import java.util.concurrent.atomic.AtomicLong

internal class HandleState(initialHandle: Long, val typeName: String, val free: (Long) -> Unit) {
    private val handle = AtomicLong(initialHandle)

    /**
     * Reading a released handle throws IllegalStateException instead of passing 0 to native.
     */
    fun getHandle(): Long = requireOpen(handle.get(), typeName)

    // Clears the handle atomically so the native free runs at most once.
    fun releaseHandle(): Boolean {
        val previous = handle.getAndSet(0)
        return if (previous != 0L) {
            free(previous)
            true
        } else {
            false
        }
    }
}
