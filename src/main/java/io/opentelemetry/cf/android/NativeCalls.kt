/*
 * Shared helpers that turn native results into Kotlin errors: a 0 handle or nonzero status becomes
 * an OtelCfException built from the native last-error code and message, and a 0 handle on a closed
 * wrapper becomes IllegalStateException.
 */
package io.opentelemetry.cf.android

import android.util.Log

/**
 * Default sink for finalizer warnings, handed to NativeHandle through getLogSink.
 */
private var logSink: (String) -> Unit = { logWarning(it) }

internal fun getLogSink(): (String) -> Unit = logSink

/**
 * Reads the native last-error code and message when called; a null message is reported as "unknown
 * error".
 */
internal fun createError(operation: String): OtelCfException {
    val code = OtelCfNative.nativeLastErrorCode()
    val message = OtelCfNative.nativeLastErrorMessage() ?: "unknown error"
    return OtelCfException(code, "$operation failed: $message")
}

private fun logWarning(message: String) {
    Log.w("OpenTelemetryCf", message)
}

internal fun requireHandle(handle: Long, operation: String): Long {
    if (handle == 0L) {
        throw createError(operation)
    }
    return handle
}

internal fun requireStatus(status: Int, operation: String) {
    if (status != 0) {
        throw createError(operation)
    }
}

internal fun requireOpen(handle: Long, typeName: String): Long {
    if (handle == 0L) {
        throw IllegalStateException("$typeName is already closed")
    }
    return handle
}

internal fun LongArray.toDiagnostics(): RuntimeDiagnosticsSnapshot {
    // Fields are read by position, so index order must match the native payload; any size other
    // than 17 throws IllegalArgumentException.
    require(size == 17) { "unexpected diagnostics payload size: $size" }
    return RuntimeDiagnosticsSnapshot(
        walBytes = this[0],
        segmentCount = this[1],
        pendingRecords = this[2],
        persistedRecords = this[3],
        ackedSeqNo = this[4],
        oldestUnackedSeqNo = this[5],
        oldestUnackedAgeNanos = this[6],
        totalDroppedRecords = this[7],
        totalDroppedSegments = this[8],
        lastDroppedSeqStart = this[9],
        lastDroppedSeqEnd = this[10],
        uploadAttempts = this[11],
        uploadSuccesses = this[12],
        uploadFailures = this[13],
        uploadedRecords = this[14],
        uploadedBatches = this[15],
        totalRetries = this[16],
    )
}
