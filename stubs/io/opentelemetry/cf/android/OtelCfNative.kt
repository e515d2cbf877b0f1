// Stand-in for the OpenTelemetry runtime's native library, which can't load on the JVM. Plain code keeps its objects
// behind non-zero handles; a runtime writes each ended span as one JSON line (a record) into its outbox folder. An
// upload pass with pending records counts one attempt and POSTs them as JSON lines to the runtime's endpoint, at most
// maxBatchSpans a request: a 2xx answer makes a batch uploaded, and the pass counts a success once all are; no answer
// or another code counts a failure and leaves the rest pending. A failed call returns 0, null or a non-zero status
// and leaves its error for nativeLastErrorCode/nativeLastErrorMessage.
package io.opentelemetry.cf.android

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

object OtelCfNative {
    private class Runtime(val outbox: File, val endpoint: String, val resource: Map<String, String>, val maxBatchSpans: Long) {
        var clockOffsetNanos = 0L
        val endTimes = mutableListOf<Long>()
        var acked = 0L
        val counts = LongArray(5) // upload attempts, successes, failures, uploaded records, uploaded batches
        val pending get() = endTimes.size - acked
    }

    private class SpanData(val runtime: Long, val name: String, val kind: Int, val traceId: String, val spanId: String, val parentSpanId: String?, val start: Long) {
        val attributes = JSONObject()
        var ok = false
        var ended = false
    }

    private class Ctx(val traceId: String, val spanId: String, val flags: String)

    private val nextHandle = AtomicLong(1)
    private val runtimes = ConcurrentHashMap<Long, Runtime>()
    private val tracers = ConcurrentHashMap<Long, Pair<Long, String>>()
    private val contexts = ConcurrentHashMap<Long, Ctx>()
    private val baggages = ConcurrentHashMap<Long, Map<String, String>>()
    private val spans = ConcurrentHashMap<Long, SpanData>()
    private val lastError = ThreadLocal<Pair<Int, String>>()
    private val random = SecureRandom()
    private val TRACEPARENT = Regex("00-([0-9a-f]{32})-([0-9a-f]{16})-([0-9a-f]{2})")

    fun nativeLastErrorCode(): Int = lastError.get()?.first ?: 0

    fun nativeLastErrorMessage(): String? = lastError.get()?.second

    private fun fail(code: Int, message: String): Long {
        lastError.set(code to message)
        return 0L
    }

    private fun failed(code: Int, message: String): Int = fail(code, message).toInt() + 1

    private fun <T> find(map: Map<Long, T>, handle: Long, what: String): T? =
        map[handle].also { if (it == null) fail(2, "unknown $what handle $handle") }

    private fun <T> keep(map: MutableMap<Long, T>, value: T): Long = nextHandle.getAndIncrement().also { map[it] = value }

