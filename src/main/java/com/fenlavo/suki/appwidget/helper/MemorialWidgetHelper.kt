/*
 * Builds the home-screen views for memorial-day countdown widgets in small and medium sizes, and
 * works out the day counts they display. updateSmallWidget or updateMediumWidget calls the
 * matching create method, which picks a layout by style and has bindWidgetData fill in the texts
 * and colours. It then loads a background image and writes the model id into the options Bundle
 * and into SukiPrefs under "memorial_<appWidgetId>". The caller then attaches the click intent and
 * pushes the options and the views to AppWidgetManager. Lunar dates are counted with daysUntil and
 * daysBetween; solar dates are counted with DateUtil.
 */
package com.fenlavo.suki.appwidget.helper

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import app.log.AppLogger
import app.memorial.DateUtil
import app.memorial.DensityUtil
import app.memorial.SukiPrefs
import cn.hutool.core.date.DateTime
import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.R
import com.fenlavo.suki.appwidget.model.MemorialWidgetModel
import com.fenlavo.suki.lunar.LunarDate
import com.fenlavo.suki.lunar.LunarYearCursor
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

object MemorialWidgetHelper {

    @Throws(ParseException::class)
    fun resolveNextDate(now: DateTime, startDate: DateTime, isYearRepeat: Boolean): DateTime {
        if (!isYearRepeat) return startDate
        return findNextLunarDate(now, startDate)
    }

    @Throws(ParseException::class)
    fun findNextLunarDate(now: DateTime, startDate: DateTime): DateTime {
        val startLunar = LunarDate.from(startDate)
        val month = startLunar.month
        val day = startLunar.day

        // 从 startDate 提取时分秒，用于与新年份拼接
        val hour = startDate.hour(true)
        val minute = startDate.minute()
        val second = startDate.second()

        // Starting one lunar year back lets an occurrence from the previous lunar year that lands
        // early in the current Gregorian year still be found.
        var yearCursor = LunarYearCursor(now.year() - 1)
        while (true) {
            val monthInfo = yearCursor.monthInfo(month)
            // Years where the month is missing or too short for the day are skipped; for example,
            // day 30 is skipped in a 29-day month.
            if (monthInfo != null && monthInfo.days >= day) {
                val candidate = DateTime(
                    SimpleDateFormat(
                        "yyyy-MM-dd", Locale.getDefault()
                    ).parse(
                        LunarDate.of(yearCursor.year, month, day, 0, 0, 0).toDate().toString()
                    )
                )
                // Today at midnight, built from Hutool's zero-based month, so the comparison is by
                // day and an occurrence falling today still qualifies.
                val today = createDateTime(now.year(), now.month(), now.dayOfMonth())
                if (!candidate.isBefore(today)) {
                    // Rebuilt with startDate's hour, minute and second, which are only used to
                    // build the returned date.
                    return DateTime(
                        SimpleDateFormat(
                            "yyyy-MM-dd", Locale.getDefault()
                        ).parse(
                            LunarDate.of(yearCursor.year, month, day, hour, minute, second).toDate()
                                .toString()
                        )
                    )
                }
            }
            yearCursor = yearCursor.next(1)
        }
    }

    @Throws(ParseException::class)
    fun daysUntil(startDate: DateTime, isYearRepeat: Boolean, countMode: Int): Int {
        val now = DateTime.now()
        val next = resolveNextDate(now, startDate, isYearRepeat)
        val rawDays = abs(daysBetween(now, next))
        // Compares startDate's Gregorian month and day with today's, and returns 0 on a match
        // before any counting applies.
        if (isYearRepeat && startDate.month() == now.month() && startDate.dayOfMonth() == now.dayOfMonth()) {
            return 0
        }
        return when {
            // After abs, this branch is reached only when rawDays is 0.
            rawDays <= 0 -> rawDays
            // countMode adds the start day for one-off events: a start 10 days ago with countMode
            // 1 gives 11.
            !isYearRepeat -> rawDays + countMode
            else -> rawDays
        }
    }

