/*
 * Renders the medium intimacy widget: a stock background, both users' avatars, a pet image and a
 * bar sized by the two scores. updateWidget builds the views, attaches a click intent to
 * MainActivity and pushes them through AppWidgetManager. Errors only reach the log; a null model
 * or a failed build falls back to the shared default views, requested with false here, unlike the
 * small widgets.
 */
package com.fenlavo.suki.appwidget.helper

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.RemoteViews
import app.log.AppLogger
import app.memorial.DensityUtil
import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.R
import com.fenlavo.suki.appwidget.model.IntimacyWidgetModel

object IntimacyWidgetUpdateViewHelper {

    private const val LOG_TAG = "IntimacyWidgetUpdateViewHelper"

    fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        widgetData: IntimacyWidgetModel?
    ) {
        // buildViews catches its own failures, so this catch covers only the click intent and the
        // manager call.
        try {
            val views = buildViews(context, widgetData, appWidgetId)
            setClickIntent(views, context)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            AppLogger.log(LOG_TAG, e.message ?: e.toString())
        }
    }

    private fun buildViews(
        context: Context,
        widgetData: IntimacyWidgetModel?,
        appWidgetId: Int
    ): RemoteViews {
        return try {
            if (widgetData == null) {
                AppLogger.log(LOG_TAG, "widgetData null")
                BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, false)
            } else {
                AppLogger.log(LOG_TAG, "widgetData $widgetData")
                val views = RemoteViews(context.packageName, R.layout.intimacy_medium_widget)
                BaseWidgetViewHelper.loadRoundedBackground(
                    context,
                    views,
                    appWidgetId,
                    R.id.intimacy_background_iv,
                    R.drawable.xzj_qmd_img
                )
                // Both avatars are requested at 34dp square with a 45 corner value. The pet image
                // further down uses 0 corners at the same size.
                BaseWidgetViewHelper.loadImageIntoWidget(
                    context,
                    widgetData.self.avatar,
                    appWidgetId,
                    R.id.intimacy_my_avatar_iv,
                    views,
                    45f,
                    DensityUtil.dpToPx(34f).toInt() to DensityUtil.dpToPx(34f).toInt()
                )
                BaseWidgetViewHelper.loadImageIntoWidget(
                    context,
                    widgetData.other.avatar,
                    appWidgetId,
                    R.id.intimacy_ta_avatar_iv,
                    views,
                    45f,
                    DensityUtil.dpToPx(34f).toInt() to DensityUtil.dpToPx(34f).toInt()
                )
                // The scores are added as integers, and the share is computed in float because
                // total is converted.
                val total = widgetData.self.score + widgetData.other.score
                // Example: self 30 and other 10 give 10 / 40 = 0.25. When both are 0 the bar uses
                // the midpoint of 0.5.
                val ratio =
                    if (total == 0) 0.5f else widgetData.other.score / total.toFloat()
                // An empty bitmap whose width follows the other side's share of the total score.
                val progressBitmap = Bitmap.createBitmap(
                    DensityUtil.dpToPx(160f * ratio).toInt().coerceAtLeast(1),
                    1,
                    Bitmap.Config.ARGB_8888
                )
                views.setImageViewBitmap(R.id.intimacy_controller_iv, progressBitmap)
                BaseWidgetViewHelper.loadImageIntoWidget(
                    context,
                    widgetData.petAvatar,
                    appWidgetId,
                    R.id.intimacy_suki_iv,
                    views,
                    0f,
                    DensityUtil.dpToPx(34f).toInt() to DensityUtil.dpToPx(34f).toInt()
                )
                views
            }
        } catch (e: Exception) {
            // Any failure, including a bad avatar value or the bitmap call, replaces the partly
            // built views with the default ones.
            AppLogger.log(LOG_TAG, e.message ?: e.toString())
            BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, false)
        }
    }

    /**
     * Request code 1 is shared with the other widget helpers, so the data URI is what keeps this
     * PendingIntent distinct. A failure is logged and the widget stays without a click action.
     */
    private fun setClickIntent(view: RemoteViews, context: Context) {
        try {
            view.setOnClickPendingIntent(
                R.id.rootView,
                PendingIntent.getActivity(
                    context, 1,
                    Intent(Intent.ACTION_MAIN)
                        .setPackage(context.packageName)
                        .setComponent(ComponentName(context, MainActivity::class.java))
                        .setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        )
                        .setData(Uri.parse("suki://appwidget?from=distance&to=/pet/intimacies")),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        } catch (e: Exception) {
            AppLogger.log(LOG_TAG, e.message ?: e.toString())
        }
    }
}
