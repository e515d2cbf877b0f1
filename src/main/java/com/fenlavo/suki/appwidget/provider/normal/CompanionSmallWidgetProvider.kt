/*
 * Adds a state-driven refresh to the companion widget on top of the base class's two-hour refresh.
 * scheduleStateAlarm resolves the model's state at the current time. When that state is CHURNED it
 * cancels the alarm; otherwise it sets a one-shot wake-up alarm at the model's next state time.
 * That alarm sends ACTION_REFRESH_STATE to this provider, and onReceive turns it into a data
 * request to NormalAppWidgetRequestBroadcastReceiver. The alarm is cancelled when the last
 * instance is deleted or the provider is disabled.
 */
package com.fenlavo.suki.appwidget.provider.normal

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import com.fenlavo.suki.appwidget.model.CompanionState
import com.fenlavo.suki.appwidget.model.CompanionWidgetModel
import com.fenlavo.suki.appwidget.receiver.NormalAppWidgetRequestBroadcastReceiver

import app.log.AppLogger

class CompanionSmallWidgetProvider : NormalBaseWidgetProvider() {

  override fun getWidgetId() = 10098

  override fun getProviderName() = "CompanionSmallWidgetProvider"

  override fun getLogTag() = "CompanionSmallWidgetProvider"

  /**
   * The state alarm is shared by every instance of this widget, so it is cancelled only when the
   * manager lists no ids left for this component.
   */
  override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
    super.onDeleted(context, appWidgetIds)
    context ?: return

    // 检查是否还有其他 CompanionSmallWidget 实例
    val manager = AppWidgetManager.getInstance(context)
    val thisWidget = ComponentName(context, CompanionSmallWidgetProvider::class.java)
    val widgetIds = manager.getAppWidgetIds(thisWidget)
    val hasRemainingInstances = widgetIds!!.isNotEmpty()

    // 没有剩余实例时取消整个调度
    if (!hasRemainingInstances) {
      cancelStateAlarm(context)
    }
  }

  override fun onDisabled(context: Context?) {
    super.onDisabled(context)
    context?.let { cancelStateAlarm(it) }
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    super.onReceive(context, intent)
    context ?: return
    // Sends the same intent that createRequestIntent would build for this provider.
    if (intent?.action == ACTION_REFRESH_STATE) {
      // 本地状态切换闹钟：发起一次数据请求以更新组件
      val requestIntent = Intent(
        context.applicationContext,
        NormalAppWidgetRequestBroadcastReceiver::class.java
      ).apply {
        action = "action_request_widget_data"
        putExtra("provider", "CompanionSmallWidgetProvider")
      }
      context.sendBroadcast(requestIntent)
    }
  }

  /**
   * 管理组件状态切换的本地闹钟。
   */
  companion object {
    private const val ACTION_REFRESH_STATE = "com.fenlavo.suki.action.REFRESH_COMPANION_STATE"

    /**
     * Sets a single alarm; any later alarm needs another call with a current model.
     */
    fun scheduleStateAlarm(context: Context, model: CompanionWidgetModel) {
      val now = System.currentTimeMillis()
      val state = with(CompanionWidgetModel) { model.resolveState(now) }

      // CHURNED 状态时取消调度
      if (state == CompanionState.CHURNED) {
        AppLogger.log(
          "CompanionSmallWidgetProvider",
          "state alarm cancelled state=$state lastCompanionTimestamp=${model.lastCompanionTimestamp} now=$now"
        )
        cancelStateAlarm(context)
        return
      }

      val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
      val pendingIntent = buildStatePendingIntent(context)
      val triggerAt = with(CompanionWidgetModel) { model.nextStateAt(now) }

      manager.cancel(pendingIntent)
      try {
        // From Android 12 (S), exact alarms need the app to be allowed them. Without that, the
        // inexact call is used and may fire after triggerAt. A SecurityException from the exact
        // call falls back to it too.
        if (
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
          !manager.canScheduleExactAlarms()
        ) {
          manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        } else {
          manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        }
      } catch (e: SecurityException) {
        AppLogger.log("CompanionSmallWidgetProvider", "exact alarm unavailable: ${e.message}")
        manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
      }
      AppLogger.log(
        "CompanionSmallWidgetProvider",
        "state alarm scheduled state=$state lastCompanionTimestamp=${model.lastCompanionTimestamp} now=$now triggerAt=$triggerAt delayMs=${triggerAt - now}"
      )
    }

    /**
     * Rebuilds the identical PendingIntent so the cancel matches the scheduled alarm, then cancels
     * the PendingIntent too. With nothing scheduled it only creates and cancels an unused
     * PendingIntent.
     */
    fun cancelStateAlarm(context: Context) {
      val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
      val pendingIntent = buildStatePendingIntent(context)
      manager.cancel(pendingIntent)
      pendingIntent.cancel()
    }

    /**
     * Targets this provider, not the request receiver, so the alarm arrives in onReceive. The
     * fixed request code and action make every call return a matching PendingIntent.
     */
    fun buildStatePendingIntent(context: Context): PendingIntent {
      val intent = Intent(context, CompanionSmallWidgetProvider::class.java).apply {
        action = ACTION_REFRESH_STATE
      }
      return PendingIntent.getBroadcast(
        context,
        10198,
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
      )
    }
  }
}