    /**
     * Builds the wide layout; on null data or any exception it returns the default views and
     * records id -1.
     */
    fun createMediumWidgetView(
        context: Context,
        widgetData: MemorialWidgetModel?,
        appWidgetId: Int,
        options: Bundle
    ): RemoteViews {
        AppLogger.log("MemorialWidgetUpdateViewUtil", "createMediumWidgetView")
        try {
            if (widgetData != null) {
                AppLogger.log("MemorialWidgetUpdateViewUtil", "widgetData $widgetData")

                // Unknown styles fall back to the first medium layout, as does the default image
                // below.
                val layoutResId = when (widgetData.style) {
                    "5" -> R.layout.medium_widget_one
                    "6" -> R.layout.medium_widget_two
                    else -> R.layout.medium_widget_one
                }
                val views = RemoteViews(context.packageName, layoutResId)

                bindWidgetData(widgetData, views)

                var imageUrl = widgetData.backgroundImage
                if (imageUrl.isEmpty()) {
                    imageUrl = when (widgetData.style) {
                        "5" -> "https://cdn.widgets.example/suki/user/memorial/jnr_ys5_img_new.webp"
                        "6" -> "https://cdn.widgets.example/suki/user/memorial/jnr_ys6_img_new.webp"
                        else -> "https://cdn.widgets.example/suki/user/memorial/jnr_ys5_img_new.webp"
                    }
                }
                // The target size is converted from dp to pixels, 329 by 155 dp for this layout.
                BaseWidgetViewHelper.loadImageIntoWidget(
                    context,
                    imageUrl,
                    appWidgetId,
                    R.id.background,
                    views,
                    16f,
                    Pair(DensityUtil.dpToPx(329f).toInt(), DensityUtil.dpToPx(155f).toInt())
                )

                // The id travels to the widget options, and the prefs key links this appWidgetId
                // to the model; neither is written as a real id on the fallback paths.
                options.putInt("id", widgetData.id)
                SukiPrefs.saveInt(context, "memorial_$appWidgetId", widgetData.id)

                return views
            } else {
                AppLogger.log("MemorialWidgetUpdateViewUtil", "widgetData null")
                val views =
                    BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, false)
                options.putInt("id", -1)
                return views
            }
        } catch (e: Exception) {
            options.putInt("id", -1)
            val views = BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, false)
            AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
            return views
        }
    }

    /**
     * Works the same way as createMediumWidgetView, with styles 1 to 4, a square 155 by 155 dp
     * image and true passed to createDefaultViews.
     */
    fun createSmallWidgetView(
        context: Context,
        widgetData: MemorialWidgetModel?,
        appWidgetId: Int,
        options: Bundle
    ): RemoteViews {
        AppLogger.log("MemorialWidgetUpdateViewUtil", "createSmallWidgetView")
        try {
            if (widgetData != null) {
                AppLogger.log("MemorialWidgetUpdateViewUtil", "widgetData $widgetData")

                val layoutResId = when (widgetData.style) {
                    "1" -> R.layout.small_widget_one
                    "2" -> R.layout.small_widget_two
                    "3" -> R.layout.small_widget_three
                    "4" -> R.layout.small_widget_four
                    else -> R.layout.small_widget_one
                }
                val views = RemoteViews(context.packageName, layoutResId)

                bindWidgetData(widgetData, views)

                var imageUrl = widgetData.backgroundImage
                if (imageUrl.isEmpty()) {
                    imageUrl = when (widgetData.style) {
                        "1" -> "https://cdn.widgets.example/suki/user/memorial/jnr_ys2_img_new.webp"
                        "2" -> "https://cdn.widgets.example/suki/user/memorial/jnr_ys1_img_new.webp"
                        "3" -> "https://cdn.widgets.example/suki/user/memorial/jnr_ys3_img_new.webp"
                        "4" -> "https://cdn.widgets.example/suki/user/memorial/jnr_ys4_img_new.webp"
                        else -> "https://cdn.widgets.example/suki/user/memorial/jnr_ys2_img_new.webp"
                    }
                }
                BaseWidgetViewHelper.loadImageIntoWidget(
                    context,
                    imageUrl,
                    appWidgetId,
                    R.id.background,
                    views,
                    16f,
                    Pair(DensityUtil.dpToPx(155f).toInt(), DensityUtil.dpToPx(155f).toInt())
                )

                options.putInt("id", widgetData.id)
                SukiPrefs.saveInt(context, "memorial_$appWidgetId", widgetData.id)

                return views
            } else {
                AppLogger.log("MemorialWidgetUpdateViewUtil", "widgetData null")
                val views =
                    BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
                options.putInt("id", -1)
                return views
            }
        } catch (e: Exception) {
            options.putInt("id", -1)
            val views = BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
            AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
            return views
        }
    }

    /**
     * Counts calendar-day boundaries and ignores time of day, so the result is negative when two
     * is earlier than one.
     */
    fun daysBetween(one: DateTime, two: DateTime): Int {
        if (two.isBefore(one)) {
            return -daysBetween(two, one)
        }
        val y1 = one.year()
        var y2: Int = two.year()
        // Example: one is 30 Dec 2023 (day 364) and two is 2 Jan 2025. That gives 365 − 364 = 1,
        // plus 366 for 2024, plus 2, which is 369.
        if (y1 == y2) return two.dayOfYear() - one.dayOfYear()
        var days = daysInYear(one) - one.dayOfYear()
        y2 = y1 + 1
        while (y2 < two.year()) {
            // January 1 of each full middle year is built only to ask whether that year is a leap
            // year.
            days += daysInYear(createDateTime(y2))
            y2++
        }
        days += two.dayOfYear()
        return days


    }

    fun daysInYear(date: DateTime): Int {
        if (date.isLeapYear) {
            return 366
        }
        return 365
    }

    /**
     * `month` is zero-based as in `Calendar`, so the defaults give January 1 of `year`, at
     * midnight.
     */
    fun createDateTime(
        year: Int, month: Int = 0, date: Int = 1, hour: Int = 0, minute: Int = 0, second: Int = 0
    ): DateTime {
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DATE, date)
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, second)
        calendar.set(Calendar.MILLISECOND, 0)

        return DateTime(calendar.time)
    }

    fun applyDefaultTextColor(views: RemoteViews) {
        try {
            // 0xFF444444 is a Long wider than six hex digits, so %06X prints all eight,
            // "#FF444444", which parseColor reads as ARGB with full alpha.
            val colorString = String.format("#%06X", 0xFF444444)
            val parsedColor = Color.parseColor(colorString)
            views.setTextColor(R.id.title, parsedColor)
            views.setTextColor(R.id.date, parsedColor)
            views.setTextColor(R.id.day, parsedColor)
            views.setTextColor(R.id.start, parsedColor)
            views.setTextColor(R.id.end, parsedColor)
        } catch (e: Exception) {
            AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
        }
    }

    /**
     * Fills the title, date, count and label texts and the text colours; any exception is logged
     * and leaves the views partly bound.
     */
    fun bindWidgetData(widgetData: MemorialWidgetModel, views: RemoteViews) {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val startDate = sdf.parse(widgetData.date)?.time
            val currentTimeMillis = System.currentTimeMillis()
            // The start date is parsed at midnight, so the event counts as passed from its first
            // moment; a null parse result counts as 0 and therefore as passed.
            val isPassed = currentTimeMillis > (startDate ?: 0L)

            val localDate = if (widgetData.isYearRepet) {
                DateUtil.formatAnnualMonthDay(widgetData.date, widgetData.isLunar)
            } else {
                DateUtil.formatDate(widgetData.date, widgetData.isLunar)
            }

            var days: String
            if (widgetData.isLunar) {
                // The lunar path gets the parsed date at midnight; countMode is 1 only when the
                // start day itself is counted.
                val daysNum = daysUntil(
                    DateTime(startDate ?: 0L),
                    widgetData.isYearRepet,
                    if (widgetData.isContainStart) 1 else 0
                )
                days = daysNum.toString()
            } else {
                // The solar path counts with DateUtil on the normalized date string, and never
                // calls daysUntil.
                val isoDate = DateUtil.normalizeDate(widgetData.date)
                days = if (widgetData.isYearRepet) {
                    val nextDate = DateUtil.getNextAnniversaryDate(isoDate)
                    DateUtil.getDaysBetween(nextDate).toString()
                } else if (isPassed) {
                    if (widgetData.isContainStart) {
                        val previousDate = DateUtil.getPreviousDay(isoDate)
                        DateUtil.getDaysBetween(previousDate).toString()
                    } else {
                        DateUtil.getDaysBetween(isoDate).toString()
                    }
                } else {
                    if (widgetData.isContainStart) {
                        val nextDate = DateUtil.nextDay(isoDate)
                        DateUtil.getDaysBetween(nextDate).toString()
                    } else {
                        DateUtil.getDaysBetween(isoDate).toString()
                    }
                }
            }

            // A zero count is replaced by the literal "今天", and the start and end labels around
            // the number are hidden; any other count shows them again.
            if (days == "0") {
                days = "今天"
                views.setViewVisibility(R.id.start, View.GONE)
                views.setViewVisibility(R.id.end, View.GONE)
            } else {
                views.setViewVisibility(R.id.start, View.VISIBLE)
                views.setViewVisibility(R.id.end, View.VISIBLE)
            }

            // Yearly and future events get "还有"; only past one-off events get "已经".
            val startText = if (widgetData.isYearRepet) {
                "还有"
            } else if (isPassed) {
                "已经"
            } else {
                "还有"
            }

            views.setTextViewText(R.id.title, widgetData.title)
            views.setTextViewText(R.id.date, localDate)
            views.setTextViewText(R.id.day, days)
            views.setTextViewText(R.id.start, startText)
            if (widgetData.fontColor.isNotEmpty()) {
                try {
                    // fontColor is a decimal number written out as hex. For example, "16777215"
                    // becomes "#FFFFFF" and "4294967295" becomes "#FFFFFFFF". A seven-digit result
                    // such as "#1000000", or a non-number, throws and falls back to the default
                    // colour.
                    val colorString = String.format("#%06X", widgetData.fontColor.toLong())
                    val parsedColor = Color.parseColor(colorString)
                    views.setTextColor(R.id.title, parsedColor)
                    views.setTextColor(R.id.date, parsedColor)
                    views.setTextColor(R.id.day, parsedColor)
                    views.setTextColor(R.id.start, parsedColor)
                    views.setTextColor(R.id.end, parsedColor)
                } catch (e: Exception) {
                    applyDefaultTextColor(views)
                }
            } else {
                applyDefaultTextColor(views)
            }
        } catch (e: Exception) {
            AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
        }
    }

    fun bindClickIntent(views: RemoteViews, context: Context) {
        try {
            // The explicit component and the flags bring an existing MainActivity task to the
            // front instead of stacking a new one. The data URI carries the route to open.
            val main = Intent(Intent.ACTION_MAIN).apply {
                setPackage(context.packageName)
                component = ComponentName(context, MainActivity::class.java)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                data = Uri.parse("suki://appwidget?from=distance&to=/mine/small_part")
            }
            // Every widget uses request code 1 with an equal intent, so they share one
            // PendingIntent; FLAG_IMMUTABLE is required for PendingIntents on newer Android
            // versions.
            val pendingIntent = PendingIntent.getActivity(
                context, 1, main, PendingIntent.FLAG_IMMUTABLE, null
            )
            views.setOnClickPendingIntent(R.id.rootView, pendingIntent)
        } catch (e: Exception) {
            AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
        }
    }

    fun updateMediumWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        widgetData: MemorialWidgetModel?
    ) {
        // The order matters: the create call fills options before they are pushed, and the click
        // handler is attached before updateAppWidget sends the views.
        try {
            val options = Bundle()

            val views = createMediumWidgetView(context, widgetData, appWidgetId, options)

            bindClickIntent(views, context)

            // Stores the model id (or -1) on the widget's options so that later updates can read
            // which memorial it shows.
            appWidgetManager.updateAppWidgetOptions(appWidgetId, options)

            appWidgetManager.updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
        }
    }

    fun updateSmallWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        widgetData: MemorialWidgetModel?
    ) {
        // Mirrors updateMediumWidget, using the small layout builder.
        try {
            val options = Bundle()

            val views = createSmallWidgetView(context, widgetData, appWidgetId, options)

            bindClickIntent(views, context)

            appWidgetManager.updateAppWidgetOptions(appWidgetId, options)

            appWidgetManager.updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
        }
    }
}
