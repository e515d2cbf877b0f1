/*
 * Shared behavior for the memorial widgets; subclasses supply a request code, provider name, log
 * tag and renderWidget. On update, each widget id gets a one-time install mark and analytics
 * event, and its saved memorial id is copied into the widget options. Widgets whose options hold
 * no id are drawn with a null model. An instance with no alarmManager yet also sends a data
 * request to MemorialAppWidgetRequestBroadcastReceiver and sets a two-hour repeating alarm for it.
 * onDisabled cancels that alarm and onDeleted drops the per-widget keys.
 */
package com.fenlavo.suki.appwidget.provider.memorial

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.fenlavo.suki.CreateWidgetStatus
import com.fenlavo.suki.WidgetChannel
import com.fenlavo.suki.appwidget.receiver.MemorialAppWidgetRequestBroadcastReceiver
import app.log.AppLogger
import app.memorial.SukiPrefs
import top.brimetor.cf_base_analysis.CFAnalysisHelper

abstract class MemorialBaseWidgetProvider : AppWidgetProvider() {

    abstract fun getWidgetId(): Int
    abstract fun getProviderName(): String
    abstract fun getLogTag(): String

    /**
     * Held only by this receiver instance. onUpdate schedules when it is null; onDisabled cancels
     * the alarm whether or not it is set.
     */
    var alarmManager: AlarmManager? = null

    abstract fun renderWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newModel: Any?
    )

    /**
     * Copies the id saved under "memorial_<appWidgetId>" into the options as "id", where onUpdate
     * reads it. A stored -1 counts as none and leaves the options unchanged.
     */
    fun bindMemorialId(
        context: Context,
        appWidgetId: Int,
        appWidgetManager: AppWidgetManager
    ) {
        val memorialId = SukiPrefs.readInt(context, "memorial_$appWidgetId")
        if (memorialId != -1) {
            val widgetOptions = Bundle().apply { putInt("id", memorialId) }
            appWidgetManager.updateAppWidgetOptions(
                appWidgetId,
                widgetOptions
            )
        }
    }

    fun createRequestIntent(context: Context): Intent {
        return Intent(context.applicationContext, MemorialAppWidgetRequestBroadcastReceiver::class.java).apply {
            action = "action_request_widget_data"
            putExtra("provider", getProviderName())
        }
    }

    /**
     * Display name sent with the "Widgets.Set" analytics event; any name other than the two
     * memorial providers gives an empty string.
     */
    fun getWidgetName(): String {
        val name = getProviderName()
        var widgetName = ""
        if (name == "MemorialSmallWidgetProvider") {
            widgetName = "纪念日小组件"
        } else if (name == "MemorialMediumWidgetProvider") {
            widgetName = "纪念日中组件"
        }
        return widgetName
    }

    /**
     * Requests data at once, then sets an RTC_WAKEUP repeating alarm starting now at 7,200,000 ms
     * (two-hour) intervals. Any exception here is only logged.
     */
    fun scheduleRefresh(context: Context) {
        try {
            alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val requestIntent = createRequestIntent(context)
            // The request code comes from getWidgetId because PendingIntent matching ignores
            // extras; with equal codes the small and medium providers would share one
            // PendingIntent and one alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                getWidgetId(),
                requestIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
            context.sendBroadcast(requestIntent)
            val intervalMillis = 7200000L
            alarmManager?.setRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                intervalMillis,
                pendingIntent
            )
        } catch (e: Exception) {
            AppLogger.log(getLogTag(), e.message ?: e.toString())
        }
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        if (context == null || appWidgetManager == null) return
        try {
            appWidgetIds!!.forEach {
                // -1 counts as unmarked and the widget id itself becomes the mark, so the
                // analytics event fires once per id until onDeleted removes the key.
                val installMark = SukiPrefs.readInt(context,"suki_install_widget_$it")
                if (installMark == -1){
                    SukiPrefs.saveInt(context,"suki_install_widget_$it",it)
                    CFAnalysisHelper.trackEvent("Widgets.Set",mapOf("name" to getWidgetName()))
                }
                bindMemorialId(
                    context,
                    it,
                    appWidgetManager
                )
                val options =
                    appWidgetManager.getAppWidgetOptions(it)
                // -100 means the options hold no id. Example: with "memorial_42" = 7, widget 42
                // gets id 7 and renderWidget is skipped. With nothing saved and no earlier id,
                // getInt returns -100 and widget 42 is drawn with a null model.
                val id = options.getInt("id", -100)
                AppLogger.log(
                    getLogTag(),
                    "onUpdate: appWidgetId: $it，id: $id"
                )
                if (id == -100) {
                    renderWidget(
                        context,
                        appWidgetManager,
                        it,
                        null
                    )
                }
                WidgetChannel.postStatus(CreateWidgetStatus.SUCCESS)
            }
            // 安排定时任务，定时请求组件数据
            if (alarmManager == null) {
                scheduleRefresh(context)
            }
        } catch (e: Exception) {
            AppLogger.log(getLogTag(), e.message ?: e.toString())
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        context ?: return
        if (intent?.action == "brimetor.appwidget.refresh") {
            // 收到刷新广播时重新请求组件数据
            context.sendBroadcast(createRequestIntent(context))
        }
    }

    /**
     * 当去掉组件时会回调此方法
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)

        // 取消定时任务
        if (context != null) {
            // Same receiver, action and request code as in scheduleRefresh, so the cancel reaches
            // the scheduled alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                getWidgetId(),
                createRequestIntent(context),
                PendingIntent.FLAG_IMMUTABLE
            )
            // Taken from the system: the disable broadcast comes to a fresh instance, whose field
            // is null.
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
            pendingIntent.cancel()
        }
        alarmManager = null
    }

    /**
     * Removing the mark makes onUpdate treat the id as new again.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        if (context != null && appWidgetIds != null) {
            for (appWidgetId in appWidgetIds) {
                SukiPrefs.removeKey(context, "memorial_$appWidgetId")
                SukiPrefs.removeKey(context, "suki_install_widget_$appWidgetId")
            }
        }
    }
}
