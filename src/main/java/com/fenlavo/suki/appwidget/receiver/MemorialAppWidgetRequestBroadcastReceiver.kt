/*
 * Answers the "action_request_widget_data" broadcast for memorial widgets. The "provider" extra
 * picks the small or medium provider, all placed instances of it are looked up, and one
 * AppWidgetRequest.getMemorialWidgetData call fetches a list of entries. Each widget then shows
 * the entry whose id equals the integer "id" stored in that widget's options. A failed fetch with
 * code 90001, or an empty login token, resets widgets: their option id becomes -1 and the view is
 * redrawn with null data. Exceptions at each stage are logged and swallowed, so a broadcast never
 * crashes the receiver.
 */
package com.fenlavo.suki.appwidget.receiver

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.log.AppLogger
import com.fenlavo.suki.appwidget.helper.BaseWidgetViewHelper
import com.fenlavo.suki.appwidget.model.BaseWidgetModel
import com.fenlavo.suki.appwidget.model.MemorialWidgetModel
import com.fenlavo.suki.appwidget.provider.memorial.MemorialMediumWidgetProvider
import com.fenlavo.suki.appwidget.provider.memorial.MemorialSmallWidgetProvider
import com.fenlavo.suki.appwidget.service.AppWidgetRequest
import account.TokenStore

class MemorialAppWidgetRequestBroadcastReceiver : BroadcastReceiver() {

    private val logTag = MemorialAppWidgetRequestBroadcastReceiver::class.java.simpleName

    /**
     * Only the two memorial provider names give a component. Any other or null name returns null,
     * which makes onReceive stop before fetching.
     */
    private fun getProviderComponent(context: Context, provider: String?): ComponentName? {
        return try {
            if (provider == "MemorialSmallWidgetProvider") {
                ComponentName(context, MemorialSmallWidgetProvider::class.java)
            } else if (provider == "MemorialMediumWidgetProvider") {
                ComponentName(context, MemorialMediumWidgetProvider::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
            null
        }
    }

    private fun updateWidgetsAfterError(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray, provider: String?, errorCode: Int
    ) {
        try {
            // Any other error code with a non-empty token leaves the widgets showing their
            // previous content.
            if ((errorCode == 90001 || TokenStore.token.isEmpty())) {
                for (appWidgetId in appWidgetIds) {
                    resetWidgetView(appWidgetManager, appWidgetId, context, provider)
                }
            }

        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
        }
    }

    private fun updateWidgetsWithData(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray, result: List<MemorialWidgetModel>, provider: String?
    ) {
        try {
            for (appWidgetId in appWidgetIds) {

                // The token is read when the data callback runs, so a user who logged out
                // meanwhile gets a reset view instead of the fetched data.
                if (TokenStore.token.isEmpty()) {
                    resetWidgetView(appWidgetManager, appWidgetId, context, provider)
                    continue
                }

                val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                // A widget with no stored id reads -100, and a reset widget reads -1. Neither one
                // is redrawn unless some entry has that id.
                val dataId = options.getInt("id", -100)
                AppLogger.log(
                    logTag,
                    "onReceive: appWidgetId: $appWidgetId，dataId: $dataId"
                )

                // 查找组件的数据id对应的数据，更新数据到组件显示
                for (data in result) {
                    // There is no break, so if several entries share an id, the widget is redrawn
                    // once for each of them and the last one stays visible.
                    if (dataId == data.id) {
                        updateWidgetView(context, appWidgetManager, appWidgetId, data, provider)
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
        }
    }

    private fun resetWidgetView(
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        context: Context,
        provider: String?
    ) {
        // The id is set to -1 before redrawing, so a later successful fetch does not restore the
        // old entry on this widget.
        appWidgetManager.updateAppWidgetOptions(appWidgetId, Bundle().apply {
            putInt("id", -1)
        })
        updateWidgetView(context, appWidgetManager, appWidgetId, null, provider)
    }

    private fun updateWidgetView(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        data: MemorialWidgetModel?,
        provider: String?
    ) {
        AppLogger.log(logTag, "updateWidgetView")
        AppLogger.log(logTag, "data$data")
        // The provider name lets BaseWidgetModel choose the small or medium model; data is null on
        // the reset path.
        val widgetData = BaseWidgetModel.fromProviderName(provider, data)
        BaseWidgetViewHelper.updateWidget(context, appWidgetManager, appWidgetId, widgetData)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            return
        }
        try {
            // Any other action, or a null intent, is ignored.
            if (intent != null && "action_request_widget_data" == intent.action) {
                AppLogger.log(logTag, "准备拉取数据")
                val appWidgetManager = AppWidgetManager.getInstance(context)

                val provider = intent.getStringExtra("provider")
                val componentName = getProviderComponent(context, provider)
                if (componentName == null) {
                    return
                }

                val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
                // With no placed widgets of this provider, the network request is skipped.
                if (appWidgetIds.isEmpty()) {
                    return
                }

                AppLogger.log(logTag, "开始拉取数据")
                // One fetch serves every widget id collected above. The success callback gets the
                // entry list, and the failure callback gets a message and an error code.
                AppWidgetRequest.getMemorialWidgetData({

                    updateWidgetsWithData(context, appWidgetManager, appWidgetIds, it, provider)
                }, { message, errorCode ->
                    AppLogger.log(logTag, message)
                    // 拉取数据失败，更新View到的登录未登录状态
                    updateWidgetsAfterError(context, appWidgetManager, appWidgetIds, provider, errorCode)
                })
            }
        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
        }
    }
}
