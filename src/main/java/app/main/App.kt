/*
 * Application subclass that exposes its instance through a companion, finds and caches the current
 * process name, and sets up Koin, logging, MMKV and the privacy state in onCreate. Work that waits
 * for consent is split off: onPrivacyAccepted runs onDeferredInit at most once per onCreate,
 * because onCreate resets the flag. Companion accessors that reach instance fail until onCreate
 * has assigned it.
 */
package app.main

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import app.branoro.KoinLogger
import com.tencent.mmkv.MMKV
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.logger.Level
import org.koin.dsl.module
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader

open class App : Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var appInstance : App
            private set

        private var currentProcessName: String? = null

        /**
         * Reads appInstance, so touching instance before onCreate assigns it throws.
         */
        val instance: App get() = appInstance

        fun appContext(): Context = instance

        val application: App get() = instance

        private val deferredInitDone = AtomicBoolean(false)

        fun isDeferredInitDone(): Boolean = deferredInitDone.get()

        @SuppressLint("PrivateApi")
        fun getProcessName(): String {
            // The name is resolved on the first call and reused from the cache afterwards.
            return currentProcessName ?: resolveProcessName().also {
                currentProcessName = it
            }
        }

        private fun resolveProcessName(): String {
            // Tries the platform API, then reflection, then /proc cmdline, and finally the package
            // name; runCatching swallows exceptions from the first two so the next source is
            // tried.
            return runCatching {
                // 方式1：Android 9+ 官方API
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return@runCatching Application.getProcessName()
                }

                // 方式2：反射获取进程名
                Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
                    .getDeclaredMethod("currentActivityThread").invoke(null)
                    ?.let { at ->
                        at::class.java.getDeclaredMethod("getProcessName").invoke(at)?.toString()
                    }
            }
                .getOrNull()
                ?: // 方式3：读取/proc/[pid]/cmdline
                readProcessNameFromCmdline()
                ?: // 方式4：兜底方案（主包名）
                instance.packageName
        }

        fun isMainProcess(): Boolean {
            // The package name is also the last fallback, so a name that could not be resolved
            // counts as the main process.
            return getProcessName() == instance.packageName
        }

        private fun readProcessNameFromCmdline(): String? =
            BufferedReader(InputStreamReader(FileInputStream("/proc/${android.os.Process.myPid()}/cmdline"), "iso-8859-1"))
                .use { reader ->
                    buildString {
                        var c: Int
                        // cmdline separates arguments with NUL bytes, so reading stops at the
                        // first zero byte or at end of stream (-1), leaving only the process name.
                        while (reader.read().also { c = it } > 0) {
                            append(c.toChar())
                        }
                    }
                }
    }

    override fun onCreate() {
        super.onCreate()
        appInstance = this
        deferredInitDone.set(false)
        // A test makes a new Application in the same JVM, and a second startKoin throws.
        stopKoin()
        startKoin {
            logger(KoinLogger(Level.INFO))
            modules(module { single<Context> { this@App } })
        }
        // Must come after appInstance is set, since getProcessName can fall back to
        // instance.packageName.
        AppLogger.init(this, Companion.getProcessName())
        MMKV.initialize(this)
        // MMKV.initialize has to run first, because PrivacyConfig opens an MMKV store when the
        // object is first touched.
        PrivacyConfig.checkPrivacyState()
    }

    /** Runs the deferred init, once; it is marked done before onDeferredInit runs. */
    fun onPrivacyAccepted() {
        // compareAndSet lets only the first caller through, even across threads.
        if (deferredInitDone.compareAndSet(false, true)) {
            onDeferredInit()
        }
    }

    /** Start-up work that waits for privacy consent. */
    open fun onDeferredInit() {
    }
}
