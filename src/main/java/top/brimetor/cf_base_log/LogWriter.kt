/*
 * Passes each Timber entry to the Logger2 singleton, picking error, warn or info by priority. The
 * tagged call is used only for a non-blank tag. formatMessage joins the message and stack trace
 * with a newline, keeps whichever one is non-blank, and returns null when both are blank, which
 * drops the entry.
 */
package top.brimetor.cf_base_log

import android.util.Log
import timber.log.Timber

class LogWriter : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val output = formatMessage(message, t) ?: return
        val logger = Logger2.getInstance()
        when (priority) {
            Log.ERROR, Log.ASSERT ->
                if (!tag.isNullOrBlank()) logger.error(tag, output) else logger.error(output)
            Log.WARN ->
                if (!tag.isNullOrBlank()) logger.warn(tag, output) else logger.warn(output)
            // DEBUG and VERBOSE both go to info, so Logger2 output does not tell them apart from
            // INFO.
            Log.INFO, Log.DEBUG, Log.VERBOSE ->
                if (!tag.isNullOrBlank()) logger.info(tag, output) else logger.info(output)
            else ->
                if (!tag.isNullOrBlank()) logger.info(tag, output) else logger.info(output)
        }
    }

    fun formatMessage(message: String, throwable: Throwable?): String? {
        val base = message.takeIf { it.isNotBlank() }
        val stackTrace = throwable?.stackTraceToString()?.takeIf { it.isNotBlank() }
        return when {
            base != null && stackTrace != null -> "$base\n$stackTrace"
            base != null -> base
            else -> stackTrace
        }
    }
}
