/*
 * Robolectric tests of the telemetry channels, called through StartedApp.call with a channel and
 * method name, as Dart would call them. Each test first clears TelemetryInit's runtimeRef and
 * loads the manifest settings, so telemetry starts switched off. Writing a collector endpoint into
 * the "manifest" MMKV store switches it on for the calls that follow. The tests check the counters
 * flushAndUpload reports, that a child span keeps the incoming trace and is written as a JSON line
 * to the outbox folder, and that bad arguments come back as error replies.
 */
package app.telemetry

import app.manifest.ManifestStore
import backend.StandInBackend
import com.fenlavo.suki.StartedApp
import com.tencent.mmkv.MMKV
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TelemetryTest {
    /**
     * A W3C traceparent with version 00, a 32-hex trace id, a 16-hex parent span id and flags 01.
     * The child span must keep the trace id and flags, and record the parent id as parentSpanId.
     */
    private val parent = "00-4bf92f3577b34da6a3ce929d0e0e4736-00f067aa0ba902b7-01"
    /**
     * The attributes mix Int, Boolean, Double and String, so the stored record can show that each
     * keeps its JSON type.
     */
    private val child = mapOf("traceparent" to parent, "name" to "img.decode", "attributes" to mapOf("w" to 640, "ok" to true, "r" to 1.5, "s" to "x"))

    /** The app with its settings loaded (no collector endpoint) and no runtime left from an earlier test. */
    private fun start(): StartedApp {
        (TelemetryInit::class.java.getDeclaredField("runtimeRef").apply { isAccessible = true }.get(null) as AtomicReference<*>).set(null)
        return StartedApp.start().also { ManifestStore.instance.init(RuntimeEnvironment.getApplication(), false) }
    }

    /**
     * Writes the collector endpoint under the key the telemetry settings read. The default address
     * is used only by tests that never call flushAndUpload.
     */
    private fun setEndpoint(url: String = "http://127.0.0.1:9/v1/traces") = MMKV.mmkvWithID("manifest", MMKV.SINGLE_PROCESS_MODE).encode("opentelemetry/collectorEndpoint", url)

    @Test
    fun flushIsOffWithoutEndpointAndUploadsOnceTheCollectorAnswers() {
        val app = start()
        // With no endpoint, flushAndUpload answers with the enabled flag alone.
        assertEquals(mapOf("enabled" to false), app.call("opentelemetry_cf/bootstrap", "flushAndUpload", emptyMap<String, Any>())!!.value)
        val data = Files.createTempDirectory("backend").toFile()
        val backend = StandInBackend(data)
        setEndpoint("${backend.url}v1/traces")
        // This span starts after the endpoint is set, so it is persisted and counted below as the
        // one record.
        app.call("opentelemetry_cf/native_bridge", "startChildSpanFromTraceparent", child)
        // The backend has no answer for the path yet (404): the record stays pending.
        val counts = mapOf("enabled" to true, "persistedRecords" to 1L, "pendingRecords" to 1L, "uploadedRecords" to 0L,
            "uploadAttempts" to 1L, "uploadSuccesses" to 0L, "uploadFailures" to 1L)
        assertEquals(counts, app.call("opentelemetry_cf/bootstrap", "flushAndUpload", emptyMap<String, Any>())!!.value)
        File(data, "v1/traces.json").apply { parentFile!!.mkdirs() }.writeText("{}")
        // counts + map overrides only the listed keys. Attempts go from 1 to 2 and successes to 1,
        // while uploadFailures stays at 1.
        assertEquals(counts + mapOf("pendingRecords" to 0L, "uploadedRecords" to 1L, "uploadAttempts" to 2L, "uploadSuccesses" to 1L),
            app.call("opentelemetry_cf/bootstrap", "flushAndUpload", emptyMap<String, Any>())!!.value)
        // The posted body is the span record itself, so its name can be read back.
        assertEquals("img.decode", JSONObject(backend.posted.last().body).getString("name"))
    }

    @Test
    fun childSpanKeepsTheTraceAndItsAttributes() {
        val app = start()
        // With telemetry off, the call succeeds with a null value and writes nothing.
        assertNull(app.call("opentelemetry_cf/native_bridge", "startChildSpanFromTraceparent", child)!!.value)
        setEndpoint()
        val reply = app.call("opentelemetry_cf/native_bridge", "startChildSpanFromTraceparent", child)!!
        val traceparent = (reply.value as Map<*, *>)["traceparent"] as String
        // Only the span id part may change: the trace id and the sampled flag carry over from the
        // parent.
        assertTrue(traceparent, Regex("00-4bf92f3577b34da6a3ce929d0e0e4736-[0-9a-f]{16}-01").matches(traceparent))
        assertNotEquals(parent, traceparent)
        val outbox = File(RuntimeEnvironment.getApplication().filesDir, "cf_opentelemetry_outbox_native")
        // single() on both the files and the lines proves that exactly one record was written,
        // because the earlier call made while telemetry was off wrote none.
        val record = JSONObject(outbox.listFiles()!!.single().readLines().single())
        assertEquals("00f067aa0ba902b7", record.getString("parentSpanId"))
        assertEquals("img.decode", record.getString("name"))
        // The attributes keep their order and number types: 640 stays an integer and 1.5 a double.
        assertEquals("""{"w":640,"ok":true,"r":1.5,"s":"x"}""", record.getJSONObject("attributes").toString())
        // The resource's environment name comes from the settings loaded in start().
        assertEquals("prod", record.getJSONObject("resource").getString("deployment.environment.name"))
    }

    @Test
    fun missingOrMalformedTraceparentIsAnError() {
        val app = start().also { setEndpoint() }
        val missing = app.call("opentelemetry_cf/native_bridge", "startChildSpanFromTraceparent", emptyMap<String, Any>())!!
        // A missing traceparent is refused with invalid_args before any span work.
        assertEquals(listOf("error", "invalid_args", "traceparent is required"), listOf(missing.kind, missing.code, missing.message))
        val garbage = app.call("opentelemetry_cf/native_bridge", "startChildSpanFromTraceparent", mapOf("traceparent" to "garbage"))!!
        // A malformed value gets past the presence check but fails parsing. It comes back as
        // native_span_error, with a message prefixed by the step that failed.
        assertEquals("native_span_error", garbage.code)
        assertTrue(garbage.message!!, garbage.message!!.startsWith("nativeContextFromTraceparent failed: "))
        // getFunctionPointers has no handler and answers notImplemented.
        assertEquals("notImplemented", app.call("opentelemetry_cf/bootstrap", "getFunctionPointers")!!.kind)
    }
}
