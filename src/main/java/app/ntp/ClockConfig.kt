/*
 * Bundles validated settings for LogicalClock, with defaults for timeouts, a ten-minute sync
 * interval (10 * 60 * 1_000 = 600,000 ms), and slewing and outlier limits; toLogicalClockConfig
 * hands them on.
 */
package app.ntp

import io.github.ixvilin.LogicalClock

/**
 * 对 LogicalClock 配置的轻量代理。
 */
data class ClockConfig(
    val servers: List<String>,
    val requestTimeoutMs: Long = 1_500L,
    val syncIntervalMs: Long = 10 * 60 * 1_000L,
    val slewDurationMs: Long = 30_000L,
    val maxDriftPpm: Int = 20,
    val maxRoundTripMs: Long = 300L,
    val outlierThresholdMs: Long = 100L,
    val stepThresholdMs: Long = 2_000L,
    val backgroundStepAfter: Int = 3,
    val sampleRounds: Int = 1
) {
    /**
     * Every numeric setting must be positive and servers must be non-empty; a violation makes
     * require throw IllegalArgumentException at construction.
     */
    init {
        require(servers.isNotEmpty()) { "servers must not be empty" }
        require(requestTimeoutMs > 0) { "requestTimeoutMs must be > 0" }
        require(syncIntervalMs > 0) { "syncIntervalMs must be > 0" }
        require(slewDurationMs > 0) { "slewDurationMs must be > 0" }
        require(maxDriftPpm > 0) { "maxDriftPpm must be > 0" }
        require(maxRoundTripMs > 0) { "maxRoundTripMs must be > 0" }
        require(outlierThresholdMs > 0) { "outlierThresholdMs must be > 0" }
        require(stepThresholdMs > 0) { "stepThresholdMs must be > 0" }
        require(backgroundStepAfter > 0) { "backgroundStepAfter must be > 0" }
        require(sampleRounds > 0) { "sampleRounds must be > 0" }
    }

    /**
     * Arguments are passed by position, so reordering the constructor's properties would feed
     * values into the wrong LogicalClock.Config slots.
     */
    fun toLogicalClockConfig(): LogicalClock.Config = LogicalClock.Config(
        servers,
        requestTimeoutMs,
        syncIntervalMs,
        slewDurationMs,
        maxDriftPpm,
        maxRoundTripMs,
        outlierThresholdMs,
        stepThresholdMs,
        backgroundStepAfter,
        sampleRounds
    )
}
