/*
 * Sealed set of queued analytics calls, each stamped with the wall-clock milliseconds at which it
 * was enqueued; DefaultTEventTracker builds TrackT and hands it to PendingCallCache when analysis
 * is not initialized yet.
 */
package top.brimetor.cf_base_analysis

sealed class AnalysisEvent {
    abstract val enqueueAtMs: Long

    data class Event(
        val name: String,
        val args: Map<String, Any?>?,
        override val enqueueAtMs: Long
    ) : AnalysisEvent()

    data class Track(
        val userID: String,
        val name: String,
        val args: Map<String, Any?>?,
        override val enqueueAtMs: Long
    ) : AnalysisEvent()

    data class UserSet(
        val userID: String,
        val args: Map<String, Any?>,
        override val enqueueAtMs: Long
    ) : AnalysisEvent()

    data class TrackT(
        val event: String,
        val data: Map<String, Any?>,
        override val enqueueAtMs: Long
    ) : AnalysisEvent()
}
