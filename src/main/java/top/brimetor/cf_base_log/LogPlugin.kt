/*
 * Connects callers to Timber and Logger2. install initialises Logger2 with the application context
 * and plants one LogWriter, plus a DebugTree in debug mode. Entries arrive as plain strings or as
 * maps with msg, level and tag keys. They pass through logLine, which drops blank messages and
 * falls back to the tag "cflog" before Timber forwards them to each planted tree.
 */
package top.brimetor.cf_base_log

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import timber.log.Timber

object LogPlugin {
    @JvmStatic
    fun init(context: Context) {
        install(context, isDebuggable(context))
    }

    @JvmStatic
    fun install(context: Context, debugMode: Boolean) {
        Logger2.init(context.applicationContext ?: context)
        // This check means a repeated install never plants a second LogWriter.
        if (Timber.forest().none { it is LogWriter }) {
            Timber.plant(LogWriter())
        }
        // A DebugTree is added only in debug mode, and only when none is present yet.
        if (debugMode && Timber.forest().none { it is Timber.DebugTree }) {
            Timber.plant(Timber.DebugTree())
        }
    }

    @JvmStatic
    fun logArguments(args: Any?) {
        // Any other argument type, including null, is ignored without logging.
        when (args) {
            is String -> logLine(Log.INFO, null, args)
            is Map<*, *> -> logMap(args)
        }
    }

    @JvmStatic
    fun logLine(
        priority: Int,
        tag: String?,
        message: String?
    ) {
        if (message.isNullOrBlank()) return
        Timber.tag(tag?.trim()?.takeIf { it.isNotEmpty() } ?: "cflog")
            .log(priority, message)
    }

    fun logMap(map: Map<*, *>) {
        val message = map["msg"] as? String ?: return
        // A missing or non-numeric level defaults to 800, which is INFO; for example, 950 becomes
        // WARN and 600 becomes DEBUG.
        val levelCode = (map["level"] as? Number)?.toInt() ?: 800
        logLine(
            priority = levelCode.toPriority(),
            tag = map["tag"] as? String,
            message = message
        )
    }

    // Maps the caller's numeric level codes onto android.util.Log priorities.
    fun Int.toPriority(): Int {
        val levelCode = this
        return when {
            levelCode >= 1000 -> Log.ERROR
            levelCode >= 900 -> Log.WARN
            levelCode >= 800 -> Log.INFO
            levelCode >= 500 -> Log.DEBUG
            else -> Log.VERBOSE
        }
    }

    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