    private fun hex(bytes: Int): String {
        while (true) {
            val id = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }
            if (id.any { it != '0' }) return id
        }
    }

    fun nativeRuntimeNewConfigured(
        outboxDirectoryPath: String, endpoint: String, resourceKeys: Array<String>, resourceValues: Array<String>,
        syncMode: Int, segmentSizeBytes: Long, maxDiskBytes: Long, maxSegmentCount: Long, maxBatchSpans: Long,
        maxBatchBytes: Long, maxRetries: Long, initialBackoffMillis: Long, maxBackoffMillis: Long,
    ): Long {
        if (outboxDirectoryPath.isBlank()) return fail(1, "outbox directory is blank")
        if (endpoint.isBlank()) return fail(1, "endpoint is blank")
        val outbox = File(outboxDirectoryPath)
        if (!outbox.isDirectory && !outbox.mkdirs()) return fail(3, "cannot create outbox $outbox")
        return keep(runtimes, Runtime(outbox, endpoint, resourceKeys.zip(resourceValues).toMap(), maxBatchSpans))
    }

    fun nativeRuntimeGetTracer(runtime: Long, scope: String): Long =
        find(runtimes, runtime, "runtime")?.let { keep(tracers, runtime to scope) } ?: 0L

    fun nativeRuntimeForceSync(runtime: Long): Int = if (find(runtimes, runtime, "runtime") != null) 0 else 1

    fun nativeRuntimeSetClockOffsetNanos(runtime: Long, offsetNanos: Long): Int {
        val rt = find(runtimes, runtime, "runtime") ?: return 1
        rt.clockOffsetNanos = offsetNanos
        return 0
    }

    fun nativeRuntimeUploadOnce(runtime: Long): Int {
        val rt = find(runtimes, runtime, "runtime") ?: return 1
        synchronized(rt) {
            if (rt.pending == 0L) return 0
            rt.counts[0]++
            val records = File(rt.outbox, "outbox.jsonl").readLines().takeLast(rt.pending.toInt())
            for (batch in records.chunked(rt.maxBatchSpans.coerceAtLeast(1).toInt())) {
                if (!post(rt.endpoint, batch)) {
                    rt.counts[2]++
                    return 0
                }
                rt.acked += batch.size
                rt.counts[3] += batch.size.toLong()
                rt.counts[4]++
            }
            rt.counts[1]++
            return 0
        }
    }

    /** POSTs the records as JSON lines; true on a 2xx answer. */
    private fun post(endpoint: String, records: List<String>): Boolean = try {
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-ndjson")
        connection.outputStream.use { it.write(records.joinToString("\n", postfix = "\n").toByteArray()) }
        (connection.responseCode in 200..299).also { connection.disconnect() }
    } catch (e: IOException) {
        false
    }

    fun nativeRuntimeGetDiagnostics(runtime: Long): LongArray? {
        val rt = find(runtimes, runtime, "runtime") ?: return null
        synchronized(rt) {
            val files = rt.outbox.listFiles().orEmpty()
            val oldest = if (rt.pending > 0) rt.acked + 1 else 0L
            val age = if (oldest > 0) now(rt) - rt.endTimes[rt.acked.toInt()] else 0L
            return longArrayOf(
                files.sumOf { it.length() }, files.size.toLong(), rt.pending, rt.endTimes.size.toLong(), rt.acked,
                oldest, age, 0, 0, 0, 0, rt.counts[0], rt.counts[1], rt.counts[2], rt.counts[3], rt.counts[4], 0,
            )
        }
    }

    fun nativeRuntimeFree(runtime: Long) {
        runtimes.remove(runtime)
    }

    fun nativeTracerFree(tracer: Long) {
        tracers.remove(tracer)
    }

    fun nativeBaggageFromHeader(header: String): Long {
        val pairs = header.split(',').map { it.split('=', limit = 2).map(String::trim) }
        if (pairs.any { it.size != 2 || it[0].isEmpty() }) return fail(1, "invalid baggage header: $header")
        return keep(baggages, pairs.associate { it[0] to it[1] })
    }

    fun nativeBaggageFree(baggage: Long) {
        baggages.remove(baggage)
    }

    fun nativeContextFromTraceparent(traceparent: String, baggage: Long): Long {
        val m = TRACEPARENT.matchEntire(traceparent)
        if (m == null || m.groupValues[1].all { it == '0' } || m.groupValues[2].all { it == '0' }) {
            return fail(1, "invalid traceparent: $traceparent")
        }
        if (baggage != 0L && find(baggages, baggage, "baggage") == null) return 0L
        return keep(contexts, Ctx(m.groupValues[1], m.groupValues[2], m.groupValues[3]))
    }

    fun nativeContextFree(context: Long) {
        contexts.remove(context)
    }

    fun nativeTracerStartSpan(tracerHandle: Long, parentContextHandle: Long, name: String, kind: Int): Long {
        val runtime = find(tracers, tracerHandle, "tracer")?.first ?: return 0L
        val rt = find(runtimes, runtime, "runtime") ?: return 0L
        val parent = if (parentContextHandle == 0L) null else find(contexts, parentContextHandle, "context") ?: return 0L
        return keep(spans, SpanData(runtime, name, kind, parent?.traceId ?: hex(16), hex(8), parent?.spanId, now(rt)))
    }

    private fun setAttribute(span: Long, key: String, value: Any): Int {
        val s = find(spans, span, "span") ?: return 1
        s.attributes.put(key, value)
        return 0
    }

    fun nativeSpanSetAttributeString(span: Long, key: String, value: String): Int = setAttribute(span, key, value)

    fun nativeSpanSetAttributeBool(span: Long, key: String, value: Boolean): Int = setAttribute(span, key, value)

    fun nativeSpanSetAttributeI64(span: Long, key: String, value: Long): Int = setAttribute(span, key, value)

    fun nativeSpanSetAttributeF64(span: Long, key: String, value: Double): Int = setAttribute(span, key, value)

    fun nativeSpanSetStatusOk(span: Long): Int {
        val s = find(spans, span, "span") ?: return 1
        s.ok = true
        return 0
    }

    fun nativeSpanGetContext(span: Long): Long =
        find(spans, span, "span")?.let { keep(contexts, Ctx(it.traceId, it.spanId, "01")) } ?: 0L

    fun nativeSpanGetTraceparent(span: Long): String? = find(spans, span, "span")?.let { "00-${it.traceId}-${it.spanId}-01" }

    /** Writes the span as one record (a JSON line) into its runtime's outbox. */
    fun nativeSpanEnd(span: Long): Int {
        val s = find(spans, span, "span") ?: return 1
        if (s.ended) return failed(1, "span already ended")
        val rt = find(runtimes, s.runtime, "runtime") ?: return 1
        synchronized(rt) {
            val end = now(rt)
            val record = JSONObject().put("name", s.name).put("kind", s.kind).put("traceId", s.traceId)
                .put("spanId", s.spanId).put("parentSpanId", s.parentSpanId).put("startUnixNanos", s.start)
                .put("endUnixNanos", end).put("statusOk", s.ok).put("attributes", s.attributes)
                .put("resource", JSONObject(rt.resource))
            try {
                File(rt.outbox, "outbox.jsonl").appendText("$record\n")
            } catch (e: IOException) {
                return failed(3, "cannot write outbox: ${e.message}")
            }
            rt.endTimes.add(end)
            s.ended = true
            return 0
        }
    }

    fun nativeSpanFree(span: Long) {
        spans.remove(span)
    }

    private fun now(rt: Runtime): Long = System.currentTimeMillis() * 1_000_000 + rt.clockOffsetNanos
}
