/*
 * Lazily syncs one LogicalClock snapshot against six NTP hosts and caches it in an
 * AtomicReference, which every later call returns.
 */
package app.ntp

import io.github.ixvilin.LogicalClock
import java.util.concurrent.atomic.AtomicReference

object NtpClockHolder {
    private val clockRef = AtomicReference<LogicalClock.Snapshot?>()

    private val DEFAULT_CONFIG = ClockConfig(
        servers = listOf(
            "ntp.tencent.com",
            "ntp1.tencent.com",
            "ntp2.tencent.com",
            "ntp3.tencent.com",
            "ntp4.tencent.com",
            "ntp5.tencent.com"
        )
    )

    fun getCurrentTime(): Long {
        return getClock().currentUnixNs
    }

    fun getClock(): LogicalClock.Snapshot {
        clockRef.get()?.let { return it }
        // The second read under the lock stops concurrent first callers from syncing twice. If
        // sync throws, nothing is stored and the next call retries.
        synchronized(this) {
            clockRef.get()?.let { return it }
            val clock = LogicalClock.sync(DEFAULT_CONFIG.toLogicalClockConfig())
            clockRef.set(clock)
            return clock
        }
    }
}
