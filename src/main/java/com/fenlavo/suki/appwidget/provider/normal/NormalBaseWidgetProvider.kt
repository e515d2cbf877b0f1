/*
 * Shared behavior for the non-memorial widgets, which subclasses configure through request code,
 * provider name and log tag. On update, each newly seen widget id is marked in preferences,
 * reported to analytics and drawn with the default model for its provider name; ids already marked
 * are left as they are. A non-empty update on an instance with no alarmManager yet sends a data
 * request to NormalAppWidgetRequestBroadcastReceiver and sets a two-hour repeating alarm for it.
 * Refresh broadcasts resend the request, disabling cancels the alarm, and deleting clears install
 * marks.
 */
package com.fenlavo.suki.appwidget.provider.normal

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent

import com.fenlavo.suki.CreateWidgetStatus
import com.fenlavo.suki.R
import com.fenlavo.suki.WidgetChannel
import com.fenlavo.suki.appwidget.helper.BaseWidgetViewHelper
import com.fenlavo.suki.appwidget.model.BaseWidgetModel
import com.fenlavo.suki.appwidget.receiver.NormalAppWidgetRequestBroadcastReceiver

import app.log.AppLogger
import app.memorial.SukiPrefs
import top.brimetor.cf_base_analysis.CFAnalysisHelper

abstract class NormalBaseWidgetProvider : AppWidgetProvider() {

    abstract fun getWidgetId(): Int
    abstract fun getProviderName(): String
    abstract fun getLogTag(): String

    /**
     * Set by scheduleRefresh and cleared by onDisabled; onUpdate schedules only while it is null.
     */
    var alarmManager: AlarmManager? = null

    /**
     * One receiver and action serve all normal providers; the "provider" extra is what tells them
     * apart.
     */
    fun createRequestIntent(context: Context): Intent {
        return Intent(
            context.applicationContext,
            NormalAppWidgetRequestBroadcastReceiver::class.java
        ).apply {
            action = "action_request_widget_data"
            putExtra("provider", getProviderName())
        }
    }

    /**
     * Display name for the "Widgets.Set" event. Two entries come from string resources, hence the
     * Context, and unknown names give an empty string.
     */
    fun getWidgetName(context: Context): String {
        val name = getProviderName()
        val widgetName = when (name) {
            "DaoDaoSmallWidgetProvider" -> "叨叨小组件"
            "QuestionSmallWidgetProvider" -> "问答小组件"
            "MoodSmallWidgetProvider" -> "心情小组件"
            "PetSmallWidgetProvider" -> "宠物小组件"
            "MenstruationSmallWidgetProvider" -> "经期小组件"
            "BetterSmallWidgetProvider" -> "一起better小组件"
            "CompanionSmallWidgetProvider" -> context.getString(R.string.companion_small_widget)
            "IntimacyMediumWidgetProvider" -> "亲密度中组件"
            "MoodMediumWidgetProvider" -> "心情中组件"
            "TodayMoodMediumWidgetProvider" -> context.getString(R.string.today_mood_medium_widget)
            else -> ""
        }
        return widgetName
    }

    /**
     * Requests data now, then sets an RTC_WAKEUP repeating alarm from now at 7,200,000 ms
     * (two-hour) intervals. Using getWidgetId as the request code keeps each provider's
     * PendingIntent apart, since matching ignores the "provider" extra. Failures are only logged.
     */
    fun scheduleRefresh(context: Context) {
        try {
            alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val requestIntent = createRequestIntent(context)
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
        if (context == null || appWidgetManager == null || appWidgetIds == null) return
        try {
            if (appWidgetIds.isNotEmpty()) {
                appWidgetIds.forEach {
                    val installMark = SukiPrefs.readInt(context, "suki_install_widget_$it")
                    // -1 counts as unmarked, and the id itself is stored as the mark, so only the
                    // first update for an id draws defaults and posts success.
                    if (installMark == -1) {
                        SukiPrefs.saveInt(context, "suki_install_widget_$it", it)
                        CFAnalysisHelper.trackEvent("Widgets.Set",mapOf("name" to getWidgetName(context)))

                        // 首次添加的组件先用默认数据渲染
                        BaseWidgetViewHelper.updateWidget(
                            context,
                            appWidgetManager,
                            it,
                            BaseWidgetModel.fromProviderName(getProviderName(), null)
                        )

                        // 通知组件创建成功
                        WidgetChannel.postStatus(CreateWidgetStatus.SUCCESS)
                    }
                }
                //利用AlarmManager安排定时任务，定时请求组件数据
                if(alarmManager == null){
                    scheduleRefresh(context)
                }
            }

        }catch (e:Exception){
            AppLogger.log(getLogTag(),e.message ?: e.toString())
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
     * Only the install mark is removed, so onUpdate treats the id as unmarked again.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        if (context != null && appWidgetIds != null) {
            for (appWidgetId in appWidgetIds) {
                SukiPrefs.removeKey(context, "suki_install_widget_$appWidgetId")
            }
        }
    }
}
