/*
 * Drives the small home-screen widget. Each update first copies the memorial id saved in prefs
 * under "memorial_<widgetId>" into the widget's options bundle and renders an empty small view for
 * widgets that still have none. Then, for every id, it fires one data-request broadcast right away
 * and sets a repeating two-hour alarm targeting AppWidgetRequestBroadcastReceiver. The receiver
 * looks up the "id" option to choose what to draw, which is why binding comes before the request.
 * Removing a widget deletes its prefs key and cancels its alarm.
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
class SmallWidgetProvider : AppWidgetProvider() {
    private val logTag = "SmallWidgetProvider"

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        // A missing context or manager means there is nothing to bind or schedule, so the update
        // returns.
        if (context == null || appWidgetManager == null) return
        try {
            for (appWidgetId in appWidgetIds!!) {
                bindMemorialId(context, appWidgetId, appWidgetManager)
                val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                val id = options.getInt("id", -100)
                AppLogger.log(logTag, "onUpdate: appWidgetId: $appWidgetId，id: $id")
                // -100 is getInt's fallback when no "id" option exists; a widget whose prefs read
                // gave -1 ends here.
                if (id == -100) {
                    // 小组件无数据
                    MemorialWidgetUtil.updateSmallWidget(context, appWidgetManager, appWidgetId, null)
                }
            }
            // Called once for all ids after the loop; if the loop throws, no widget in the batch
            // is scheduled.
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
        // -1 is treated as no saved id; the widget's existing options are then left as they are.
        if (readId != -1) {
            val options = Bundle()
            options.putInt("id", readId)
            // updateAppWidgetOptions merges this bundle into the options already held for the
            // widget.
            appWidgetManager.updateAppWidgetOptions(appWidgetId, options)
        }
    }

    /**
     * 每两小时更新数据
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
                // Using the widget id as request code keeps PendingIntents distinct per widget, so
                // each has one alarm that a later call replaces.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                // This fetches data at once instead of waiting for the first alarm.
                context.sendBroadcast(intent)
                // 1000 × 60 × 60 × 2L = 7,200,000 ms between triggers, starting at the current
                // time.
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
