/*
 * Keeps a small question widget's countdown going. On the "action_refresh_question_seconds"
 * broadcast it shows the remaining seconds carried in the intent, subtracts the whole seconds
 * elapsed since the intent's "initiatedTime", and schedules the next refresh through
 * QuestionWidgetUpdateViewUtil while time is left. When widgets are deleted, each one's refresh
 * alarm is cancelled, so no countdown keeps firing for a widget that no longer exists.
 */
package com.fenlavo.suki.appwidget.provider.normal

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import com.fenlavo.suki.appwidget.helper.QuestionWidgetUpdateViewUtil

class QuestionSmallWidgetProvider : NormalBaseWidgetProvider() {

    private val className = QuestionSmallWidgetProvider::class.java.simpleName

    companion object {
        const val TAG = "QuestionSmallWidgetProvider"
        const val REQUEST_CODE = 10093
    }

    override fun getWidgetId() = REQUEST_CODE

    override fun getProviderName() = TAG

    override fun getLogTag() = className

    /**
     * The base handling runs first, and then each removed widget id has its alarm cancelled; null
     * or empty id arrays are skipped.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        if (context == null || appWidgetIds == null) {
            return
        }
        if (appWidgetIds.isNotEmpty()) {
            for (appWidgetId in appWidgetIds) {
                QuestionWidgetUpdateViewUtil.cancelRefreshAlarm(context, appWidgetId)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The super call runs before the action check, so standard widget broadcasts still reach
        // the base provider.
        super.onReceive(context, intent)
        if (context == null || intent == null) {
            return
        }
        val action = intent.action
        if (action == "action_refresh_question_seconds") {
            // A missing widget id falls back to -1, which skips both the view update and the
            // rescheduling.
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
            val remainingTime = intent.getIntExtra("remainingSeconds", 0)
            val initiatedTime = intent.getLongExtra("initiatedTime", 0)
            if (appWidgetId != -1) {
                // 更新组件剩余时间
                val appWidgetManager = AppWidgetManager.getInstance(context)
                // The view shows remainingSeconds exactly as sent in the intent, before the
                // elapsed time is subtracted.
                QuestionWidgetUpdateViewUtil.updateRemainingTime(context, appWidgetManager, appWidgetId, remainingTime)
                // Integer division drops fractions: sent with 300 seconds and received 12.9 s
                // later gives 12 and a new remaining time of 288.
                val initiatedTimeDiff = ((System.currentTimeMillis() - initiatedTime) / 1000L).toInt()
                val newRemainingTime = remainingTime - initiatedTimeDiff
                // At zero or below no alarm is set, so the countdown chain ends here.
                if (newRemainingTime > 0) {
                    // 安排下一次刷新
                    QuestionWidgetUpdateViewUtil.scheduleRefreshAlarm(context, appWidgetId, newRemainingTime)
                }
            }
        }
    }
}
