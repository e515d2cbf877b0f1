/*
 * Keeps one logger per application context and forwards each message to an ILog, with its severity
 * and an optional tag. Callers run init before getInstance. init reuses the stored logger only
 * when it is given the same application context. Otherwise it builds a new logger, replaces the
 * stored one and installs the crash handler with it.
 */
package top.brimetor.cf_base_log

import android.content.Context

/**
 * The app's file logger: every line goes to LogImpl2, and uncaught exceptions are logged through
 * CrashHandler. One per application; init keeps the instance it made first.
 */
class Logger2 private constructor(private val context: Context, val log: ILog) {

    fun info(tag: String?, msg: String) = log.log(CFLevel.INFO, msg, tag)

    fun info(msg: String) = info(null, msg)

    fun warn(tag: String?, msg: String) = log.log(CFLevel.WARNING, msg, tag)

    fun warn(msg: String) = warn(null, msg)

    fun error(tag: String?, msg: String) = log.log(CFLevel.ERROR, msg, tag)

    fun error(msg: String) = error(null, msg)

    fun logCrash(type: String, msg: String) = error(type, msg)

    companion object {
        // Volatile so that getInstance, which takes no lock, sees the logger that init stored.
        @Volatile
        private var instance: Logger2? = null

        @JvmStatic
        @Synchronized
        fun init(context: Context): Logger2 {
            val app = context.applicationContext ?: context
            // The check is by identity on the application context, so a second init from any
            // Activity of the same app returns the first logger.
            instance?.takeIf { it.context === app }?.let { return it }
            return Logger2(app, LogImpl2(app, "", null, null, null, null)).also {
                instance = it
                CrashHandler.install(it)
            }
        }

        @JvmStatic
        fun getInstance(): Logger2 = instance ?: throw IllegalStateException("Logger2.init has not run")
    }
}
