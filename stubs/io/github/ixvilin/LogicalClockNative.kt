// Stand-in for the logical clock's native library (NTP sampling), which can't load on the JVM. No time server can be
// reached here: a sync gives no snapshot (LogicalClock.sync then raises), and there is no latest snapshot.
package io.github.ixvilin

object LogicalClockNative {
    fun nativeSync(
        servers: Array<String>, requestTimeoutMs: Long, syncIntervalMs: Long, slewDurationMs: Long, maxDriftPpm: Int,
        maxRoundTripMs: Long, outlierThresholdMs: Long, stepThresholdMs: Long, backgroundStepAfter: Int, sampleRounds: Int,
    ): LongArray? = null

    fun nativeLatestSnapshot(): LongArray? = null
}
