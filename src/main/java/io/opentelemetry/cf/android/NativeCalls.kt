package io.opentelemetry.cf.android

import android.util.Log

private var logSink: (String) -> Unit = { logWarning(it) }

internal fun getLogSink(): (String) -> Unit = logSink

/**
 * Call directly after the failing native call, while its last error is still the most recent.
 */
internal fun createError(operation: String): OtelCfException {
    val code = OtelCfNative.nativeLastErrorCode()
    val message = OtelCfNative.nativeLastErrorMessage() ?: "unknown error"
    return OtelCfException(code, "$operation failed: $message")
}

private fun logWarning(message: String) {
    Log.w("OpenTelemetryCf", message)
}

/**
 * Native constructors signal failure with a 0 handle.
 */
internal fun requireHandle(handle: Long, operation: String): Long {
    if (handle == 0L) {
        throw createError(operation)
    }
    return handle
}

/**
 * Any nonzero native status counts as failure.
 */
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
    // Field order must match the native payload index by index; a size change must update both
    // sides.
    require(size == 17) { "unexpected diagnostics payload size: $size" }
    return RuntimeDiagnosticsSnapshot(
        uploadAttemptCount = this[0],
        uploadSuccessCount = this[1],
        uploadRetryCount = this[2],
        uploadFailureCount = this[3],
        recoveryPassCount = this[4],
        recoveredSegmentCount = this[5],
        backpressureDropCount = this[6],
        lastSuccessfulUploadUnixNanos = this[7],
        lastFailedUploadUnixNanos = this[8],
        lastUploadDurationNanos = this[9],
        lastUploadAttemptedSegmentCount = this[10],
        lastUploadedBytes = this[11],
        lastQueuedBytes = this[12],
        lastQueuedSpans = this[13],
        lastRecoveryAttemptedSegmentCount = this[14],
        lastRecoveredSegmentCount = this[15],
        lastRecoveredSpans = this[16],
    )
}
