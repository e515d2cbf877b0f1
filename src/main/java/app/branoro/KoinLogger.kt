/*
 * Sends Koin's log messages to Android's Log under the "[Koin]" tag, each level at its matching
 * priority; any other level is logged as an error.
 */
package app.branoro

import android.util.Log
import org.koin.core.logger.Level
import org.koin.core.logger.Logger

class KoinLogger(level: Level) : Logger(level) {
    override fun display(level: Level, msg: String) {
        when (level) {
            Level.DEBUG -> Log.d("[Koin]", msg)
            Level.INFO -> Log.i("[Koin]", msg)
            Level.WARNING -> Log.w("[Koin]", msg)
            Level.ERROR -> Log.e("[Koin]", msg)
            else -> Log.e("[Koin]", msg)
        }
    }
}
