package com.brimetor.cf_launch_perf

import android.app.Application
import android.os.SystemClock
import timber.log.Timber

/**
 * Times the app's start, from the content provider at process start to Dart's app_startup_done,
 * with the time spent in each start-up phase. Every call is safe: a failure is logged, never
 * thrown.
 */
object CFLaunchPerfTlService {
    private const val TAG = "cf_launch_perf"
    private val timer = PhaseTimer()
    private val doneAttributes = AttributeStore()
    private var tracedApp: Application? = null

    private fun now() = SystemClock.uptimeMillis()

    /** Starts the trace once per application, in the main process only. */
    @Synchronized
    fun startTraceSafely(app: Application) = safely {
        if (tracedApp === app || !app.isMainProcess()) return@safely
        tracedApp = app
        timer.endTracing()
        doneAttributes.reset()
        timer.markTracing(true)
        timer.startSegment(true, now())
    }

    @Synchronized
    fun safeStartupPhase(phase: String, attrs: MutableMap<String, Any>) = safely {
        if (!timer.isTracing()) return@safely
        val finished = timer.switchPhase(phase, now(), "cf.phase.duration.ms", "cf.phase.entered")
        Timber.tag(TAG).i("phase=%s %s %s", phase, finished, attrs)
    }

    /** Logs the start's total once, then stops the trace. */
    @Synchronized
    fun reportAppStartupDone(attrs: MutableMap<String, Any>) = safely {
        if (!timer.isTracing() || !doneAttributes.setOnce(attrs)) return@safely
        val now = now()
        Timber.tag(TAG).i("%s %s", timer.summarizeTotal(now, "cf.startup.duration.ms", "cf.startup.entered"), attrs)
        timer.stopAt(now)
    }

    private inline fun safely(block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            Timber.tag(TAG).e(t, "launch trace failure")
        }
    }
}
