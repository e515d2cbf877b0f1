/*
 * Renders the goal-progress small widget. buildViews turns a BetterWidgetModel into RemoteViews,
 * choosing a progress image and percentage from doneNum over totalNum. It shows exactly one of
 * three sections: all done, no goal, or a pending goal with its name and icon. bindOpenAppIntent
 * makes the root view open MainActivity with a deep-link URI, and updateWidget runs both and
 * pushes the result. A null model or an exception while building yields the default small views.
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
import app.memorial.DensityUtil
import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.R
import com.fenlavo.suki.appwidget.model.BetterWidgetModel

/**
 * 小组件的更新/渲染与交互处理
 */
object BetterWidgetViewHelper {

    /**
     * 构建小组件视图
     */
    fun buildViews(
        context: Context,
        widgetData: BetterWidgetModel?,
        appWidgetId: Int
    ): RemoteViews {
        return try {
            if (widgetData == null) {
                AppLogger.log("BetterWidgetUpdateViewHelper", "widgetData null")
                BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
            } else {
                val views = RemoteViews(context.packageName, R.layout.better_small_widget)

                BaseWidgetViewHelper.loadRoundedBackground(
                    context = context,
                    views = views,
                    appWidgetId = appWidgetId,
                    backgroundId = R.id.better_background_iv,
                    backgroundDrawable = R.drawable.xzj_yqbt_img
                )

                // This is float division, so 1 done of 4 gives 0.25. With totalNum 0 the result is
                // NaN or Infinity, which is why the when below tests totalNum first.
                val completionRate =
                    widgetData.doneNum / widgetData.totalNum.toFloat()

                // Branches are checked in order. 3 of 4 (0.75) reaches the 0.6 branch and shows
                // "75%". 2 of 3 shows "66%" because toInt truncates. 1 of 4 shows "25%" with the
                // plain image. Any rate of 1 or more shows "100%".
                when {
                    widgetData.totalNum == 0 -> {
                        views.setImageViewResource(
                            R.id.better_progress_iv,
                            R.drawable.xzj_yqbt_wlkq_img
                        )
                        views.setTextViewText(R.id.better_progress_tv, "")
                    }

                    completionRate >= 1.0f -> {
                        views.setImageViewResource(
                            R.id.better_progress_iv,
                            R.drawable.xzj_yqbt_wmyt_img
                        )
                        views.setTextViewText(R.id.better_progress_tv, "100%")
                    }

                    completionRate >= 0.6 -> {
                        views.setImageViewResource(
                            R.id.better_progress_iv,
                            R.drawable.xzj_yqbt_yxyt_img
                        )
                        views.setTextViewText(
                            R.id.better_progress_tv,
                            "${(completionRate * 100).toInt()}%"
                        )
                    }

                    else -> {
                        views.setImageViewResource(
                            R.id.better_progress_iv,
                            R.drawable.xzj_yqbt_ptyt_img
                        )
                        views.setTextViewText(
                            R.id.better_progress_tv,
                            "${(completionRate * 100).toInt()}%"
                        )
                    }
                }

                // All three sections are hidden first, so exactly one is made visible below.
                views.setViewVisibility(R.id.better_complete_ll, View.GONE)
                views.setViewVisibility(R.id.better_no_better_ll, View.GONE)
                views.setViewVisibility(R.id.better_not_complete_ll, View.GONE)

                if (widgetData.isAllDone) {
                    views.setViewVisibility(R.id.better_complete_ll, View.VISIBLE)
                    // isAllDone can be set while totalNum is 0 or the rate is not exactly 1. In
                    // that case the text asks the other person to finish, and only a rate of
                    // exactly 1.0 shows the all-done text.
                    if (widgetData.totalNum == 0 || completionRate != 1.0f) {
                        views.setTextViewText(R.id.better_complete_tv, "提醒对方完成")
                    } else {
                        views.setTextViewText(R.id.better_complete_tv, "今日目标已全部完成!")
                    }
                    views
                } else {
                    val better = widgetData.better
                    // With no pending goal, only the no-goal section is shown, and no name or icon
                    // is set.
                    if (better == null) {
                        views.setViewVisibility(R.id.better_no_better_ll, View.VISIBLE)
                        views
                    } else {
                        views.setViewVisibility(R.id.better_not_complete_ll, View.VISIBLE)
                        views.setTextViewText(R.id.better_name_tv, better.goalName)
                        // The icon loads asynchronously at 18dp square without rounding.
                        // AppWidgetTarget pushes these views again when the icon arrives.
                        BaseWidgetViewHelper.loadImageIntoWidget(
                            context = context,
                            imageUrl = better.icon,
                            appWidgetId = appWidgetId,
                            viewId = R.id.better_icon_iv,
                            views = views,
                            corners = 0f,
                            widthHeight = Pair(
                                DensityUtil.dpToPx(18f).toInt(),
                                DensityUtil.dpToPx(18f).toInt()
                            )
                        )
                        views
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.log("BetterWidgetUpdateViewHelper", e.message ?: e.toString())
            // Any failure while building falls back to the small default views, the same result as
            // a null model.
            BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
        }
    }

    /**
     * 绑定视图打开APP意图
     */
    fun bindOpenAppIntent(views: RemoteViews, context: Context) {
        try {
            val intent = Intent(Intent.ACTION_MAIN).apply {
                setPackage(context.packageName)
                setComponent(
                    ComponentName(
                        context,
                        MainActivity::class.java
                    )
                )
                // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
                // starting another one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                data = Uri.parse("suki://appwidget?from=distance&to=/better")
            }
            // Uses request code 1 and FLAG_IMMUTABLE. An explicit mutability flag is required when
            // targeting API 31 and above.
            val pendingIntent = PendingIntent.getActivity(
                context,
                1,
                intent,
                PendingIntent.FLAG_IMMUTABLE,
                null
            )
            views.setOnClickPendingIntent(R.id.rootView, pendingIntent)
        } catch (e: Exception) {
            AppLogger.log("BetterWidgetUpdateViewHelper", e.message ?: e.toString())
        }
    }

    /**
     * 更新小组件
     */
    fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        widgetData: BetterWidgetModel?
    ) {
        try {
            // The views are built and given the click handler before updateAppWidget pushes them.
            // Images requested during buildViews arrive later through their own targets.
            val views = buildViews(context, widgetData, appWidgetId)
            bindOpenAppIntent(views, context)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            AppLogger.log("BetterWidgetUpdateViewHelper", e.message ?: e.toString())
        }
    }
}
