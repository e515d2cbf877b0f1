/*
 * Builds a whole running app for each test, together with a Dart side that talks to its plugins.
 * start ends the previous test's app and resets the process-wide state a new process would not
 * carry. It then creates the content providers, runs the splash until it starts MainActivity, and
 * sets that activity up. call sends a method call as Dart would, and Reply.await pumps the main
 * looper until a handler answers. Dart records every call and event the plugins send back and
 * answers them from its map.
 */
package com.fenlavo.suki

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import androidx.lifecycle.ProcessLifecycleOwner
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock

/**
 * The app started as a phone starts it, for the tests and the console: Robolectric has created the
 * Application (SukiApp); the manifest's content providers are created, the launcher activity
 * (SplashActivity) opens and after its delay starts MainActivity, whose Flutter engine registers
 * the plugins. [dart] plays the Dart side. The host's MediaStore is a [MediaStoreProvider].
 */
class StartedApp private constructor(
    val controller: ActivityController<MainActivity>,
    val dart: Dart,
    /** The host's MediaStore. */
    val media: MediaStoreProvider,
) {
    val main: MainActivity get() = controller.get()
    val engine: FlutterEngine get() = main.flutterEngine
    val messenger: BinaryMessenger get() = engine.dartExecutor.binaryMessenger

    /** Calls [method] on [channel] as Dart does and waits for the reply; null when no handler is set there. */
    fun call(channel: String, method: String, args: Any? = null, timeoutMs: Long = 5000): Reply? {
        val reply = Reply()
        if (!messenger.callPlatform(channel, method, args, reply)) return null
        // A timeout still returns the Reply, with kind null, so the caller's !! passes and its
        // assertions on kind or value are what fail.
        return reply.await(timeoutMs)
    }

    /** One answer from a handler: success with [value], error, or notImplemented; [kind] is null while none came. */
    class Reply : MethodChannel.Result {
        /**
         * Each callback below writes this field last; because it is volatile, once await sees it
         * set, the fields written before it are visible too, even when the answer came from
         * another thread.
         */
        @Volatile var kind: String? = null
        var value: Any? = null
        var code: String? = null
        var message: String? = null
        var details: Any? = null

        override fun success(result: Any?) { value = result; kind = "success" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            code = errorCode; message = errorMessage; details = errorDetails; kind = "error"
        }
        override fun notImplemented() { kind = "notImplemented" }

        /** Runs the main looper until the answer comes or [timeoutMs] passes. */
        fun await(timeoutMs: Long): Reply {
            val end = System.currentTimeMillis() + timeoutMs
            while (kind == null && System.currentTimeMillis() < end) {
                // Each pass runs what is due on the main looper, and the 5 ms sleep gives
                // background threads time to post the answer.
                ShadowLooper.idleMainLooper()
                if (kind == null) Thread.sleep(5)
            }
            return this
        }
    }

    /** The Dart side: records what the plugins send it and answers from [answers] (channel/method), else notImplemented. */
    open class Dart : BinaryMessenger.DartSide {
        /**
         * Copy-on-write lists, so tests can iterate them while plugins append to them from any
         * thread.
         */
        val calls = java.util.concurrent.CopyOnWriteArrayList<Pair<String, MethodCall>>()
        val events = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Any?>>()
        /**
         * A test fills this before the calls it answers; the key joins channel and method with a
         * slash, so channel "app.suki/setting" and method "x" give "app.suki/setting/x".
         */
        val answers = mutableMapOf<String, Any?>()

        override fun onMethodCall(channel: String, call: MethodCall, result: MethodChannel.Result) {
            calls.add(channel to call)
            val key = "$channel/${call.method}"
            // A key mapped to null still answers success with null; only absent keys get
            // notImplemented.
            if (key in answers) result.success(answers[key]) else result.notImplemented()
        }

        override fun onEvent(channel: String, event: Any?) {
            events.add(channel to event)
        }

        /**
         * The arguments of every recorded call to [method], on any channel, in the order they
         * arrived.
         */
        fun callsTo(method: String) = calls.filter { it.second.method == method }.map { it.second.arguments }
    }

    companion object {
        /**
         * The previous test's app in this JVM, kept so that the next start can end it.
         */
        private var last: StartedApp? = null

        fun start(dart: Dart = Dart()): StartedApp {
            // The last test's app ends, as its process would: its engine detaches its plugins.
            last?.let { runCatching { it.controller.pause().stop().destroy() } }
            // Set before any activity is built, so the new engine's plugins send to this [dart].
            BinaryMessenger.setDartSide(dart)
            // A phone has been up a while when the app starts (the picker takes a call within 600 ms of boot for a double tap).
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
            // A new process: FileProvider's paths, cached per authority, belong to the last test's app.
            FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
            // ProcessLifecycleOwner counts the process's started and resumed activities from zero.
            val process = ProcessLifecycleOwner.get()
            // Zero started and resumed counts, with pause and stop marked as sent, are the initial
            // values of a process that has shown no activity yet.
            mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
                ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(process, value)
            }
            // Registered under the authority "media" before the manifest's providers, so content
            // URIs on that authority resolve to [media].
            val media = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
            createProviders()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
            // 100 ms of looper time lets the splash's delayed start run; nextStartedActivity is
            // then the intent it sent, which MainActivity gets unchanged.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            val intent = shadowOf(splash.get()).nextStartedActivity
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
            // The finished splash goes away once MainActivity shows.
            splash.pause().stop().destroy()
            return StartedApp(main, dart, media).also { last = it }
        }

        /** The manifest's content providers, which a phone creates before the first activity and Robolectric doesn't. */
        @Suppress("UNCHECKED_CAST")
        private fun createProviders() {
            val app = RuntimeEnvironment.getApplication()
            // GET_PROVIDERS fills providers from the manifest; the field is null when none are
            // declared, and the forEach is then skipped.
            val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            providers?.forEach {
                // create(it) passes the manifest's ProviderInfo, so each provider gets its
                // declared authority.
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        }
    }
}
