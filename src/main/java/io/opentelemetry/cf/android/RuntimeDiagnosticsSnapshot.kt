/*
 * Holds one set of Long readings covering storage size, record and sequence counters, drop totals
 * and upload outcomes, compared by value as a data class.
 */
package io.opentelemetry.cf.android

/**
 * No field has a default, so all seventeen values must be passed when constructing it.
 */
data class RuntimeDiagnosticsSnapshot(
    val walBytes: Long,
    val segmentCount: Long,
    val pendingRecords: Long,
    val persistedRecords: Long,
    val ackedSeqNo: Long,
    val oldestUnackedSeqNo: Long,
    val oldestUnackedAgeNanos: Long,
    val totalDroppedRecords: Long,
    val totalDroppedSegments: Long,
    val lastDroppedSeqStart: Long,
    val lastDroppedSeqEnd: Long,
    val uploadAttempts: Long,
    val uploadSuccesses: Long,
    val uploadFailures: Long,
    val uploadedRecords: Long,
    val uploadedBatches: Long,
    val totalRetries: Long,
)
