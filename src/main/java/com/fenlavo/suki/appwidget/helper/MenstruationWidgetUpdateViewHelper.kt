/*
 * Builds the RemoteViews for the menstruation home-screen widget in a medium and a small size and
 * pushes them to AppWidgetManager. updateWidget picks createSmallViews or createMediumViews by
 * isSmall, attaches a tap intent that opens MainActivity with a deep-link URI, then calls
 * updateAppWidget. Each builder first hides every status panel, then reveals the one chosen by
 * widgetData.status (0 to 5) and fills its text, mostly through setNormalContent or
 * setRemainingContent. A null model, or any exception while building, yields a fallback layout
 * from BaseWidgetViewHelper instead of the status layout.
 */
package com.fenlavo.suki.appwidget.helper

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import app.log.AppLogger
import app.memorial.DateUtil
import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.R
import com.fenlavo.suki.appwidget.model.MenstruationWidgetModel
import java.util.Calendar

/**
 * 经期小组件视图更新
 */
object MenstruationWidgetUpdateViewHelper {

    private const val TAG = "MenstruationWidgetUpdateViewHelper"

    /**
     * Medium layout: a null model gives createAlternateViews(…, false); otherwise it shows today's
     * date header plus one status panel.
     */
    fun createMediumViews(context: Context, widgetData: MenstruationWidgetModel?, appWidgetId: Int): RemoteViews {
        return try {
            if (widgetData == null) {
                AppLogger.log(TAG, "widgetData null")
                BaseWidgetViewHelper.createAlternateViews(context, appWidgetId, false)
            } else {
                AppLogger.log(TAG, "widgetData $widgetData")
                val views = RemoteViews(context.packageName, R.layout.menstruation_mediuml_widget)
                BaseWidgetViewHelper.loadRoundedBackground(context, views, appWidgetId, R.id.menstruation_background_iv, R.drawable.zzj_jq_img)

                // Reset every panel before the status switch; RemoteViews replays its actions in
                // order, so the later VISIBLE calls win over these GONE calls.
                views.setViewVisibility(R.id.menstruation_warning_tv, View.GONE)
                views.setViewVisibility(R.id.menstruation_date_ll, View.VISIBLE)
                views.setViewVisibility(R.id.menstruation_normal_view, View.GONE)
                views.setViewVisibility(R.id.menstruation_without_record_view, View.GONE)

                // The date header is filled for every status, even status 0, which hides it again
                // below.
                updateDateViews(views)

                // A status outside 0..5 matches no branch, so all status panels stay hidden and
                // only the date row shows.
                when (widgetData.status) {
                    // Status 0 swaps the date row for the warning text and fills no status panel.
                    0 -> {
                        views.setViewVisibility(R.id.menstruation_warning_tv, View.VISIBLE)
                        views.setViewVisibility(R.id.menstruation_date_ll, View.GONE)
                    }

                    // Example: day = 3 shows "月经第", "3", "天" on top and "预测<month-day>结束" below,
                    // with the date formatted by DateUtil.toChineseMonthDay.
                    1 -> { // 经期中
                        setNormalContent(
                            views,
                            "月经第",
                            widgetData.day.toString(),
                            "天",
                            "预测${DateUtil.toChineseMonthDay(widgetData.date)}结束"
                        )
                    }

                    // An empty prefix leaves only the number and "天后月经到来", e.g. day = 5 reads as
                    // "5天后月经到来".
                    2 -> { // 经期预测中
                        setNormalContent(
                            views,
                            "",
                            widgetData.day.toString(),
                            "天后月经到来",
                            "预测${DateUtil.toChineseMonthDay(widgetData.date)}到来"
                        )
                    }

                    3 -> { // 月经推迟
                        setNormalContent(
                            views,
                            "月经推迟",
                            widgetData.day.toString(),
                            "天",
                            "预测${DateUtil.toChineseMonthDay(widgetData.date)}到来"
                        )
                    }

                    // Status 4 reveals the no-record panel and sets no text, so day and date are
                    // unused.
                    4 -> { // 无记录
                        views.setViewVisibility(R.id.menstruation_without_record_view, View.VISIBLE)
                    }

                    // Status 5 ignores widgetData.date and shows the fixed text "今日结束".
                    5 -> { // 已结束
                        setNormalContent(
                            views,
                            "第",
                            widgetData.day.toString(),
                            "天",
                            "今日结束"
                        )
                    }
                }
                views
            }
        } catch (e: Exception) {
            // Any failure is logged and replaced by the same fallback as a null model.
            AppLogger.log(TAG, e.message ?: e.toString())
            BaseWidgetViewHelper.createAlternateViews(context, appWidgetId, false)
        }
    }

