/*
 * Serves widgetkit method calls from Flutter. It lists this app's home-screen widget providers
 * together with their placed widget ids, and it asks widgets to refresh through a broadcast. The
 * AppWidgetManager is looked up once, lazily, from the application context.
 */
package widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import app.main.App

object WidgetBridge {
    val appWidgetManager by lazy { createAppWidgetManager() }

    private fun createAppWidgetManager(): AppWidgetManager {
        return App.appContext().getSystemService(Context.APPWIDGET_SERVICE) as AppWidgetManager
    }

    fun handleCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "widgetkit:usage" -> result.success(getInstalledWidgets())
            "widgetkit:update" -> {
                val clz: String? = call.argument("clz")
                val ids: IntArray? = call.argument("ids")
                result.success(refreshWidgets(clz, ids))
            }
            else -> result.notImplemented()
        }
    }

    fun getInstalledWidgets(): List<Map<String, Any>> {
        // installedProviders covers every app, so the package filter keeps only this app's
        // providers; each entry maps clz to the provider class name and ids to its widget ids,
        // which may be empty.
        return appWidgetManager.installedProviders.filter {
            it.provider.packageName == App.appContext().packageName
        }.map {
            mutableMapOf<String, Any>("clz" to it.provider.className).also { entry ->
                entry["ids"] = appWidgetManager.getAppWidgetIds(it.provider)
            }
        }
    }

    fun refreshWidgets(clz: String?, ids: IntArray?): Boolean {
        // setPackage limits delivery to this app, and with clz set the intent is explicit to that
        // one receiver; ids, possibly null, is passed through as an extra.
        App.appContext().sendBroadcast(Intent("brimetor.appwidget.refresh").apply {
                // Without a class name the broadcast reaches every receiver of this package
                if (!clz.isNullOrEmpty()) {
                    this.component = ComponentName(App.appContext(), clz)
                }
                this.setPackage(App.appContext().packageName)
                this.putExtra("ids", ids)
            }
        )
        // Returns true once the broadcast is sent, without reporting whether any receiver handled
        // it.
        return true
    }
}
