/*
 * Builds the RemoteViews for the mood home-screen widget in a medium and a small size and pushes
 * them to AppWidgetManager. The medium size shows a month title, the day numbers of the last seven
 * days ending today, and two rows of seven mood icons taken from widgetData.self and
 * widgetData.other. The small size shows the mood image and avatar of the first two entries of
 * widgetData.moodData. updateWidget picks the builder by isSmall, attaches a tap intent that opens
 * MainActivity with a /diary deep link, and then calls updateAppWidget. A null model or any
 * exception while building yields fallback views from BaseWidgetViewHelper.
 */
package com.fenlavo.suki.appwidget.helper

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import app.log.AppLogger
import app.memorial.DensityUtil
import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.R
import com.fenlavo.suki.appwidget.model.MoodWidgetModel
import java.util.Calendar

object MoodWidgetUpdateViewHelper {

    private const val TAG = "MoodWidgetUpdateViewHelper"

    /**
     * Medium layout: a null model or any exception gives createAlternateViews(…, false).
     */
    fun createMediumViews(context: Context, widgetData: MoodWidgetModel?, appWidgetId: Int): RemoteViews {
        return try {
            if (widgetData == null) {
                AppLogger.log(TAG, "widgetData null")
                BaseWidgetViewHelper.createAlternateViews(context, appWidgetId, false)
            } else {
                AppLogger.log(TAG, "widgetData $widgetData")
                val views = RemoteViews(context.packageName, R.layout.mood_medium_widget)
                BaseWidgetViewHelper.loadRoundedBackground(context, views, appWidgetId, R.id.mood_background_iv, R.drawable.zzj_xq_img)

                // This one Calendar instance is mutated by the loop below, so month and year are
                // read before it moves back.
                val calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH) + 1
                val day = calendar.get(Calendar.DAY_OF_MONTH)

                // The title uses the current month and year, even when some of the earlier days
                // fall in the previous month.
                views.setTextViewText(R.id.mood_medium_title_tv, "${month}月，$year")
                // Today always occupies the day7 slot, the rightmost of the seven.
                views.setTextViewText(R.id.mood_medium_day7_tv, day.toString())
                // 前6天
                for (i in 1..6) {
                    // Each step goes back one day, and Calendar rolls across month boundaries; on
                    // the 1st, i = 1 yields the last day of the previous month.
                    calendar.add(Calendar.DAY_OF_MONTH, -1)
                    val calendarDay = calendar.get(Calendar.DAY_OF_MONTH)
                    // Slots fill from right to left: i = 1 (yesterday) writes day6 and i = 6 (six
                    // days ago) writes day1.
                    when (i) {
                        1 -> {
                            views.setTextViewText(R.id.mood_medium_day6_tv, calendarDay.toString())
                        }

                        2 -> {
                            views.setTextViewText(R.id.mood_medium_day5_tv, calendarDay.toString())
                        }

                        3 -> {
                            views.setTextViewText(R.id.mood_medium_day4_tv, calendarDay.toString())
                        }

                        4 -> {
                            views.setTextViewText(R.id.mood_medium_day3_tv, calendarDay.toString())
                        }

                        5 -> {
                            views.setTextViewText(R.id.mood_medium_day2_tv, calendarDay.toString())
                        }

                        6 -> {
                            views.setTextViewText(R.id.mood_medium_day1_tv, calendarDay.toString())
                        }
                    }
                }
                // Element i of a mood list is drawn into icon slot i + 1, so each list has room
                // for seven entries.
                val selfMoodViewIds = listOf(R.id.mood_medium_self_mood1_iv, R.id.mood_medium_self_mood2_iv, R.id.mood_medium_self_mood3_iv, R.id.mood_medium_self_mood4_iv, R.id.mood_medium_self_mood5_iv, R.id.mood_medium_self_mood6_iv, R.id.mood_medium_self_mood7_iv)
                val otherMoodViewIds = listOf(R.id.mood_medium_other_mood1_iv, R.id.mood_medium_other_mood2_iv, R.id.mood_medium_other_mood3_iv, R.id.mood_medium_other_mood4_iv, R.id.mood_medium_other_mood5_iv, R.id.mood_medium_other_mood6_iv, R.id.mood_medium_other_mood7_iv)

                setMoodIcons(context, widgetData.self, selfMoodViewIds, appWidgetId, views)
                setMoodIcons(context, widgetData.other, otherMoodViewIds, appWidgetId, views)

                views
            }
        } catch (e: Exception) {
            AppLogger.log(TAG, e.message ?: e.toString())
            BaseWidgetViewHelper.createAlternateViews(context, appWidgetId, false)
        }
    }

    fun createSmallViews(context: Context, widgetData: MoodWidgetModel?, appWidgetId: Int): RemoteViews {
        // It is assigned in both branches and again in the catch block, so a partly built view is
        // discarded on error.
        var views: RemoteViews
        try {
            if (widgetData == null) {
                AppLogger.log(TAG, "widgetData null")
                views = BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
            } else {
                AppLogger.log(TAG, "widgetData $widgetData")
                views = RemoteViews(context.packageName, R.layout.mood_small_widget)
                BaseWidgetViewHelper.loadRoundedBackground(context, views, appWidgetId, R.id.mood_background_iv, R.drawable.sy_xq_ditu)
                // Requires at least two moodData entries; with fewer, indexing throws, and the
                // catch block falls back to the default views.
                BaseWidgetViewHelper.loadImageIntoWidget(context, widgetData.moodData[0].diaryMood, appWidgetId, R.id.mood_my_mood, views, 0f, Pair(DensityUtil.dpToPx(60f).toInt(), DensityUtil.dpToPx(60f).toInt()))
                // Avatars load at 38 dp and pass 45f, while mood images load at 60 dp and pass 0f.
                BaseWidgetViewHelper.loadImageIntoWidget(context, widgetData.moodData[0].avatar, appWidgetId, R.id.mood_my_avatar, views, 45f, Pair(DensityUtil.dpToPx(38f).toInt(), DensityUtil.dpToPx(38f).toInt()))
                BaseWidgetViewHelper.loadImageIntoWidget(context, widgetData.moodData[1].diaryMood, appWidgetId, R.id.mood_ta_mood, views, 0f, Pair(DensityUtil.dpToPx(60f).toInt(), DensityUtil.dpToPx(60f).toInt()))
                BaseWidgetViewHelper.loadImageIntoWidget(context, widgetData.moodData[1].avatar, appWidgetId, R.id.mood_ta_avatar, views, 45f, Pair(DensityUtil.dpToPx(38f).toInt(), DensityUtil.dpToPx(38f).toInt()))
            }
        } catch (e: Exception) {
            views = BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
            AppLogger.log(TAG, e.message ?: e.toString())
        }
        return views
    }

    /**
     * Fills each image view from moods by index; getOrNull gives a placeholder when moods is
     * shorter than the id list, and entries beyond the seventh are ignored.
     */
    fun setMoodIcons(context: Context, moods: List<String>, imageViewIds: List<Int>, appWidgetId: Int, views: RemoteViews) {
        imageViewIds.forEachIndexed { index, imageViewId ->
            val mood = moods.getOrNull(index)
            // Both null and empty strings show the placeholder drawable, so no image load is
            // started for them.
            if (mood.isNullOrEmpty()) {
                // mood为空，则设置占位图
                views.setImageViewResource(imageViewId, R.drawable.shape_99d2c5b1_45)
            } else {
                // mood不为空，则加载图片
                BaseWidgetViewHelper.loadImageIntoWidget(
                    context,
                    mood,
                    appWidgetId,
                    imageViewId,
                    views,
                    0f,
                    Pair(DensityUtil.dpToPx(34f).toInt(), DensityUtil.dpToPx(34f).toInt())
                )
            }
        }
    }

    /**
     * Same tap setup as the menstruation helper, including request code 1; only the deep-link path
     * differs.
     */
    fun setOpenAppIntent(views: RemoteViews, context: Context) {
        try {
            val intent = Intent(Intent.ACTION_MAIN).apply {
                setPackage(context.packageName)
                component = ComponentName(context, MainActivity::class.java)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                // Targets /diary; the differing data URI keeps this PendingIntent apart from the
                // menstruation widget's.
                data = Uri.parse("suki://appwidget?from=distance&to=/diary")
            }
            views.setOnClickPendingIntent(
                R.id.rootView,
                PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE, null)
            )
        } catch (e: Exception) {
            AppLogger.log(TAG, e.message ?: e.toString())
        }
    }

    /**
     * Entry point for one widget instance; a null model still produces fallback views that get
     * pushed.
     */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, isSmall: Boolean, widgetData: MoodWidgetModel?) {
        try {
            val views = if (isSmall) {
                createSmallViews(context, widgetData, appWidgetId)
            } else {
                createMediumViews(context, widgetData, appWidgetId)
            }
            // The tap intent is attached to whatever views were returned, fallback views included,
            // before the update is pushed.
            setOpenAppIntent(views, context)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            AppLogger.log(TAG, e.message ?: e.toString())
        }
    }

}
