/*
 * Hooks into androidx.startup so that at app start create calls initLogging, which initializes
 * Logger2 with the application context and plants at most one LogWriter tree in Timber.
 */
package top.brimetor.cf_base_log

import android.content.Context
import androidx.startup.Initializer
import timber.log.Timber

class CfBaseLogStartupInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        initLogging(context)
    }

    /**
     * An empty list means startup runs this initializer without waiting on any other initializer
     * first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    fun initLogging(context: Context) {
        Logger2.init(context.applicationContext)
        // Register the sink only once, even if initialization runs again.
        if (Timber.forest().none { it is LogWriter }) {
            Timber.plant(LogWriter())
        }
    }
}
