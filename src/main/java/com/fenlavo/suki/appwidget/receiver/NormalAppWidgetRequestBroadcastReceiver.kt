/*
 * Fetches data for the native widgets. The "provider" extra names a widget type, its placed
 * instances are looked up, and AppWidgetRequest.getNormalWidgetData is called once with that name.
 * Unlike the memorial receiver, every instance gets the same untyped result, which
 * BaseWidgetModel.fromProviderName turns into a model for BaseWidgetViewHelper to draw. A failure
 * whose code is in errorCodes, or an empty login token, redraws the widgets with null data. The
 * companion widget also has its state alarm scheduled from fresh data, or cancelled when logged
 * out.
 */
package com.fenlavo.suki.appwidget.receiver

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.log.AppLogger
import com.fenlavo.suki.appwidget.helper.BaseWidgetViewHelper
import com.fenlavo.suki.appwidget.model.BaseWidgetModel
import com.fenlavo.suki.appwidget.model.CompanionWidgetModel
import com.fenlavo.suki.appwidget.provider.normal.BetterSmallWidgetProvider
import com.fenlavo.suki.appwidget.provider.normal.CompanionSmallWidgetProvider
import com.fenlavo.suki.appwidget.provider.normal.DaoDaoSmallWidgetProvider
import com.fenlavo.suki.appwidget.provider.normal.IntimacyMediumWidgetProvider
import com.fenlavo.suki.appwidget.provider.normal.MenstruationMediumWidgetProvider
import com.fenlavo.suki.appwidget.provider.normal.MenstruationSmallWidgetProvider
import com.fenlavo.suki.appwidget.provider.normal.MoodMediumWidgetProvider
import com.fenlavo.suki.appwidget.provider.normal.MoodSmallWidgetProvider
import com.fenlavo.suki.appwidget.provider.normal.PetSmallWidgetProvider
import com.fenlavo.suki.appwidget.provider.normal.QuestionSmallWidgetProvider
import com.fenlavo.suki.appwidget.provider.normal.TodayMoodMediumWidgetProvider
import com.fenlavo.suki.appwidget.service.AppWidgetRequest
import account.TokenStore

/**
 * 拉取原生小组件数据
 */
class NormalAppWidgetRequestBroadcastReceiver : BroadcastReceiver() {

    private val logTag = NormalAppWidgetRequestBroadcastReceiver::class.java.simpleName

    /**
     * 根据provider类名得到Component
     */
    private fun getProviderComponent(context: Context, provider: String?): ComponentName? {
        // The names must match what senders put in the "provider" extra. Two branches use the
        // providers' TAG constants, which hold the same class-name strings. Unknown or null names
        // return null and end onReceive.
        try {
            when (provider) {
                "DaoDaoSmallWidgetProvider" -> {
                    return ComponentName(context, DaoDaoSmallWidgetProvider::class.java)
                }
                "IntimacyMediumWidgetProvider" -> {
                    return ComponentName(context, IntimacyMediumWidgetProvider::class.java)
                }
                TodayMoodMediumWidgetProvider.TAG -> {
                    return ComponentName(context, TodayMoodMediumWidgetProvider::class.java)
                }
                "PetSmallWidgetProvider" -> {
                    return ComponentName(context, PetSmallWidgetProvider::class.java)
                }
                "MenstruationSmallWidgetProvider" -> {
                    return ComponentName(context, MenstruationSmallWidgetProvider::class.java)
                }
                "MenstruationMediumWidgetProvider" -> {
                    return ComponentName(context, MenstruationMediumWidgetProvider::class.java)
                }
                "CompanionSmallWidgetProvider" -> {
                    return ComponentName(context, CompanionSmallWidgetProvider::class.java)
                }
                QuestionSmallWidgetProvider.TAG -> {
                    return ComponentName(context, QuestionSmallWidgetProvider::class.java)
                }
                "BetterSmallWidgetProvider" -> {
                    return ComponentName(context, BetterSmallWidgetProvider::class.java)
                }
                "MoodMediumWidgetProvider" -> {
                    return ComponentName(context, MoodMediumWidgetProvider::class.java)
                }
                "MoodSmallWidgetProvider" -> {
                    return ComponentName(context, MoodSmallWidgetProvider::class.java)
                }
                else -> {
                    return null
                }
            }
        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
            return null
        }
    }

