/*
 * Bounded FIFO buffer for analytics calls made before initialization. enqueue appends under a lock
 * until 2000 entries are held; after that, new calls are logged and discarded. drainPendingCalls
 * empties the buffer under the same lock, then dispatches outside it.
 */
package top.brimetor.cf_base_analysis

import androidx.collection.CircularArray
import logging.LogHub

object PendingCallCache {
    //最多缓存2000
    private const val MAX_PENDING_SIZE = 2000
    private val pendingCalls = CircularArray<AnalysisEvent>()
    private val lock = Any()

    fun enqueue(call: AnalysisEvent) {
        synchronized(lock) {
            // When the buffer is full, the incoming call is the one dropped and the older queued
            // calls are kept.
            if (pendingCalls.size() >= MAX_PENDING_SIZE) {
                LogHub.logger("AnalysisPendingCache").warn(
                    "cache overflow(%d), drop latest call=%s enqueueAt=%d",
                    MAX_PENDING_SIZE,
                    call::class.java.simpleName,
                    call.enqueueAtMs
                )
                return
            }
            pendingCalls.addLast(call)
        }
    }

    fun drainPendingCalls(dispatcher: (AnalysisEvent) -> Unit) {
        // Copying the calls out first lets the dispatcher run without holding lock, so enqueue on
        // other threads is not blocked while providers work.
        val drained = mutableListOf<AnalysisEvent>()
        synchronized(lock) {
            while (!pendingCalls.isEmpty()) {
                drained.add(pendingCalls.popFirst())
            }
        }

        if (drained.isNotEmpty()) {
            LogHub.logger("AnalysisPendingCache").info(
                "drain pending calls count=%d",
                drained.size
            )
        }

        drained.forEach { call -> dispatcher(call) }
    }
}
