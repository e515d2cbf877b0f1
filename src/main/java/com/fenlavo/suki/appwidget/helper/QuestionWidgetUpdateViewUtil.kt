/*
 * Builds and refreshes the RemoteViews for a small question widget whose look depends on a numeric
 * status in QuestionWidgetModel. updateWidget asks buildViews for a full view tree, which loads
 * the rounded background and hands off to bindStatus, then attaches a launch click and pushes it
 * all with updateAppWidget. bindStatus first cancels any pending refresh alarm for that widget
 * and, only for the countdown status, schedules a new one-shot alarm one minute out that
 * broadcasts to QuestionSmallWidgetProvider. updateRemainingTime is the lighter path for such
 * refreshes: it patches only the countdown text, background and click onto the widget the host
 * already shows. Alarms are keyed by widget id, so each widget has at most one pending refresh.
 */
package com.fenlavo.suki.appwidget.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.widget.RemoteViews
import app.log.AppLogger
import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.R
import com.fenlavo.suki.appwidget.model.QuestionWidgetModel
import com.fenlavo.suki.appwidget.provider.normal.QuestionSmallWidgetProvider

object QuestionWidgetUpdateViewUtil{
    /**
     * Makes the button row visible and sets its label, with the size read as density-independent
     * pixels; bindStatus hides that row first, so only the statuses that call this show a button.
     */
    fun setButtonText(views: RemoteViews, text: String, textSize: Float){
        views.setViewVisibility(
            R.id.question_button_ll,
            android.view.View.VISIBLE
        )
        views.setTextViewText(R.id.question_button_des, text)
        views.setTextViewTextSize(R.id.question_button_des, android.util.TypedValue.COMPLEX_UNIT_DIP, textSize)
    }
    /**
     * Never throws: a null model or any exception while building returns
     * BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true) instead, so callers
     * always get a view tree to push.
     */
    fun buildViews(context: Context, widgetData: QuestionWidgetModel?, appWidgetId: Int): RemoteViews{
        try {
            if (widgetData == null) {
                AppLogger.log("QuestionWidgetUpdateViewUtil", "widgetData null")
                return BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
            }
            AppLogger.log("QuestionWidgetUpdateViewUtil", "widgetData $widgetData")
            val views = RemoteViews(context.packageName, R.layout.question_small_widget)
            BaseWidgetViewHelper.loadRoundedBackground(context,views, appWidgetId, R.id.question_background_iv, R.drawable.sy_wd_ch)
            bindStatus(context, widgetData, views, appWidgetId)
            return views
        }catch (e: Exception){
            val views = BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
            AppLogger.log("QuestionWidgetUpdateViewUtil", e.message ?: e.toString())
            return views
        }

    }
    /**
     * The click is attached after buildViews, so it is bound on the fallback views as well;
     * updateAppWidget replaces everything the host held, unlike the partial path in
     * updateRemainingTime.
     */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, widgetData: QuestionWidgetModel?){
        try {
            val views = buildViews(context, widgetData, appWidgetId)
            bindClickIntent(views, context)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }catch (e: Exception){
            AppLogger.log("QuestionWidgetUpdateViewUtil", e.message ?: e.toString())
        }

    }
    fun bindClickIntent(views: RemoteViews, context: Context){
        try {
            // An explicit component plus package; NEW_TASK is needed to start an activity from
            // outside one, and REORDER_TO_FRONT brings an already running MainActivity forward
            // instead of stacking another.
            val intent = Intent(Intent.ACTION_MAIN).apply {
                setPackage(context.packageName)
                component = ComponentName(context, MainActivity::class.java)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                // Intent.filterEquals compares data, so this PendingIntent stays distinct from
                // another one with the same request code 1 but a different URI.
                data = Uri.parse("suki://appwidget?from=distance&to=/interlocution")
            }
            views.setOnClickPendingIntent(
                R.id.rootView,
                PendingIntent.getActivity(
                    context,
                    1,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE,
                    null
                )
            )
        }catch (e: Exception){
            AppLogger.log("QuestionWidgetUpdateViewUtil", e.message ?: e.toString())
        }
    }
    /**
     * Both rows are hidden and the bottom text shown first, so that only the branch for the
     * current status shows one row (the countdown hides the text). An unknown status leaves both
     * hidden and the bottom text empty.
     */
    fun bindStatus(context: Context, widgetData: QuestionWidgetModel, views: RemoteViews, appWidgetId: Int){
        try {
            views.setViewVisibility(R.id.question_date_ll, android.view.View.GONE)
            views.setViewVisibility(R.id.question_button_ll, android.view.View.GONE)
            views.setViewVisibility(R.id.question_bottom_text, android.view.View.VISIBLE)
            var text = ""
            // 取消旧的提醒（状态离开倒计时后不再刷新）
            cancelRefreshAlarm(context, appWidgetId)
            // Status 0 is the countdown; 1 and 2 show the GO button, each with its own bottom
            // text; 3 shows a smaller button label; any other value keeps the reset state set
            // above.
            when(widgetData.status){
                0 ->{
                    views.setViewVisibility(R.id.question_bottom_text, android.view.View.GONE)
                    views.setViewVisibility(R.id.question_date_ll, android.view.View.VISIBLE)
                    // The model's seconds are shown and also handed to the alarm unchanged; for
                    // example, 5400 shows as 01时30分.
                    val remain = widgetData.seconds
                    views.setTextViewText(
                        R.id.question_date_tv,
                        formatSeconds(remain)
                    )

                    // 设置新的一分钟提醒
                    scheduleRefreshAlarm(context, appWidgetId, remain)
                }
                1 ->{
                    text = "待开启"
                    setButtonText(views, "GO", 24F)
                }
                2 ->{
                    text = "待回答"
                    setButtonText(views, "GO", 24F)
                }
                3 ->{
                    text = "待对方回答"
                    setButtonText(views, "提醒ta", 20F)
                }
            }
            // Runs for every status; for status 0 it writes the empty string into the bottom text
            // that is already hidden.
            views.setTextViewText(R.id.question_bottom_text, text)
        }catch (e: Exception){
            // An error partway through leaves whatever actions were already recorded on the views,
            // and buildViews still returns them.
            AppLogger.log("QuestionWidgetUpdateViewUtil", e.message ?: e.toString())
        }
    }
    /**
     * 将秒数转换为 "xx时xx分" 格式
     */
    fun formatSeconds(seconds: Int): String {
        // Truncates rather than rounds: 3725 gives 1 hour and 125 / 60 = 2 minutes, so the result
        // is "01时02分". Leftover seconds are dropped, and hours above 99 simply widen the field.
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        return String.format("%02d时%02d分", hours, minutes)
    }

    // 安排一次性1分钟刷新提醒
    fun scheduleRefreshAlarm(context: Context, appWidgetId: Int, remainingSeconds: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Carries the widget id, the remaining seconds as passed in, and the wall-clock time of
        // scheduling. Extras are not part of PendingIntent matching, so cancelRefreshAlarm finds
        // this alarm with an extras-free intent that has the same component and action.
        val intent = Intent(context, QuestionSmallWidgetProvider::class.java).apply {
            action = "action_refresh_question_seconds"
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra("remainingSeconds", remainingSeconds)
            putExtra("initiatedTime", System.currentTimeMillis())
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // latest remainingSeconds is what gets delivered.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            appWidgetId, // 使用appWidgetId作为requestCode以确保唯一性
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Elapsed realtime with ELAPSED_REALTIME_WAKEUP means wall-clock changes do not move the
        // trigger, and the device wakes for it.
        val triggerTime = SystemClock.elapsedRealtime() + 60000L

        // 优先使用精确闹钟，若权限不可用回退到非精确
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()){
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent)
        }else{
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerTime,
                pendingIntent
            )
        }
    }

    // 取消提醒
    fun cancelRefreshAlarm(context: Context, appWidgetId: Int) {
        // Builds an intent that filterEquals treats as equal to the scheduled one, with the same
        // request code, so getBroadcast returns the PendingIntent the alarm holds. Cancelling both
        // the alarm and the PendingIntent means the next getBroadcast creates a fresh one. If no
        // alarm was set, this still creates a PendingIntent and then cancels it.
        try {
            val intent = Intent(context, QuestionSmallWidgetProvider::class.java).apply {
                action = "action_refresh_question_seconds"
            }
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
        } catch (e: Exception){
            AppLogger.log("QuestionWidgetUpdateViewUtil", e.message ?: e.toString())
        }
    }
    // 局部更新剩余时间，避免整view更新
    fun updateRemainingTime(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newSecond: Int){
        try {
            // partiallyUpdateAppWidget merges these actions into the views the host already has,
            // so the status rows and visibility stay as bindStatus left them. No new alarm is
            // scheduled here.
            val partialViews = RemoteViews(context.packageName, R.layout.question_small_widget)
            partialViews.setTextViewText(R.id.question_date_tv, formatSeconds(newSecond))
            BaseWidgetViewHelper.loadRoundedBackground(context,partialViews, appWidgetId, R.id.question_background_iv, R.drawable.sy_wd_ch)
            bindClickIntent(partialViews, context)
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, partialViews)
        }catch (e: Exception){
            AppLogger.log("QuestionWidgetUpdateViewUtil", e.message ?: e.toString())
        }
    }
}
