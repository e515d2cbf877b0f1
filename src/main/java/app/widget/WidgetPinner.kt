/*
 * Asks the launcher to pin an app widget and reports each outcome as a CreateWidgetStatus through
 * WidgetChannel. Callers use the shared instance and call init before pinWidget. Memorial widgets
 * are first matched against existing widgets and updated in place, while other types go straight
 * to a pin request. That request carries the model as JSON in a broadcast to PinnedWidgetReceiver,
 * and exceptions or refusals are logged and posted as FAIL.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import app.log.AppLogger
import com.google.gson.Gson
import com.fenlavo.suki.CreateWidgetStatus
import com.fenlavo.suki.WidgetChannel
import com.fenlavo.suki.appwidget.helper.BaseWidgetViewHelper
import com.fenlavo.suki.appwidget.model.AppWidgetType
import com.fenlavo.suki.appwidget.model.BaseWidgetModel
import com.fenlavo.suki.appwidget.model.MemorialWidgetModel
import com.fenlavo.suki.appwidget.receiver.PinnedWidgetReceiver

class WidgetPinner {

    /**
     * Set by init. A pin call made before init throws here, and the surrounding catch blocks turn
     * that into FAIL.
     */
    lateinit var context: Context

    // Manufacturers on which pinning is reported as failed without being attempted
    @JvmField
    var blockedManufacturers: List<String> = listOf("", "", "Vivo", "vivo")


    /**
     * Updates an existing widget whose options store this memorial's id, or -1, and posts
     * ALREADY_CREATE; otherwise it requests a new pin. Example: ids [5, 9] with stored ids 3 and
     * -1, and data.id 3, both match, so widgetId ends at 9, the last match.
     */
    fun pinMemorialWidget(widgetModel: BaseWidgetModel) {
        try {
            // A model whose data is not a MemorialWidgetModel throws here and ends as FAIL.
            val data = widgetModel.data as MemorialWidgetModel
            val appWidgetManager = AppWidgetManager.getInstance(context)

            val componentName = widgetModel.createComponentName(context)
            val ids = appWidgetManager.getAppWidgetIds(componentName)

            // -100 marks no match, both as the default for the option and as the starting id.
            var widgetId = -100
            var haveWidget = false
            for (id in ids) {
                val options = appWidgetManager.getAppWidgetOptions(id)
                val memorialId = options.getInt("id", -100)
                if (memorialId == data.id || memorialId == -1) {
                    haveWidget = true
                    widgetId = id
                }
            }
            if (haveWidget && widgetId != -100) {
                BaseWidgetViewHelper.updateWidget(context, appWidgetManager, widgetId, widgetModel)
                WidgetChannel.postStatus(CreateWidgetStatus.ALREADY_CREATE)
            } else {
                requestPinWidget(widgetModel)
            }
        } catch (e: Exception) {
            AppLogger.log("AppWidgetManager", e.message ?: e.toString())
            WidgetChannel.postStatus(CreateWidgetStatus.FAIL)
        }
    }

    fun pinWidget(widgetModel: BaseWidgetModel) {
        when(widgetModel.type) {
            AppWidgetType.MEMORIAL -> {
                pinMemorialWidget(widgetModel)
            }
            else -> {
                requestPinWidget(widgetModel)
            }
        }

    }

    fun init(context: Context) {
        this.context = context
    }

    /**
     * Posts FAIL without asking the launcher for listed manufacturers and below SDK 26 (Android
     * O), where requestPinAppWidget does not exist.
     */
    fun requestPinWidget(widgetModel: BaseWidgetModel) {
        try {
            // The match is exact and case-sensitive against Build.MANUFACTURER.
            if (blockedManufacturers.contains(Build.MANUFACTURER)) {
                WidgetChannel.postStatus(CreateWidgetStatus.FAIL)
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 包装
                val pinnedWidgetReceiverIntent = Intent(context, PinnedWidgetReceiver::class.java)
                pinnedWidgetReceiverIntent.action = "action_pin_app_widget_success"
                // The whole model is serialized so that the broadcast carries it in the data
                // extra.
                val json = Gson().toJson(widgetModel)
                AppLogger.log("AppWidgetManager", json)
                pinnedWidgetReceiverIntent.putExtra("data", json)
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
                // request replaces the extras of an earlier pending one. FLAG_MUTABLE lets the
                // system add the new widget id to the callback.
                val pinnedWidgetCallbackIntent = PendingIntent.getBroadcast(
                    context, 0, pinnedWidgetReceiverIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )

                try {
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    val result = appWidgetManager.requestPinAppWidget(widgetModel.createComponentName(context), null, pinnedWidgetCallbackIntent)
                    // False means the launcher refused the request; true posts nothing here, since
                    // only the broadcast follows.
                    if (!result) {
                        WidgetChannel.postStatus(CreateWidgetStatus.FAIL)
                    }
                } catch (e: Exception) {
                    AppLogger.log("AppWidgetManager", e.message ?: e.toString())
                    WidgetChannel.postStatus(CreateWidgetStatus.FAIL)
                }
            } else {
                // 版本过低
                AppLogger.log("AppWidgetManager", "版本过低")
                WidgetChannel.postStatus(CreateWidgetStatus.FAIL)
            }
        } catch (e: Exception) {
            AppLogger.log("AppWidgetManager", e.message ?: e.toString())
            WidgetChannel.postStatus(CreateWidgetStatus.FAIL)
        }
    }






    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so all callers share one WidgetPinner and its
         * context.
         */
        private val lazyInstance: Lazy<WidgetPinner> = lazy { create() }
        val instance get() = lazyInstance.value
        private fun create(): WidgetPinner {
            return WidgetPinner()
        }
    }
}
