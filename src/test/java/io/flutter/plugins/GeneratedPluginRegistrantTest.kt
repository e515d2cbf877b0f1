/*
 * Checks that starting the app registers exactly the plugins listed in
 * GeneratedPluginRegistrant.java, in source order. It also checks that a plugin whose construction
 * throws is logged under the registrant's tag and left out while the rest still register. The
 * expected list is parsed from the Java source, so the test follows edits to that file.
 */
package io.flutter.plugins

import audiosession.AudioSessionPlugin
import com.fenlavo.suki.StartedApp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GeneratedPluginRegistrantTest {
    /** The classes the registrant adds, in its order. */
    private val rows = Regex("""^\s*flutterEngine\.getPlugins\(\)\.add\(new ([\w.]+)\(\)\);""", RegexOption.MULTILINE)
        .findAll(File("src/main/java/io/flutter/plugins/GeneratedPluginRegistrant.java").readText())
        .map { it.groupValues[1] }.toList()

    @Test
    fun theStartRegistersEveryRowInOrder() {
        val app = StartedApp.start()
        assertEquals(88, rows.size)
        // Comparing class names as lists checks order as well as membership.
        assertEquals(rows, app.engine.plugins.all().map { it.javaClass.name })
        assertTrue(ShadowLog.getLogsForTag("GeneratedPluginRegistrant").isEmpty())
        for (absent in listOf("analytics.AnalysisPlugin", "app.deviceinfo.DeviceInfoPlugin")) assertTrue(absent !in rows)
    }

    @Test
    fun aFailingRowIsLoggedAndSkipped() {
        // The flag is static, so it is reset in finally to keep it from leaking into later tests.
        AudioSessionPlugin.failOnCreate = true
        try {
            val app = StartedApp.start()
            val logs = ShadowLog.getLogsForTag("GeneratedPluginRegistrant")
            assertEquals(listOf("Error registering plugin audio_session, com.ryanheise.audio_session.AudioSessionPlugin"), logs.map { it.msg })
            // drop(1) works because the audio_session plugin is the first row of the registrant.
            assertEquals(rows.drop(1), app.engine.plugins.all().map { it.javaClass.name })
        } finally {
            AudioSessionPlugin.failOnCreate = false
        }
    }
}
