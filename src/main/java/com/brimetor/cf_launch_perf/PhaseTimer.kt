/*
 * Measures time spent in named phases while a trace runs, counting only periods when no scope is
 * open. enterScope closes the open segment at the outermost level, and exitScope restarts it when
 * the last scope closes. accumulate adds the elapsed segment to the total and to the current
 * phase. switchPhase, the summarize methods and stopAt read or close the totals, returning a
 * duration plus a flag for whether it is positive.
 */
package com.brimetor.cf_launch_perf

class PhaseTimer {
    /**
     * Becomes true once any call reports a running trace. Only clearTracingFlag or endTracing
     * reset it.
     */
    private var tracing = false
    private var depth = 0
    /**
     * Null means no segment is open; time is counted only while this is set.
     */
    private var segmentStartMs: Long? = null
    private var totalMs = 0L
    private var currentPhase: String? = null
    private val phaseTotals = linkedMapOf<String, Long>()

    fun isTracing(): Boolean = tracing

    fun markTracing(isTraceRunning: Boolean) {
        if (isTraceRunning) tracing = true
    }

    fun isIdle(): Boolean = depth <= 0

    fun enterScope(isTraceRunning: Boolean, nowMs: Long) {
        markTracing(isTraceRunning)
        // Only the outermost enter closes the segment; nested enters just increase depth.
        if (depth <= 0) accumulate(nowMs)
        depth++
    }

    fun exitScope(isTraceRunning: Boolean, nowMs: Long) {
        // Clamping at zero keeps unbalanced exits from making depth negative.
        depth = (depth - 1).coerceAtLeast(0)
        if (depth <= 0) startSegment(isTraceRunning, nowMs)
    }

    fun startSegment(isTraceRunning: Boolean, nowMs: Long) {
        // Does nothing if no trace runs. An already open segment keeps its start, so repeated
        // calls don't reset it.
        if (!isTraceRunning || segmentStartMs != null) return
        segmentStartMs = nowMs
    }

    fun accumulate(nowMs: Long, keepBackgroundOpen: Boolean = false) {
        val startMs = segmentStartMs ?: return
        // A clock that moved backwards adds zero instead of a negative time.
        val delta = (nowMs - startMs).coerceAtLeast(0L)
        totalMs += delta
        currentPhase?.let { phase ->
            phaseTotals[phase] = (phaseTotals[phase] ?: 0L) + delta
        }
        // Example: a segment started at 100 and accumulate(250, true) add 150 and restart the
        // segment at 250. With false, the segment stays closed until startSegment.
        segmentStartMs = if (keepBackgroundOpen) nowMs else null
    }

    fun switchPhase(
        phase: String,
        nowMs: Long,
        durationKey: String,
        enteredKey: String
    ): Map<String, Any> {
        val oldPhase = currentPhase
        // Splits the open segment at the switch, so earlier time goes to the old phase and later
        // time to the new one.
        if (segmentStartMs != null) accumulate(nowMs, keepBackgroundOpen = true)
        currentPhase = phase
        phaseTotals.putIfAbsent(phase, 0L)
        // Returns the old phase's cumulative total, e.g. 150 ms gives {durationKey: 150,
        // enteredKey: true}. The first switch returns an empty map.
        return if (oldPhase != null) buildAttributes(phaseTotals[oldPhase] ?: 0L, durationKey, enteredKey) else emptyMap()
    }

    fun summarizeCurrentPhase(
        nowMs: Long,
        durationKey: String,
        enteredKey: String
    ): Map<String, Any> {
        // Closes the segment, so timing resumes only after startSegment.
        accumulate(nowMs, keepBackgroundOpen = false)
        val phase = currentPhase ?: return emptyMap()
        return buildAttributes(phaseTotals[phase] ?: 0L, durationKey, enteredKey)
    }

    fun summarizeTotal(
        nowMs: Long,
        durationKey: String,
        enteredKey: String
    ): Map<String, Any> {
        accumulate(nowMs, keepBackgroundOpen = false)
        return buildAttributes(totalMs, durationKey, enteredKey)
    }

    fun summarizeExcluding(
        excludedPhase: String,
        durationKey: String,
        enteredKey: String
    ): Map<String, Any> {
        // Sums the other phases without first accumulating the open segment, so its uncounted time
        // is left out.
        val filtered = phaseTotals.filterKeys { it != excludedPhase }
        return buildAttributes(filtered.values.sum(), durationKey, enteredKey)
    }

    fun stopAt(nowMs: Long) {
        accumulate(nowMs, keepBackgroundOpen = false)
        endTracing()
    }

    /**
     * Leaves depth and the tracing flag untouched.
     */
    fun clearState() {
        segmentStartMs = null
        totalMs = 0L
        currentPhase = null
        phaseTotals.clear()
    }

    fun clearTracingFlag() {
        tracing = false
    }

    fun endTracing() {
        tracing = false
        clearState()
    }

    private fun buildAttributes(
        durationMs: Long,
        durationKey: String,
        enteredKey: String
    ): Map<String, Any> {
        // enteredKey is true only for a positive duration; zero gives false.
        return mapOf(
            durationKey to durationMs,
            enteredKey to (durationMs > 0L)
        )
    }
}
