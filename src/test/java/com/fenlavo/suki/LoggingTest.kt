/*
 * Robolectric tests of the logging plugin. Lines sent over the cf_base_log channel and through the
 * app's own loggers end up in the files under the xlog2/log folder. Uploads and mail move those
 * files away, and an uncaught exception is written to the log before the earlier handler runs.
 * Each test starts the app with StartedApp, calls channel methods, and reads the log folder back
 * as one text. Upload tests need initOK answered and then log/url written to the manifest store,
 * which startWithServer does in that order.
 */
package com.fenlavo.suki

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.log.AppLogger as LogAppLogger
import app.main.AppLogger as MainAppLogger
import backend.StandInBackend
import com.tencent.mmkv.MMKV
import java.io.File
import java.nio.file.Files
import logging.LogHub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import timber.log.Timber
import top.brimetor.cf_base_log.CfBaseLogStartupInitializer
import top.brimetor.cf_base_log.CrashHandler
import top.brimetor.cf_base_log.LogWriter
import top.brimetor.cf_base_log.Logger2
import top.brimetor.cf_base_log.TimberBridgeInitializer
import top.brimetor.cf_base_log.runLogcatWithTimeout

@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Rebuilt from the current application on every use rather than kept once, so it always points
     * at the application of the running test.
     */
    private val logDir get() = File(context.getDir("xlog2", Context.MODE_PRIVATE), "log")
    /**
     * All log files joined by newlines; listFiles gives null when the folder is missing, and
     * orEmpty turns that into an empty text instead of an exception.
     */
    private fun logged() = logDir.listFiles().orEmpty().joinToString("\n") { it.readText() }

    /**
     * Starts the app and answers initOK before writing log/url. The url is the given one, or else
     * a StandInBackend over a new temp folder; that folder is returned, and the upload test finds
     * the uploaded file under it.
     */
    private fun startWithServer(url: String? = null): Pair<StartedApp, File> {
        val app = StartedApp.start()
        app.call("cf_base_manifest", "initOK", mapOf("multi" to false))
        val data = Files.createTempDirectory("backend").toFile()
        MMKV.mmkvWithID("manifest", MMKV.SINGLE_PROCESS_MODE).encode("log/url", url ?: StandInBackend(data).url)
        return app to data
    }

    @Test
    fun startUpPlantsOneLogWriterAndEveryLoggerReachesTheFile() {
        val app = StartedApp.start()
        TimberBridgeInitializer().create(context)
        CfBaseLogStartupInitializer().create(context)
        // Running both initializers must still leave exactly one LogWriter in Timber's forest, so
        // each line is written to the file once.
        assertEquals(1, Timber.forest().count { it is LogWriter })
        assertEquals(true, app.call("cf_base_log", "log", mapOf("msg" to "hello", "level" to 900, "tag" to "demo"))!!.value)
        app.call("cf_base_log", "log", mapOf("msg" to "bad", "level" to 1000, "tag" to "demo"))
        app.call("cf_base_log", "log", "plain line")
        app.call("cf_base_log", "log", mapOf("msg" to "   ", "tag" to "blank"))
        LogAppLogger.log("a", "from app.log")
        MainAppLogger.log("b", "from app.main")
        LogHub.tag("c").log("from LogHub")
        val text = logged()
        // The app.log and app.main loggers write tag:message with no level letter, unlike the
        // channel and LogHub lines.
        for (line in listOf("W/demo: hello", "E/demo: bad", "I/cflog: plain line", "a:from app.log", "b:from app.main", "I/c: from LogHub")) {
            assertTrue(line, line in text)
        }
        assertFalse("blank" in text)
    }

    @Test
    fun uploadSendsTheRenamedLogsAndRemovesThem() {
        val (app, data) = startWithServer()
        logDir.listFiles()?.forEach { it.delete() } // the start's own lines (plugins log as they attach)
        // With the folder emptied there is nothing to send, so the upload answers false within the
        // 10 s wait.
        assertEquals(false, app.call("cf_base_log", "upload", mapOf("biz" to "suki", "deviceId" to "d1"), 10000)!!.value)
        // Called from Java with nothing to upload, the upload answers its callback too.
        val direct = StartedApp.Reply()
        Logger2.getInstance().log.uploadFromJava(false, "suki", "d1", null) { direct.success(it) }
        assertEquals(false, direct.await(10000).value)
        app.call("cf_base_log", "log", mapOf("msg" to "hello"))
        // Once a line exists the upload answers true. The backend then holds one file under
        // clog/<biz>/<deviceId>, named from the package and ending in .xlog, and the local lines
        // are gone.
        assertEquals(true, app.call("cf_base_log", "upload", mapOf("biz" to "suki", "deviceId" to "d1"), 10000)!!.value)
        val uploaded = File(data, "clog/suki/d1").listFiles()!!.single()
        assertTrue(uploaded.name.startsWith("com.fenlavo.suki-") && uploaded.name.endsWith(".xlog"))
        assertTrue("hello" in uploaded.readText())
        // Both toasts are shown here; the fromMQ uploads in the next test show none at all.
        assertTrue(ShadowToast.showedToast("正在上传日志...") && ShadowToast.showedToast("日志上传成功"))
        assertTrue(logDir.listFiles()!!.none { "hello" in it.readText() })
        // A missing deviceId answers with an error instead of false.
        assertEquals("error", app.call("cf_base_log", "upload", mapOf("biz" to "suki"))!!.kind)
    }

    @Test
    fun uploadAnswersFalseWhileLockedOrWhenTheServerIsUnreachable() {
        // The url is one the test expects to be unreachable.
        val (app, _) = startWithServer("http://127.0.0.1:9")
        app.call("cf_base_log", "log", mapOf("msg" to "kept"))
        // A .uploading file in the log folder acts as a lock: while it exists the upload answers
        // false.
        val lock = File(logDir, ".uploading").apply { createNewFile() }
        assertEquals(false, app.call("cf_base_log", "upload", mapOf("biz" to "suki", "deviceId" to "d1", "fromMQ" to true), 10000)!!.value)
        lock.delete()
        // With the lock gone, the upload fails on the unreachable server and still answers false,
        // given up to 20 s. The logged line stays in the folder.
        assertEquals(false, app.call("cf_base_log", "upload", mapOf("biz" to "suki", "deviceId" to "d1", "fromMQ" to true), 20000)!!.value)
        assertTrue("kept" in logged())
        assertEquals(0, ShadowToast.shownToastCount())
        assertNull(runLogcatWithTimeout(File(logDir, "logcat.txt").path, 3000))
    }

    @Test
    fun sendToRecipientsMailsTheZippedLogs() {
        val app = StartedApp.start()
        logDir.listFiles()?.forEach { it.delete() } // the start's own lines
        val args = mapOf("to" to listOf("logs@example.com"), "biz" to "suki", "deviceId" to "d1")
        // With nothing logged, sendToRecipients still answers true, but the started activity
        // carries no attachment.
        assertEquals(true, app.call("cf_base_log", "sendToRecipients", args)!!.value)
        assertNull(shadowOf(context).nextStartedActivity.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        app.call("cf_base_log", "log", mapOf("msg" to "hello"))
        assertEquals(true, app.call("cf_base_log", "sendToRecipients", args)!!.value)
        val mail = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("message/rfc822", mail.type)
        assertEquals(listOf("logs@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The two spaces between Android and biz are part of the expected subject.
        assertEquals("logs for Android  biz:suki DID:d1", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val zip = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The zip is shared through the app's fileprovider authority under a logs path, and
        // sending also clears the sent lines from the folder.
        assertEquals("content://com.fenlavo.suki.fileprovider/logs/logs.zip", zip.toString())
        assertTrue(logDir.listFiles()!!.none { "hello" in it.readText() })
    }

    @Test
    fun anUncaughtExceptionIsLoggedAndThePreviousHandlerStillRuns() {
        StartedApp.start()
        val seen = mutableListOf<Throwable>()
        // A handler set before install plays the earlier handler, which install has to keep
        // calling.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen.add(e) }
        CrashHandler.install(Logger2.getInstance())
        // join waits for the thread to die, so its crash has been logged and passed on before the
        // checks run.
        Thread({ throw IllegalStateException("boom") }, "worker-1").apply { start(); join() }
        assertTrue("E/JavaException: unhandled exception in Thread worker-1:" in logged())
        assertEquals("boom", seen.single().message)
    }
}
