package com.fenlavo.suki

import app.deviceinfo.DeviceSync
import backend.StandInBackend
import com.tencent.mmkv.MMKV
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.brimetor.cf_base_analysis.CFAnalysisHelper

@RunWith(RobolectricTestRunner::class)
class AnalysisTest {
    /**
     * Set inside the test after the app starts. arrived and answer both use these fields.
     */
    private lateinit var backend: StandInBackend
    private lateinit var data: File

    /** Waits until a report on [path] whose body has [text] arrives, and gives it. */
    private fun arrived(path: String, text: String, timeoutMs: Long = 15000): StandInBackend.Posted {
        // Polls the posted list every 50 ms until the deadline. lastOrNull picks the newest match,
        // so after a retry it returns the latest attempt.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            backend.posted.lastOrNull { it.path == path && text in it.body }?.let { return it }
            // Waits 50 ms on a Reply that nobody answers.
            StartedApp.Reply().await(50)
        }
        // The failure message lists every post, which shows what did arrive.
        throw AssertionError("no report on $path with $text: ${backend.posted}")
    }

    /**
     * Until <path>.json exists, a post to that path is refused with 404.
     */
    private fun answer(path: String) = File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText("{}")

    /**
     * The reporters start once per process, so the jobs run in one start: calls before init, the
     * three reporters and tech events, a failed batch sent again, a blank address keeping events and a
     * malformed one failing them.
     */
    @Test
    fun reportsReachTheServerAfterInit() {
        val app = StartedApp.start()
        app.call("cf_base_manifest", "initOK", mapOf("multi" to false))
        // The device id dev1 set here is checked later as deviceid in the query string and as
        // distinct_id.
        app.call("cf_base_deviceinfo", "syncDeviceInfo", mapOf("oldDeviceId" to "dev1"))
        data = Files.createTempDirectory("backend").toFile()
        backend = StandInBackend(data)
        val settings = MMKV.mmkvWithID("manifest", MMKV.SINGLE_PROCESS_MODE)
        // Every report address except the event one is set and answered. The event address stays
        // unset, so events queue until it is set.
        for ((key, path) in Console.REPORTS - "brimetor/report_url") {
            settings.encode(key, backend.url + path)
            answer(path)
        }
        // Each analysis method called here answers true.
        val call = { method: String, args: Any? -> assertEquals(true, app.call("cf_base_analysis", method, args)!!.value) }

        // An event sent before init must still reach the server later; the before_init check below
        // proves this.
        call("analysis:event", mapOf("ev" to "before_init", "arg" to mapOf("k" to "v")))
        call("analysis:init", emptyMap<String, Any>())
        // No address yet: the events wait.
        call("analysis:event", mapOf("ev" to "open_home", "arg" to mapOf("from" to "push")))
        // An event with an empty name. Further down, no body may hold an entry that starts with
        // "__<digits>__", so this event is never sent.
        call("analysis:event", mapOf("ev" to ""))
        // Gives the reporter 1.5 s to prove that nothing is posted while the event address is
        // blank.
        StartedApp.Reply().await(1500)
        assertTrue(backend.posted.none { it.path == "report/brimetor" })
        // The server refuses the first batch (404), then takes it again.
        settings.encode("brimetor/report_url", backend.url + "report/brimetor")
        // This first post gets a 404, since the path has no answer yet.
        arrived("report/brimetor", "open_home")
        answer("report/brimetor")
        // Waits for the resend; arrived then returns the newest post.
        StartedApp.Reply().await(4000)
        val event = arrived("report/brimetor", "open_home")
        // Each event is encoded as name__<number>__key::value, for example
        // open_home__<n>__from::push.
        assertTrue(event.body, Regex(""""before_init__\d+__k::v"""").containsMatchIn(event.body))
        assertTrue(event.body, Regex(""""open_home__\d+__from::push"""").containsMatchIn(event.body))
        // At least two posts carry open_home: the refused one and the resend.
        assertTrue(backend.posted.count { "open_home" in it.body } >= 2)
        assertTrue(backend.posted.none { Regex(""""__\d+__""").containsMatchIn(it.body) })
        // aes is NO while the "shushu/aes" setting is unset.
        assertEquals("NO", event.aes)
        assertTrue(event.query!!, "deviceid=dev1" in event.query!!)

        // __timestamp__ in arg becomes the record's timestamp: 1700000000000 reads back as the
        // same long.
        call("analysis:track", mapOf("user_id" to "u1", "ev" to "buy", "arg" to mapOf("__timestamp__" to 1700000000000L, "sku" to "x")))
        // A track with no __timestamp__. Further down it is checked never to be posted.
        call("analysis:track", mapOf("user_id" to "u1", "ev" to "no_time", "arg" to mapOf("sku" to "x")))
        val track = JSONObject(arrived("report/event", "buy").body).getJSONArray("datas").getJSONObject(0)
        assertEquals(CFAnalysisHelper.biz, track.getString("biz"))
        assertEquals("u1", track.getString("account_id"))
        assertEquals("dev1", track.getString("distinct_id"))
        assertEquals(1700000000000L, track.getLong("timestamp"))
        assertEquals("x", track.getJSONObject("event").getJSONObject("properties").getString("sku"))

        call("analysis:userSet", mapOf("user_id" to "u1", "arg" to mapOf("__timestamp__" to 1700000000000L, "vip" to true)))
        val user = JSONObject(arrived("report/user", "vip").body).getJSONArray("datas").getJSONObject(0)
        // The user record's id is 32 lowercase hex characters.
        assertTrue(Regex("[0-9a-f]{32}").matches(user.getString("id")))
        assertEquals(true, user.getJSONObject("properties").getBoolean("vip"))
        StartedApp.Reply().await(500)
        // After a successful send, the multi-process queue no longer holds the record. takeIf
        // gives null both when the key is absent and when the queue lacks vip.
        assertEquals(null, MMKV.mmkvWithID("__userSet_data_store", MMKV.MULTI_PROCESS_MODE).decodeString("data_list_queue_key")?.takeIf { "vip" in it })

        call("analysis:trackT", mapOf("ev" to "img_load", "arg" to mapOf("ms" to 120)))
        val first = JSONObject(arrived("report/tech", "img_load").body).getJSONArray("events").getJSONObject(0)
        assertEquals(120, first.getJSONObject("properties").getInt("ms"))
        // Tech events read the AES switch at each send.
        settings.encode("shushu/aes", true)
        call("analysis:trackT", mapOf("ev" to "img_load2", "arg" to mapOf("ms" to 121)))
        val second = arrived("report/tech", "img_load2")
        assertEquals("YES", second.aes)
        // seq_id goes up by exactly one between consecutive tech events.
        assertEquals(first.getLong("seq_id") + 1, JSONObject(second.body).getJSONArray("events").getJSONObject(0).getLong("seq_id"))
        assertTrue(backend.posted.none { "no_time" in it.body })

        // A malformed address fails the batch without a crash; the events go out once it is mended.
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions on background threads during the bad-address sends are collected
        // instead of ending the run. The previous handler is put back afterwards.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        settings.encode("brimetor/report_url", "not a url")
        settings.encode("brimetor/t_event_url", "not a url")
        call("analysis:event", mapOf("ev" to "bad_url", "arg" to mapOf("k" to "v")))
        call("analysis:trackT", mapOf("ev" to "bad_url_t", "arg" to mapOf("ms" to 1)))
        StartedApp.Reply().await(2500)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        // No thread crashed while the addresses were malformed.
        assertEquals(emptyList<Throwable>(), crashes)
        // With the addresses corrected, the events that failed are still sent, so they were kept.
        settings.encode("brimetor/report_url", backend.url + "report/brimetor")
        settings.encode("brimetor/t_event_url", backend.url + "report/tech")
        arrived("report/brimetor", "bad_url")
        arrived("report/tech", "bad_url_t")
    }

    @Test
    fun theDeviceIdAndTheOtherMethods() {
        val app = StartedApp.start()
        // distinctID_get answers DeviceSync.deviceId unchanged.
        assertEquals(DeviceSync.deviceId, app.call("cf_base_analysis", "analysis:distinctID_get")!!.value)
        assertEquals(true, app.call("cf_base_analysis", "analysis:userId_set", mapOf("user_id" to "u1"))!!.value)
        // analysis:exception has no handler and answers notImplemented.
        assertEquals("notImplemented", app.call("cf_base_analysis", "analysis:exception", emptyMap<String, Any>())!!.kind)
    }
}
