package app.main

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import com.tencent.mmkv.MMKV
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader

/**
 * Process-name lookup is cached after first use. Some fallbacks read packageName through instance,
 * so onCreate must set appInstance before the first call.
 */
class App : c9.b_2() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var appInstance : App
            private set

        private var currentProcessName: String? = null

        /**
         * Reads appInstance on first access, so touching instance before onCreate assigns it
         * throws.
         */
        val instance: App by lazy { appInstance }

        @SuppressLint("PrivateApi")
        fun getProcessName(): String {
            return currentProcessName ?: resolveProcessName().also {
                currentProcessName = it
            }
        }

        /**
         * Tries the API 28+ call, then reflection on ActivityThread, then /proc cmdline, then the
         * package name. The package name is last, so an unresolved name makes isMainProcess report
         * true.
         */
        private fun resolveProcessName(): String {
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
            return getProcessName() == instance.packageName
        }

        private fun readProcessNameFromCmdline(): String? =
            BufferedReader(InputStreamReader(FileInputStream("/proc/${android.os.Process.myPid()}/cmdline"), "iso-8859-1"))
                .use { reader ->
                    buildString {
                        var c: Int
                        // read() returns 0 at the NUL that ends argv[0] and -1 at EOF. "> 0" stops
                        // at either, so only the first argument is kept.
                        while (reader.read().also { c = it } > 0) {
                            append(c.toChar())
                        }
                    }
                }
    }

    override fun onCreate() {
        super.onCreate()
        // Must come before getProcessName, whose fallback reads instance.packageName.
        appInstance = this
        AppLogger.init(this, Companion.getProcessName())
        // PrivacyConfig opens its MMKV store on first access, so MMKV has to be initialized before
        // the check below.
        MMKV.initialize(this)
        PrivacyConfig.checkPrivacyState()
    }

    fun onPrivacyAccepted() {
    }
}
