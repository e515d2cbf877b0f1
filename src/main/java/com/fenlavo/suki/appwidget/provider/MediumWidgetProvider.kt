/*
 * Drives the medium home-screen widget. On each update it copies the memorial id stored in prefs
 * under "memorial_<widgetId>" into that widget's options, shows an empty view for widgets still
 * lacking an id, then sends every widget in the batch an immediate data request plus a two-hour
 * repeating alarm aimed at AppWidgetRequestBroadcastReceiver. That receiver reads the same "id"
 * option to pick the item it renders, so binding must precede the request. Deleting a widget drops
 * its prefs key and cancels its alarm.
 */
package com.fenlavo.suki.appwidget.provider

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.main.AppLogger
import app.memorial.MemorialWidgetUtil
import app.memorial.SukiPrefs
import com.fenlavo.suki.appwidget.receiver.AppWidgetRequestBroadcastReceiver

/**
 * 桌面小部件
 */
class MediumWidgetProvider : AppWidgetProvider() {
    private val logTag = "MediumWidgetProvider"

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        // Without a context or manager nothing can be bound or scheduled, so the update is
        // skipped.
        if (context == null || appWidgetManager == null) return
        try {
            for (appWidgetId in appWidgetIds!!) {
                bindMemorialId(context, appWidgetId, appWidgetManager)
                val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                val id = options.getInt("id", -100)
                AppLogger.log(logTag, "onUpdate: appWidgetId: $appWidgetId，id: $id")
                // -100 is the fallback when no "id" option exists, e.g. a new widget whose prefs
                // lookup gave -1.
                if (id == -100) {
                    // 小组件无数据
                    MemorialWidgetUtil.updateMediumWidget(context, appWidgetManager, appWidgetId, null)
                }
            }
            // Runs once after the loop for all ids; an exception inside the loop skips scheduling
            // for the whole batch.
            scheduleRefresh(context, appWidgetIds)
        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
        }
    }

    /**
     * 通过prefs绑定id
     */
    private fun bindMemorialId(
        context: Context,
        appWidgetId: Int,
        appWidgetManager: AppWidgetManager
    ) {
        val readId = SukiPrefs.readInt(context, "memorial_" + appWidgetId)
        // The code treats -1 as no stored id and then leaves the widget's existing options
        // untouched.
        if (readId != -1) {
            val options = Bundle()
            options.putInt("id", readId)
            // The manager merges this bundle into the widget's existing options.
            appWidgetManager.updateAppWidgetOptions(appWidgetId, options)
        }
    }

    /**
     * 每两小时更新一次，刷新小组件数据
     */
    private fun scheduleRefresh(
        context: Context,
        appWidgetIds: IntArray?
    ) {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            appWidgetIds?.forEach { appWidgetId ->
                val intent = Intent(context.applicationContext, AppWidgetRequestBroadcastReceiver::class.java)
                intent.action = "action_request_widget_data"
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The widget id as request code gives each widget its own PendingIntent, so there
                // is one alarm per widget and rescheduling the same id replaces it.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                context.sendBroadcast(intent)
                // The interval is 1000 × 60 × 60 × 2 = 7,200,000 ms, and the first trigger is the
                // current time.
                alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(),
                    1000 * 60 * 60 * 2L,
                    pendingIntent
                )
            }
        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        if (context != null && appWidgetIds != null) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            for (appWidgetId in appWidgetIds) {
                SukiPrefs.removeKey(context, "memorial_" + appWidgetId)
                // The same request code and intent as scheduleRefresh's, so this widget's alarm stops.
                val intent = Intent(context.applicationContext, AppWidgetRequestBroadcastReceiver::class.java)
                intent.action = "action_request_widget_data"
                alarmManager.cancel(PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE))
            }
        }
    }
}
