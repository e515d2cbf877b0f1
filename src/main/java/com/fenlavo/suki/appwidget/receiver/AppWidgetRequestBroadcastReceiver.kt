/*
 * Handles the widget data-request broadcast sent by both widget providers and their alarms. It
 * reads the target widget id from the intent extra and the memorial id bound in that widget's
 * options. It then asks AppWidgetRequest for memorial items and renders every item whose id
 * matches through MemorialWidgetUtil. The item's style, not the sending provider, decides between
 * the medium and small renderer, and failures are only logged.
 */
package com.fenlavo.suki.appwidget.receiver

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.main.AppLogger
import app.memorial.MemorialWidgetUtil
import com.fenlavo.suki.appwidget.model.MemorialWidgetModel
import com.fenlavo.suki.appwidget.service.AppWidgetRequest

/**
 * 小组件: 接收拉取数据的广播
 */
class AppWidgetRequestBroadcastReceiver : BroadcastReceiver() {

    private val logTag = "AppWidgetRequestBroadcastReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        // Any exception, including one thrown synchronously from the request call, is logged and
        // swallowed here.
        try {
            val action = intent?.action
            // Other actions, or a null context or intent, are ignored without logging.
            if (context != null && intent != null && "action_request_widget_data" == action) {
                AppLogger.log(logTag, "开始拉取数据")
                val appWidgetManager = AppWidgetManager.getInstance(context)
                // -1 marks a missing widget extra; the request is then skipped at the check below.
                val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
                /**
                 * 小组件绑定的 id
                 */
                val memorialId = appWidgetManager
                    .getAppWidgetOptions(appWidgetId)
                    .getInt("id", -100)
                AppLogger.log(
                    logTag,
                    "onReceive: appWidgetId: $appWidgetId，id: $memorialId"
                )
                if (appWidgetId != -1) {
                    // The success callback gets a list of items; if no item has a matching id the
                    // widget is left unchanged, and errors are only logged.
                    AppWidgetRequest.getMemorialWidgetData({
                        for (commemorationItem in it) {
                            // Each matching item triggers its own redraw, so duplicate ids render
                            // once each.
                            if (memorialId == commemorationItem.id) {
                                // 更新 widget
                                updateWidgetView(
                                    context,
                                    appWidgetManager,
                                    appWidgetId,
                                    commemorationItem
                                )
                            }
                        }
                    }, { message, _ ->
                        AppLogger.log(logTag, message)
                    })
                }
            }
        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
        }
    }

    /**
     * Picks the layout by the item's style and logs any rendering failure instead of letting it
     * reach onReceive.
     */
    private fun updateWidgetView(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        commemorationItem: MemorialWidgetModel
    ) {
        try {
            AppLogger.log(logTag, "updateWidgetView")
            AppLogger.log(logTag, "data$commemorationItem")
            // Styles "5" and "6" use the medium layout; any other value uses the small one.
            if (commemorationItem.style == "5" || commemorationItem.style == "6") {
                MemorialWidgetUtil.updateMediumWidget(
                    context,
                    appWidgetManager,
                    appWidgetId,
                    commemorationItem
                )
            } else {
                // 其他
                MemorialWidgetUtil.updateSmallWidget(
                    context,
                    appWidgetManager,
                    appWidgetId,
                    commemorationItem
                )
            }
        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
        }

    }
}