    // 出现这些错误码时，小组件重置为无数据状态
    private val errorCodes = listOf(90001, 30005, 70003)

    /**
     * 拉取数据失败后更新小组件
     */
    private fun updateWidgetsAfterError(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray, provider: String?, errorCode: Int
    ) {
        try {
            // The reset passes null data. Unlike the memorial receiver, no widget option is
            // changed here.
            if (errorCodes.contains(errorCode) || TokenStore.token.isEmpty()) {
                for (appWidgetId in appWidgetIds) {
                    updateWidgetView(context, appWidgetManager, appWidgetId, null, provider)
                }
            }

        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
        }
    }

    /**
     * 拉取到数据后，更新小组件数据显示
     */
    private fun updateWidgetsWithData(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray, result: Any?, provider: String?
    ) {
        try {
            // The companion alarm is handled once per fetch, not once per widget, before any view
            // is drawn.
            if (provider == "CompanionSmallWidgetProvider") {
                if (TokenStore.token.isEmpty()) {
                    // 用户未登录
                    CompanionSmallWidgetProvider.cancelStateAlarm(context)
                } else result?.let {
                    // A null result, or one of another type, leaves the existing companion alarm
                    // untouched.
                    if (it is CompanionWidgetModel) {
                        CompanionSmallWidgetProvider.scheduleStateAlarm(context, it)
                    }
                }
            }

            for (appWidgetId in appWidgetIds) {

                // The token is checked again for each widget, so logged-out users get the no-data
                // view even though the fetch succeeded.
                if (TokenStore.token.isEmpty()) {
                    updateWidgetView(context, appWidgetManager, appWidgetId, null, provider)
                } else {
                    // Every instance of the provider gets the same result; nothing is matched per
                    // widget.
                    updateWidgetView(context, appWidgetManager, appWidgetId, result, provider)
                }
            }
        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
        }
    }

    private fun updateWidgetView(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        data: Any?,
        provider: String?
    ) {
        AppLogger.log(logTag, "updateWidgetView")
        AppLogger.log(logTag, "data$data")
        // Data is Any?, so whether the result fits this provider is decided inside
        // fromProviderName.
        val widgetData = BaseWidgetModel.fromProviderName(provider, data)
        BaseWidgetViewHelper.updateWidget(context, appWidgetManager, appWidgetId, widgetData)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            return
        }
        try {
            if (intent != null && "action_request_widget_data" == intent.action) {
                AppLogger.log(logTag, "准备拉取数据")

                val appWidgetManager = AppWidgetManager.getInstance(context)

                val provider = intent.getStringExtra("provider")

                val componentName = getProviderComponent(context, provider)
                if (componentName == null) {
                    return
                }

                val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
                // With no placed widgets, no request is made.
                if (appWidgetIds.isEmpty()) {
                    return
                }

                AppLogger.log(logTag, "开始拉取数据")

                // The provider name goes with the request, and its result arrives untyped in the
                // success callback.
                AppWidgetRequest.getNormalWidgetData(provider, {
                    AppLogger.log(logTag, "数据：$it")
                    updateWidgetsWithData(context, appWidgetManager, appWidgetIds, it, provider)
                }, { message, errorCode ->
                    AppLogger.log(logTag, message)
                    // The error code decides whether widgets are reset; the message is only
                    // logged.
                    updateWidgetsAfterError(context, appWidgetManager, appWidgetIds, provider, errorCode)
                })
            }
        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
        }
    }
}
