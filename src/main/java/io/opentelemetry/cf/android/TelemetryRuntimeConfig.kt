/*
 * Carries the settings for a telemetry runtime: outbox location, collector endpoint, resource
 * attributes, sync mode, and size, batch and retry limits.
 */
package io.opentelemetry.cf.android

/**
 * Only outboxDir and collectorEndpoint are required; other fields default to an empty map,
 * SyncMode.Buffered, or 0L.
 */
data class TelemetryRuntimeConfig(
    val outboxDir: String,
    val collectorEndpoint: String,
    val resourceAttributes: Map<String, String> = emptyMap(),
    val syncMode: SyncMode = SyncMode.Buffered,
    val segmentSizeBytes: Long = 0L,
    val maxDiskBytes: Long = 0L,
    val maxSegmentCount: Long = 0L,
    val maxBatchSpans: Long = 0L,
    val maxBatchBytes: Long = 0L,
    val maxRetries: Long = 0L,
    val initialBackoffMillis: Long = 0L,
    val maxBackoffMillis: Long = 0L,
)
