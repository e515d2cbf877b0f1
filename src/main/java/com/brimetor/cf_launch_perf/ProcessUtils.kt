/*
 * Finds the current process name. It uses Application.getProcessName on API 28 and later;
 * otherwise it tries reflection on ActivityThread, then falls back to /proc/self/cmdline.
 * isMainProcess treats the process named exactly like the package as the main one, and a null name
 * never matches.
 */
package com.brimetor.cf_launch_perf

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import java.io.File

fun currentProcessName(): String? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Application.getProcessName()
    }
    return currentProcessNameFromActivityThread() ?: readProcessNameFromCmdline()
}

fun Application.isMainProcess(): Boolean {
    return currentProcessName() == packageName
}

@SuppressLint("PrivateApi")
private fun currentProcessNameFromActivityThread(): String? {
    return try {
        // Reaches a hidden framework method by reflection. Any failure or non-string result gives
        // null, which moves on to the cmdline fallback.
        Class.forName("android.app.ActivityThread")
            .getDeclaredMethod("currentProcessName")
            .invoke(null)
            .let { it as? String }
    } catch (e: Exception) {
        null
    }
}

private fun readProcessNameFromCmdline(): String? {
    return try {
        val bytes = File("/proc/self/cmdline").readBytes()
        // The process name ends at the first NUL byte
        val end = bytes.indexOf(0x00.toByte()).let { index ->
            if (index < 0) bytes.size else index
        }
        // Example: bytes "app" followed by NUL give "app". With no NUL, the whole file is used.
        String(bytes, 0, end, Charsets.UTF_8).trim()
    } catch (e: Exception) {
        null
    }
}
