package top.brimetor.cf_base_log

import android.content.Context
import androidx.startup.Initializer
import logging.LogRegistry

class CfBaseLogStartupInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        initLogging(context)
    }

    /**
     * Runs without waiting for any other initializer.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    fun initLogging(context: Context) {
        // The application context outlives any Activity or Service context the caller might pass
        // in.
        CfBaseLog.setContext(context.applicationContext)
        // Register the sink only once, even if initialization runs again.
        if (LogRegistry.sinks.list().none { it is CfLogTree }) {
            LogRegistry.sinks.add(CfLogTree())
        }
    }
}
