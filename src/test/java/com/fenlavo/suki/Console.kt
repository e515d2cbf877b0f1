package com.fenlavo.suki

import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import app.manifest.ManifestStore
import backend.StandInBackend
import com.tencent.mmkv.MMKV
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start console (README): boots the app under Robolectric as a phone starts it, loads the
 * settings as the Dart side does and points the server addresses at the stand-in backend, then
 * plays the Dart side and the launcher. It reads lines from standard input and prints what comes
 * back; every call a plugin makes to Dart, and every activity the app starts, is printed as it
 * happens. Its name keeps surefire from running it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Console {
    /**
     * Set in run(); command and the printing helpers use it afterwards.
     */
    private lateinit var app: StartedApp
    private lateinit var backend: StandInBackend
    private val context: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The same AppWidgetManager that Launcher works on.
     */
    private val widgets get() = Launcher.manager

    @Test
    fun run() {
        // The host reports this machine's memory.
        val os = java.lang.management.ManagementFactory.getOperatingSystemMXBean() as com.sun.management.OperatingSystemMXBean
        // Robolectric's ActivityManager reports the memory figure given here, taken from the host
        // machine.
        shadowOf(context.getSystemService(android.app.ActivityManager::class.java))
            .setMemoryInfo(android.app.ActivityManager.MemoryInfo().apply { totalMem = os.totalMemorySize })
        // Settings go before StartedApp.start, and Launcher.install after it, because install
        // needs the started app's context and manifest.
        settings()
        app = StartedApp.start(PrintingDart())
        println("started: ${app.main.javaClass.simpleName}, ${app.engine.plugins.all().size} plugins")
        Launcher.install()
        printStartedActivities()
        // readLine returns null at end of input, which ends the sequence. A failing command is
        // printed and the loop goes on.
        generateSequence(::readLine).forEach { line ->
            runCatching { command(line.trim().replace("{backend}", backend.url)) }.onFailure { println("failed: $it") }
            idle()
            printStartedActivities()
        }
    }

    /**
     * Loads manifest.json as Dart's cf_base_manifest initOK does (here before the plugins start, so that the ones that
     * read a setting once see it), and points every server address at the stand-in.
     */
    private fun settings() {
        ManifestStore.instance.init(context, false)
        val data = Files.createTempDirectory("backend").toFile()
        // The folder named by the console.data property, defaulting to src/test/console-data, is
        // copied over the temporary folder if it exists.
        File(System.getProperty("console.data", "src/test/console-data")).takeIf { it.isDirectory }?.copyRecursively(data, true)
        backend = StandInBackend(data)
        // The sample data names the stand-in's own files as {backend}<path>.
        data.walk().filter { it.extension == "json" }.forEach { it.writeText(it.readText().replace("{backend}", backend.url)) }
        val store = MMKV.mmkvWithID("manifest", MMKV.SINGLE_PROCESS_MODE)
        for (key in listOf("api/url", "log/url", "push/url")) store.encode(key, backend.url)
        for ((key, path) in REPORTS) store.encode(key, backend.url + path)
        println("backend: ${backend.url} serving $data")
    }

    private fun command(line: String) {
        // limit = 4 keeps the rest of the line in the fourth word. So in "call ch m {"a": 1}",
        // words[3] is the whole JSON text, spaces included.
        val words = line.split(Regex("\\s+"), limit = 4)
        when (words[0]) {
            "" -> {}
            "call" -> {
                // Widgets bound during the call, such as an accepted pin, are printed as soon as
                // they appear.
                val before = Launcher.ids()
                val reply = Launcher.call(app, words[1], words[2], words.getOrNull(3)?.let { parse(it) })
                (Launcher.ids() - before.toSet()).forEach { printWidget(it) }
                // Waits up to 5 s. A null reply means Launcher.call found no handler. A reply with
                // no kind yet is queued in pending and printed when it comes.
                reply?.await(5000)
                if (reply == null) println("no handler answered on ${words[1]}")
                else if (reply.kind == null) pending.add("${words[1]} ${words[2]}" to reply).also { println("(no reply yet)") }
                else println(show(reply))
            }
            "broadcast" -> {
                // The extras are parsed from everything after the action, so the JSON may contain
                // spaces. words[2] only tells whether anything follows.
                val extras = (words.getOrNull(2)?.let { parse(line.substringAfter(words[1]).trim()) } as? Map<*, *>).orEmpty()
                context.sendBroadcast(Intent(words[1]).setPackage(context.packageName).putExtras(bundle(extras)))
            }
            "listen" -> if (!app.messenger.listen(words[1], words.getOrNull(2)?.let { parse(it) })) println("no stream handler on ${words[1]}")
            "mmkv" -> {
                // The value is the fourth word, or "" if there is none. For example, "mmkv s k 5"
                // stores Int 5, while "mmkv s k five" stores the string.
                val store = MMKV.mmkvWithID(words[1], MMKV.MULTI_PROCESS_MODE)
                val value = line.split(Regex("\\s+"), limit = 4).getOrElse(3) { "" }
                value.toIntOrNull()?.let { store.encode(words[2], it) } ?: store.encode(words[2], value)
            }
            "widget" -> printWidget(Launcher.add(words[1]).also { idle() })
            "widgets" -> Launcher.ids().forEach { printWidget(it) }
            "alarm" -> Launcher.fireAlarms(words[1]).ifEmpty { listOf(null) }.forEach {
                println(if (it == null) "no alarm with action ${words[1]}" else "alarm -> ${it.component?.shortClassName} ${toJson(it.extras?.let { e -> e.keySet().associateWith { k -> e.get(k) } })}")
            }
            "launcher" -> shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(words[1] == "accept")
            "result" -> {
                // Answers the latest activity started for a result with the code in words[2]. One
                // uri goes into data; several go into clipData, with the first as its initial
                // item.
                val started = shadowOf(app.main).nextStartedActivityForResult
                val uris = ((words.getOrNull(3)?.let { parse(it) } as? Map<*, *>)?.get("uris") as? List<*>).orEmpty()
                val data = Intent().apply {
                    if (uris.size == 1) this.data = Uri.parse(uris[0].toString())
                    if (uris.size > 1) clipData = ClipData.newRawUri("", Uri.parse(uris[0].toString())).also { clip ->
                        uris.drop(1).forEach { clip.addItem(ClipData.Item(Uri.parse(it.toString()))) }
                    }
                }
                shadowOf(app.main).receiveResult(started.intent, words[2].toInt(), data)
            }
            "grant" -> shadowOf(context).grantPermissions(words[1])
            "screenshot" -> app.media.addImage(File(words[1]))
            "home" -> {
                // Pausing and stopping the activity, then running 700 ms of delayed main-looper
                // work, acts as pressing home.
                app.controller.pause().stop()
                ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
            }
            "open" -> app.controller.restart().resume()
            else -> println("unknown command: ${words[0]}")
        }
    }

    private fun printWidget(id: Int) {
        // return println(...) prints the message and leaves, since println returns Unit.
        val view = Launcher.view(id) ?: return println("widget $id: nothing drawn")
        // The option id prints -1 when the widget's options have none.
        println("widget $id ${widgets.getAppWidgetInfo(id)?.provider?.shortClassName} ${Launcher.layout(id)} option id=${widgets.getAppWidgetOptions(id).getInt("id", -1)}")
        printViews(view, "  ")
    }

    /** The texts and images a widget's views show: visible ones only, by id name. */
    private fun printViews(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Views with a resource id show its entry name. An id that is not a resource falls back to
        // the number, and no id gives no prefix.
        val name = if (view.id > 0) runCatching { context.resources.getResourceEntryName(view.id) + ": " }.getOrDefault("${view.id}: ") else ""
        when (view) {
            is TextView -> println("$indent$name\"${view.text}\"")
            is ImageView -> (Launcher.image(view) ?: view.background?.let { "shown" })?.let { println("$indent$name$it") }
            is ViewAnimator -> println("$indent$name${view.childCount} frames").also { view.currentView?.let { printViews(it, indent) } }
            is ViewGroup -> (0 until view.childCount).forEach { printViews(view.getChildAt(it), indent) }
        }
    }

    /**
     * The toast count already printed. ShadowToast's count only grows, so a larger count means new
     * toasts.
     */
    private var toasts = 0

    /** Calls whose reply hasn't come yet; it is printed when it comes. */
    private val pending = mutableListOf<Pair<String, StartedApp.Reply>>()

    private fun show(reply: StartedApp.Reply) = when (reply.kind) {
        "success" -> "-> ${toJson(reply.value)}"
        "error" -> "error ${reply.code} ${reply.message} ${toJson(reply.details)}"
        else -> reply.kind
    }

    /** Prints the replies that came, and each activity the app has started and toast it has shown, since the last look. */
    private fun printStartedActivities() {
        // filter makes a copy first, so removing from pending does not change the list being
        // looped over.
        pending.filter { it.second.kind != null }.forEach {
            pending.remove(it)
            println("${it.first} ${show(it.second)}")
        }
        val shown = org.robolectric.shadows.ShadowToast.shownToastCount()
        // Only the latest toast's text is printed, even if several appeared since the last look.
        if (shown > toasts) println("toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
        toasts = shown
        // Drains the application's and the main activity's queues of started activities. The
        // sequence stops when both return null.
        generateSequence { shadowOf(context).nextStartedActivity ?: shadowOf(app.main).nextStartedActivity }
            .forEach { println("started activity: $it") }
    }

    /** Runs the main looper past short delays and lets background work land. */
    private fun idle() {
        // Twenty rounds of idling and sleeping let background threads post back to the main
        // looper. The final idle then runs tasks delayed by up to 600 ms.
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
    }

    /** Prints what the plugins send to Dart, and answers as a Dart side with no handler for it. */
    private class PrintingDart : StartedApp.Dart() {
        override fun onMethodCall(channel: String, call: MethodCall, result: MethodChannel.Result) {
            println("dart <- $channel ${call.method} ${toJson(call.arguments)}")
            // super answers as a Dart side with no handler.
            super.onMethodCall(channel, call, result)
        }

        override fun onEvent(channel: String, event: Any?) {
            println("dart <- $channel event ${toJson(event)}")
            super.onEvent(channel, event)
        }
    }

    companion object {
        /** The report addresses, under the stand-in backend. */
        val REPORTS = mapOf(
            "brimetor/report_url" to "report/brimetor", "shushu/event_url" to "report/event",
            "shushu/user_url" to "report/user", "brimetor/t_event_url" to "report/tech"
        )

        /**
         * nextValue parses any JSON value, not only objects: "5" gives Int 5 and "true" gives
         * Boolean true.
         */
        fun parse(text: String): Any? = fromJson(JSONTokener(text).nextValue())

        /** JSON as the standard codec gives it to the platform: objects as maps, integers as Int or Long. */
        fun fromJson(value: Any?): Any? = when (value) {
            // JSONObject.NULL becomes null, so arguments carry a real null. Objects become maps
            // and arrays become lists, recursively.
            JSONObject.NULL -> null
            is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            else -> value
        }

        /**
         * Used for printing only. Byte arrays print as their size, and map keys are always quoted
         * strings.
         */
        fun toJson(value: Any?): String = when (value) {
            null -> "null"
            is ByteArray -> "<${value.size} bytes>"
            is Map<*, *> -> value.entries.joinToString(",", "{", "}") { "${JSONObject.quote(it.key.toString())}:${toJson(it.value)}" }
            is Collection<*> -> value.joinToString(",", "[", "]") { toJson(it) }
            is IntArray -> value.joinToString(",", "[", "]")
            is String -> JSONObject.quote(value)
            else -> value.toString()
        }

        /**
         * Boolean, Int and Long keep their types in the Bundle. Everything else is stored as its
         * string, and null stays a null string.
         */
        fun bundle(map: Map<*, *>): Bundle = Bundle().apply {
            map.forEach { (k, v) ->
                when (v) {
                    is Boolean -> putBoolean(k.toString(), v)
                    is Int -> putInt(k.toString(), v)
                    is Long -> putLong(k.toString(), v)
                    else -> putString(k.toString(), v?.toString())
                }
            }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            // Runs Robolectric without preinstrumented jars. The exit code is 0 only if run()
            // passed.
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(Console::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
