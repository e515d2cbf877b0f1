/*
 * Wraps a native clock in LogicalClockNative and decodes the 12-element LongArray it returns into
 * a Snapshot. sync validates a Config, passes its fields to the native side, and decodes the
 * result. latestSnapshot reads the native state without syncing. dispatchNativeSnapshotUpdate
 * decodes an array and delivers it on the main looper to every listener registered by id. The
 * listener map is shared state, and each access to it is guarded by synchronizing on the map
 * itself.
 */
package io.github.ixvilin

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.time.Instant
import java.util.concurrent.atomic.AtomicLong

object LogicalClock {
    /**
     * Snapshot.selection holds one of these codes as a plain Int. The Selection enum pairs each
     * code with a case through rawValue.
     */
    const val SELECTION_UNKNOWN: Int = 0
    const val SELECTION_TWO_SAMPLE_AGREEMENT: Int = 1
    const val SELECTION_HISTORICAL_REFERENCE: Int = 2
    const val SELECTION_MEDIAN_BAND: Int = 3
    const val SELECTION_SINGLE_SAMPLE: Int = 4

    enum class Selection(val rawValue: Int) {
        Unknown(SELECTION_UNKNOWN),
        TwoSampleAgreement(SELECTION_TWO_SAMPLE_AGREEMENT),
        HistoricalReference(SELECTION_HISTORICAL_REFERENCE),
        MedianBand(SELECTION_MEDIAN_BAND),
        SingleSample(SELECTION_SINGLE_SAMPLE)
    }

    data class Snapshot(
        val version: Long,
        val anchorUnixNs: Long,
        val anchorMonoNs: Long,
        val anchorWallClockOffsetNs: Long,
        val slewPpb: Long,
        val uncertaintyNs: Long,
        val lastSyncMonoNs: Long,
        val syncCount: Int,
        val selection: Int,
        val acceptedSamples: Int,
        val totalSamples: Int,
        val flags: Int,
    ) {
        /**
         * Extrapolates from the anchor by the monotonic time elapsed since anchorMonoNs. For
         * example, with anchorUnixNs 1_000, anchorMonoNs 500 and elapsedRealtimeNanos now 800, the
         * result is 1_300.
         */
        val currentUnixNs: Long
            get() = anchorUnixNs + (SystemClock.elapsedRealtimeNanos() - anchorMonoNs)
        /**
         * A positive value means the logical clock is ahead of the system wall clock. The two
         * clocks are read at slightly different instants.
         */
        val offsetFromWallClockNs: Long
            get() = currentUnixNs - wallClockNowNs()
    }

    data class Config(
        val servers: List<String>,
        val requestTimeoutMs: Long,
        val syncIntervalMs: Long,
        val slewDurationMs: Long,
        val maxDriftPpm: Int,
        val maxRoundTripMs: Long,
        val outlierThresholdMs: Long,
        val stepThresholdMs: Long,
        val backgroundStepAfter: Int,
        val sampleRounds: Int,
    )

    /**
     * Ids start at 1 and come from an atomic counter, so concurrent callers get distinct ids
     * without taking the lock.
     */
    private val nextListenerId = AtomicLong(1L)
    /**
     * Insertion order is kept, so listeners are called in the order they were added.
     */
    private val listeners = linkedMapOf<Long, (Snapshot) -> Unit>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addSnapshotListener(listener: (Snapshot) -> Unit): Long {
        val listenerId = nextListenerId.getAndIncrement()
        synchronized(listeners) {
            listeners[listenerId] = listener
        }
        /**
         * Callers must keep this id to unregister the listener with removeSnapshotListener.
         */
        return listenerId
    }

    // Decodes the raw snapshot and notifies all listeners on the main thread.
    internal fun dispatchNativeSnapshotUpdate(raw: LongArray) {
        // Decoding runs on the calling thread, so an array of the wrong size throws there and
        // nothing is posted.
        val snapshot = decodeSnapshot(raw)
        mainHandler.post {
            // The listeners are copied under the lock and then called outside it, so a listener
            // may add or remove listeners during delivery. A listener removed after the copy still
            // receives this snapshot.
            val targets = synchronized(listeners) { listeners.values.toList() }
            for (listener in targets) {
                listener(snapshot)
            }
        }
    }

    /**
     * Returns null when the native side has no snapshot.
     */
    fun latestSnapshot(): Snapshot? = LogicalClockNative.nativeLatestSnapshot()?.let(::decodeSnapshot)

    fun removeSnapshotListener(listenerId: Long) {
        synchronized(listeners) {
            // An unknown id is ignored.
            listeners.remove(listenerId)
        }
    }

    fun sync(config: Config): Snapshot {
        // An invalid config throws IllegalArgumentException before the native side is reached.
        validateConfig(config)
        // The arguments are positional, so their order must match the native signature. A null
        // result becomes an IllegalStateException.
        return LogicalClockNative.nativeSync(
            config.servers.toTypedArray(),
            config.requestTimeoutMs,
            config.syncIntervalMs,
            config.slewDurationMs,
            config.maxDriftPpm,
            config.maxRoundTripMs,
            config.outlierThresholdMs,
            config.stepThresholdMs,
            config.backgroundStepAfter,
            config.sampleRounds,
        )?.let(::decodeSnapshot)
            ?: error("nativeSync returned null without throwing")
    }

    private fun decodeSnapshot(raw: LongArray): Snapshot {
        // The array layout is fixed at 12 slots, and the indices below give each slot's field.
        require(raw.size == 12) { "unexpected snapshot size: ${raw.size}" }
        // The Int fields are narrowed with toInt, which keeps only the low 32 bits.
        return Snapshot(
            version = raw[0],
            anchorUnixNs = raw[1],
            anchorMonoNs = raw[2],
            anchorWallClockOffsetNs = raw[3],
            slewPpb = raw[4],
            uncertaintyNs = raw[5],
            lastSyncMonoNs = raw[6],
            syncCount = raw[7].toInt(),
            selection = raw[8].toInt(),
            acceptedSamples = raw[9].toInt(),
            totalSamples = raw[10].toInt(),
            flags = raw[11].toInt(),
        )
    }

    private fun validateConfig(config: Config) {
        // Every numeric setting must be strictly positive, so zero is rejected.
        require(config.servers.isNotEmpty()) { "servers must not be empty" }
        require(config.requestTimeoutMs > 0L) { "requestTimeoutMs must be > 0" }
        require(config.syncIntervalMs > 0L) { "syncIntervalMs must be > 0" }
        require(config.slewDurationMs > 0L) { "slewDurationMs must be > 0" }
        require(config.maxDriftPpm > 0) { "maxDriftPpm must be > 0" }
        require(config.maxRoundTripMs > 0L) { "maxRoundTripMs must be > 0" }
        require(config.outlierThresholdMs > 0L) { "outlierThresholdMs must be > 0" }
        require(config.stepThresholdMs > 0L) { "stepThresholdMs must be > 0" }
        require(config.backgroundStepAfter > 0) { "backgroundStepAfter must be > 0" }
        require(config.sampleRounds > 0) { "sampleRounds must be > 0" }
    }

    private fun wallClockNowNs(): Long {
        val now = Instant.now()
        // For example, epochSecond 2 and nano 5 give 2_000_000_005.
        return (now.epochSecond * 1_000_000_000L) + now.nano.toLong()
    }
}
