/*
 * Dumps recent logcat output to a file, either waiting for the process to exit or, with a timeout,
 * giving up and returning null.
 */
package top.brimetor.cf_base_log

import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

fun runLogcat(path: String): Int {
    // -t 5000 limits the dump to the last 5000 lines. The call blocks until logcat exits and
    // returns its exit code.
    return Runtime.getRuntime().exec("logcat -t 5000 -f $path").waitFor()
}

fun runLogcatWithTimeout(path: String, timeout: Long): Int? {
    return try {
        val task = FutureTask { runLogcat(path) }
        val thread = Thread(task)
        thread.start()
        // On timeout or any other failure the result is null, but the thread is not stopped, so
        // logcat may keep writing to path afterwards.
        task.get(timeout, TimeUnit.MILLISECONDS)
    } catch (e: Throwable) {
        null
    }
}
