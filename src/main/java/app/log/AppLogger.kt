/*
 * Routes tagged messages to LogHub and prefixes each with its tag, so tag "Ads" and message
 * "start" log "Ads:start".
 */
package app.log

import android.content.Context
import logging.LogHub

object AppLogger {
    fun setupProcess(context: Context, currentProcessName: String) {
    }

    fun log(tag: String, message: String) {
        val msg = "$tag:$message"
        LogHub.tag(tag).log(msg)
    }

    fun logError(tag: String, message: String, throwable: Throwable) {
        val msg = "$tag:$message"
        // Only the throwable's message is added, so a null message prints as "null".
        LogHub.tag(tag).log(
            "$msg : ${throwable.message}"
        )
    }
}
