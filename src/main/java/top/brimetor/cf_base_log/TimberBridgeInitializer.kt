/*
 * Runs at app startup through androidx.startup, passing the application context to LogPlugin.init,
 * and depends on no other initializer.
 */
package top.brimetor.cf_base_log

import android.content.Context
import androidx.startup.Initializer

class TimberBridgeInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        LogPlugin.init(context.applicationContext)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
