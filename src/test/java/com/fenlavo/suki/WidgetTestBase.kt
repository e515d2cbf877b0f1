/*
 * Shared setup and helpers for the widget tests. Before each test the app starts, the manifest
 * settings are pointed at one backend that serves JSON files from a temp folder, a token is stored
 * and the launcher is installed. Tests then write or delete those files, trigger fetches and poll
 * the launcher's views with until, which pumps the main looper between reads.
 */
package com.fenlavo.suki

import android.app.AlarmManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.manifest.ManifestStore
import backend.StandInBackend
import com.tencent.mmkv.MMKV
import java.io.File
import java.nio.file.Files
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The widget tests' start: the app started, its settings loaded as Dart loads them and pointed at the stand-in
 * backend (one for the JVM, since ApiClient reads api/url and api/encrypt once: it answers AES-encrypted), the user
 * logged in, and the launcher knowing the app's widgets.
 */
abstract class WidgetTestBase {
    lateinit var app: StartedApp
    val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startLoggedIn() {
        app = StartedApp.start()
        ManifestStore.instance.init(context, false)
        MMKV.mmkvWithID("manifest", MMKV.SINGLE_PROCESS_MODE).apply { encode("api/url", backend.url); encode("api/encrypt", "aes") }
        store("cflogin.store", "token", "t0ken")
        Launcher.install()
    }

    fun store(id: String, key: String, value: Any) = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE).run {
        // Ints are stored as ints and everything else as its string, so store("auth.store",
        // "isMatch", 1) writes an int and the token "t0ken" writes a string.
        if (value is Int) encode(key, value) else encode(key, value.toString())
    }

    /** The backend answers GET [path] with [json]; [data] wraps data in a 200 answer. */
    fun serve(path: String, json: String) = File(folder, "$path.json").apply { parentFile.mkdirs() }.writeText(json)
    /**
     * Deletes the file serve wrote for [path]; returns false when there was none.
     */
    fun remove(path: String) = File(folder, "$path.json").delete()
    /**
     * data("""{"num":5}""") gives {"code":200,"msg":"","data":{"num":5}}.
     */
    fun data(json: String) = """{"code":200,"msg":"","data":$json}"""
    fun url(image: String) = "${backend.url}images/$image.png"

    /** The scheduled alarms whose intent has [action]. */
    fun alarms(action: String) = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.action == action }

    /** Runs the looper until [read] gives [expected] (at most [millis]); returns what it gave last. */
    fun <T> until(expected: T, millis: Long = 5000, read: () -> T): T {
        // The wall clock bounds the wait, and the looper is idled before every read, so at least
        // one read always happens.
        val end = System.currentTimeMillis() + millis
        while (true) {
            ShadowLooper.idleMainLooper()
            val value = read()
            // On timeout the last value is returned instead of failing, so the caller's
            // assertEquals shows what was actually seen.
            if (value == expected || System.currentTimeMillis() > end) return value
            Thread.sleep(10)
        }
    }

    /** Does [action] and lets the request it sends be answered and handled. */
    fun answered(action: () -> Unit) {
        // Compared by identity, so any new headers object counts as a new request, even one equal
        // to the last.
        val before = backend.lastHeaders
        action()
        // until never fails on its own, so this step moves on after 5 s even when no request came.
        until(true) { backend.lastHeaders !== before }
        // Once the request has arrived, 300 ms more of looper runs let its answer be parsed and
        // drawn.
        val end = System.currentTimeMillis() + 300
        while (System.currentTimeMillis() < end) ShadowLooper.idleMainLooper().also { Thread.sleep(10) }
    }

    /**
     * setPackage limits the broadcast to this app's own receivers.
     */
    fun refresh() = answered { context.sendBroadcast(android.content.Intent("brimetor.appwidget.refresh").setPackage(context.packageName)) }

    /** A widget's view [id] as the home screen shows it: its text, or its image (`@drawable` or `#aarrggbb`); null when hidden. */
    fun text(widget: Int, id: Int) = shown<TextView>(widget, id)?.text?.toString()
    fun look(widget: Int, id: Int) = shown<ImageView>(widget, id)?.let { Launcher.image(it)?.substringAfterLast(' ') }
    fun visible(widget: Int, id: Int) = shown<View>(widget, id) != null
    /**
     * A view counts as shown only when it and every ancestor up its parent chain are VISIBLE.
     */
    fun <V : View> shown(widget: Int, id: Int): V? = Launcher.view(widget)?.findViewById<V>(id)
        ?.takeIf { v -> generateSequence(v as View) { it.parent as? View }.all { it.visibility == View.VISIBLE } }

    /** Dart's createWidget; returns the widget the launcher added for it, if any. */
    fun create(type: String, small: Boolean, data: String): Int? {
        // Subtracting the ids held before the call leaves the widgets the call added; the result
        // is null when there was none or more than one.
        val before = Launcher.ids()
        Launcher.call(app, "app.suki/widget/create", "createWidget", """{"type":"$type","isSmall":$small,"data":$data}""")
        return (Launcher.ids() - before.toSet()).singleOrNull()
    }

    /**
     * The arguments of every createWidgetStatus call Dart received, in order.
     */
    fun statuses() = app.dart.callsTo("createWidgetStatus")

    fun record(id: Int, date: String, yearly: Boolean = false, lunar: Boolean = false, start: Boolean = false, title: String = "T$id", style: String = "1", color: String = "") =
        """{"id":$id,"title":"$title","date":"$date","isYearRepet":$yearly,"isContainStart":$start,"isLunar":$lunar,"style":"$style","backgroundImage":"${url("card")}","fontColor":"$color"}"""

    companion object {
        /**
         * Created once per JVM with the image files copied in; every test and the lazily created
         * backend share it.
         */
        val folder: File = Files.createTempDirectory("widgets").toFile()
            .also { File("src/test/console-data/images").copyRecursively(File(it, "images")) }
        val backend by lazy { StandInBackend(folder) }
    }
}
