/*
 * Pairs a span name with its Span. Equality and hashing use both fields, so two handles match only
 * when the name and the span are both equal, which lets handles serve as map keys or set entries.
 */
package com.brimetor.cf_launch_perf

import io.opentelemetry.cf.android.Span

class PhaseSpanHandle(
    private val spanName: String,
    private val span: Span
) {
    fun getSpanName(): String = spanName

    fun getSpan(): Span = span

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhaseSpanHandle) return false
        if (spanName != other.spanName) return false
        if (span != other.span) return false
        return true
    }

    override fun hashCode(): Int {
        var result = spanName.hashCode()
        // Multiplying by 31 combines both field hashes, consistent with equals.
        result = 31 * result + span.hashCode()
        return result
    }

    override fun toString(): String {
        return "PhaseSpanHandle(spanName=$spanName, span=$span)"
    }
}
