/*
 * Drives the upgrade download and install through the dalribex/channel method channel, and checks
 * the progress events the app sends back on dalribex/events. Each test starts the app and
 * subscribes to the event stream before any call. The download runs asynchronously, so the tests
 * poll the recorded events until the wanted state appears. The first test serves a file from
 * StandInBackend and follows it to the installer intent. The second uses a local HttpServer that
 * stalls halfway, so a cancel lands mid-download.
 */
package dalribex

import android.content.Intent
import android.provider.Settings
import backend.StandInBackend
import com.fenlavo.suki.StartedApp
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private lateinit var app: StartedApp
    /**
     * Events are maps: "s" is the state (1 while running, 2 when done with a file path in "f", -1
     * after a cancel), "c" is the byte count and "t" the total.
     */
    private val events get() = app.dart.events.filter { it.first == "dalribex/events" }.map { it.second as Map<*, *> }

    private fun call(method: String, args: Map<String, Any> = emptyMap()) = app.call("dalribex/channel", method, args)!!.value

    /**
     * The fixed version and appName are what make the saved file suki_2.0.0.apk.
     */
    private fun download(url: String) = call("upgrade:download", mapOf("url" to url, "version" to "2.0.0", "appName" to "suki"))

    /**
     * Polls for at most 10 s and returns silently on timeout, so the assertions that follow report
     * the failure.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // A fresh Reply is never answered, so its await only pauses for up to 20 ms between
        // checks.
        while (!done() && System.currentTimeMillis() < end) StartedApp.Reply().await(20)
    }

    private fun start() {
        app = StartedApp.start()
        // Subscribing before the first download is what lets the test see the opening c=0 event.
        app.messenger.listen("dalribex/events", null)
    }

    @Test
    fun downloadedApkInstallsOnceTheUserAllowsIt() {
        start()
        // A counting byte pattern rather than zeros, so a truncated or shifted copy fails the
        // array comparison.
        val apk = ByteArray(20000) { it.toByte() }
        val data = Files.createTempDirectory("backend").toFile().apply { File(this, "suki.apk").writeBytes(apk) }
        val backend = StandInBackend(data)
        assertEquals(true, download(backend.url + "suki.apk"))
        until { events.any { it["s"] == 2 } }
        assertEquals(mapOf("s" to 1, "c" to 0), events.first())
        // Next to last is the final progress event, with count and total both 20000, just before
        // the done event.
        assertEquals(mapOf("s" to 1, "c" to 20000, "t" to 20000), events[events.size - 2])
        val file = File(events.last()["f"] as String)
        assertEquals(File(app.main.externalCacheDir, "suki_2.0.0.apk"), file)
        assertArrayEquals(apk, file.readBytes())
        // The backend is stopped here, which shows install needs only the saved file and no
        // network.
        backend.stop()

        val started = { shadowOf(app.main.application).nextStartedActivity }
        // Without permission to install packages, install answers false and opens the per-app
        // unknown-sources settings instead.
        assertEquals(false, call("upgrade:install"))
        val settings = started()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.fenlavo.suki", settings.dataString)

        shadowOf(app.main.packageManager).setCanRequestPackageInstalls(true)
        assertEquals(true, call("upgrade:install"))
        val installer = started()
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        // The APK is handed out through the app's FileProvider under its apk path, not as a file
        // URI, hence the read grant checked next.
        assertEquals("content://com.fenlavo.suki.fileprovider/apk/suki_2.0.0.apk", installer.dataString)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @Test
    fun cancelStopsARunningDownloadAndAnEmptyUrlStartsNone() {
        start()
        // With no url argument the call answers false, and no events appear: the final list holds
        // only the later download's three.
        assertEquals(false, call("upgrade:download"))
        // A server that sends the first half of the file, then waits.
        val release = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 2000)
            exchange.responseBody.apply { write(ByteArray(1000)); flush() }
            // Holds the connection open, for up to 10 s, until the test releases it after
            // cancelling.
            release.await(10, TimeUnit.SECONDS)
            exchange.close()
        }
        server.start()
        assertEquals(true, download("http://127.0.0.1:${server.address.port}/suki.apk"))
        until { events.any { it["c"] == 1000 } }
        assertEquals(true, call("upgrade:cancel"))
        release.countDown()
        // Gives the cancelled download time to send any late event, which would break the exact
        // list below.
        StartedApp.Reply().await(500)
        assertEquals(listOf(mapOf("s" to 1, "c" to 0), mapOf("s" to 1, "c" to 1000, "t" to 2000), mapOf("s" to -1)), events)
        server.stop(0)
    }
}
