/*
 * Measures time since the last move to the foreground with uptimeMillis, which pauses during deep
 * sleep. All instances share one start time, and elapsed time is 0 before any start.
 */
package app.lifecycle

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicLong

class ForegroundTimer {
    companion object {
        val instance = ForegroundTimer()
        private val foregroundSince = AtomicLong(0L)
    }

    fun markForegroundStart() {
        foregroundSince.set(SystemClock.uptimeMillis())
    }

    fun getForegroundElapsed(): Long {
        if (foregroundSince.get() == 0L) {
            return 0L
        }

        return SystemClock.uptimeMillis() - foregroundSince.get()
    }

}