    /**
     * Small layout: it uses createDefaultViews(…, true) as its fallback, has no date header and
     * adds a separate finish panel.
     */
    fun createSmallViews(context: Context, widgetData: MenstruationWidgetModel?, appWidgetId: Int): RemoteViews {
        return try {
            if (widgetData == null) {
                AppLogger.log(TAG, "widgetData null")
                BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
            } else {
                AppLogger.log(TAG, "widgetData $widgetData")
                val views = RemoteViews(context.packageName, R.layout.menstruation_small_widget)
                BaseWidgetViewHelper.loadRoundedBackground(context, views, appWidgetId, R.id.menstruation_background_iv, R.drawable.xzj_jq_img)

                views.setViewVisibility(R.id.menstruation_warning_tv, View.GONE)
                views.setViewVisibility(R.id.menstruation_normal_view, View.GONE)
                views.setViewVisibility(R.id.menstruation_without_record_view, View.GONE)
                views.setViewVisibility(R.id.menstruation_finish_view, View.GONE)

                when (widgetData.status) {
                    0 -> {
                        views.setViewVisibility(R.id.menstruation_warning_tv, View.VISIBLE)
                    }

                    1 -> { // 经期中
                        // Example: day = 5 shows "第5天" above the formatted date followed by "结束".
                        setRemainingContent(views, "第${widgetData.day}天", widgetData.date, "结束")
                    }

                    2 -> { // 经期预测中
                        setRemainingContent(views, "还有${widgetData.day}天", widgetData.date, "到来")
                    }

                    3 -> { // 月经推迟
                        setRemainingContent(views, "推迟${widgetData.day}天", widgetData.date, "到来")
                    }

                    4 -> { // 无记录
                        views.setViewVisibility(R.id.menstruation_without_record_view, View.VISIBLE)
                    }

                    // Unlike the medium layout, status 5 uses the dedicated finish panel instead
                    // of the normal panel.
                    5 -> { // 已结束
                        views.setViewVisibility(R.id.menstruation_finish_view, View.VISIBLE)
                        views.setTextViewText(R.id.menstruation_finish_day_tv, "第${widgetData.day}天")
                    }
                }
                views
            }
        } catch (e: Exception) {
            AppLogger.log(TAG, e.message ?: e.toString())
            BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values (SUNDAY = 1 to SATURDAY = 7) to English names; any other
     * value yields an empty string.
     */
    fun getWeekdayName(dayOfWeek: Int): String {
        return when (dayOfWeek) {
            Calendar.SUNDAY -> "Sunday"
            Calendar.MONDAY -> "Monday"
            Calendar.TUESDAY -> "Tuesday"
            Calendar.WEDNESDAY -> "Wednesday"
            Calendar.THURSDAY -> "Thursday"
            Calendar.FRIDAY -> "Friday"
            Calendar.SATURDAY -> "Saturday"
            else -> ""
        }
    }

    /**
     * Reads the current date from Calendar.getInstance(), so it follows the device's default time
     * zone at the moment of the call.
     */
    fun updateDateViews(views: RemoteViews) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so a value of 2 is displayed as 3月.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val weekDay = calendar.get(Calendar.DAY_OF_WEEK)
        views.setTextViewText(R.id.menstruation_date_year_month_tv, "${year}年${month}月")
        views.setTextViewText(R.id.menstruation_date_day_tv, day.toString())
        views.setTextViewText(R.id.menstruation_date_week_tv, getWeekdayName(weekDay))
    }

    /**
     * Makes taps on R.id.rootView launch MainActivity; a failure is only logged, leaving the views
     * without a tap action.
     */
    fun setOpenAppIntent(views: RemoteViews, context: Context) {
        try {
            val intent = Intent(Intent.ACTION_MAIN).apply {
                setPackage(context.packageName)
                component = ComponentName(context, MainActivity::class.java)
                // NEW_TASK is required because the activity is started from outside an activity
                // context; the other two flags bring an existing MainActivity forward.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                // This deep link targets /menstruation; the mood helper sends /diary.
                data = Uri.parse("suki://appwidget?from=distance&to=/menstruation")
            }
            // Request code 1 is also used by the mood helper; the differing data URI still keeps
            // the two PendingIntents apart, because Intent.filterEquals compares data.
            views.setOnClickPendingIntent(
                R.id.rootView, PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE, null)
            )
        } catch (e: Exception) {
            AppLogger.log(TAG, e.message ?: e.toString())
        }
    }

    /**
     * 设置正在月经、预测月经组件内容
     */
    fun setNormalContent(views: RemoteViews, topPrefixText: String, number: String, topSuffixText: String, bottomText: String) {
        views.setViewVisibility(R.id.menstruation_normal_view, View.VISIBLE)
        views.setTextViewText(R.id.menstruation_normal_top_prefix_tv, topPrefixText)
        views.setTextViewText(R.id.menstruation_normal_top_day_tv, number)
        views.setTextViewText(R.id.menstruation_normal_top_suffix_tv, topSuffixText)
        views.setTextViewText(R.id.menstruation_normal_bottom_tv, bottomText)
    }

    /**
     * Used by the small layout: it writes the top text, the date converted by
     * DateUtil.toChineseMonthDay and a suffix into the normal panel and makes that panel visible.
     */
    fun setRemainingContent(views: RemoteViews, topText: String, date: String, bottomSuffixText: String) {
        views.setViewVisibility(R.id.menstruation_normal_view, View.VISIBLE)
        views.setTextViewText(R.id.menstruation_remaining_tv, topText)
        views.setTextViewText(R.id.menstruation_date_tv, DateUtil.toChineseMonthDay(date))
        views.setTextViewText(R.id.menstruation_date_suffix_tv, bottomSuffixText)
    }

    /**
     * Entry point for one widget instance; isSmall selects the layout size, and a null model still
     * produces fallback views that get pushed.
     */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, isSmall: Boolean, widgetData: MenstruationWidgetModel?) {
        try {
            val views = if (isSmall) {
                createSmallViews(context, widgetData, appWidgetId)
            } else {
                createMediumViews(context, widgetData, appWidgetId)
            }
            // The tap intent is attached after building, so it also applies to the fallback views
            // returned on null data or errors.
            setOpenAppIntent(views, context)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            AppLogger.log(TAG, e.message ?: e.toString())
        }
    }

}
