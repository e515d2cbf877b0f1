/*
 * Renders the small widget backed by DaoDaoWidgetModel. It shows a number on a fixed rounded
 * background plus one of three trend icons, and a click opens MainActivity with its own data URI.
 * updateWidget builds the views, attaches the click intent and pushes them through
 * AppWidgetManager, logging any error instead of throwing.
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
import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.R
import com.fenlavo.suki.appwidget.model.DaoDaoWidgetModel

object DaoDaoWidgetUpdateViewHelper {

    private const val LOG_TAG = "DaoDaoWidgetUpdateViewHelper"

    fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        widgetData: DaoDaoWidgetModel?
    ) {
        // buildViews handles its own errors, so this catch only sees failures from the click
        // intent or the manager call.
        try {
            val views = buildViews(context, widgetData, appWidgetId)
            setClickIntent(views, context)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            AppLogger.log(LOG_TAG, e.message ?: e.toString())
        }
    }

    /**
     * Returns the shared default views when the model is null or when any step throws; otherwise
     * it returns the filled layout.
     */
    private fun buildViews(
        context: Context,
        widgetData: DaoDaoWidgetModel?,
        appWidgetId: Int
    ): RemoteViews {
        return try {
            if (widgetData == null) {
                AppLogger.log(LOG_TAG, "widgetData null")
                BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
            } else {
                AppLogger.log(LOG_TAG, "widgetData $widgetData")
                val views = RemoteViews(context.packageName, R.layout.daodao_small_widget)
                // The background always comes from a bundled drawable; the model carries no image.
                BaseWidgetViewHelper.loadRoundedBackground(
                    context,
                    views,
                    appWidgetId,
                    R.id.daodao_background_iv,
                    R.drawable.xzj_dd_img
                )
                // All three icons are hidden first so that at most one is made visible by the when
                // below.
                views.setViewVisibility(R.id.daodao_increase_iv, View.GONE)
                views.setViewVisibility(R.id.daodao_decrease_iv, View.GONE)
                views.setViewVisibility(R.id.daodao_maintain_iv, View.GONE)
                views.setTextViewText(R.id.daodao_num_tv, widgetData.num.toString())
                // 0 = unchanged, 1 = increased, 2 = decreased
                when (widgetData.than) {
                    0 -> views.setViewVisibility(R.id.daodao_maintain_iv, View.VISIBLE)
                    1 -> views.setViewVisibility(R.id.daodao_increase_iv, View.VISIBLE)
                    2 -> views.setViewVisibility(R.id.daodao_decrease_iv, View.VISIBLE)
                    else -> {

                    }
                }
                views
            }
        } catch (e: Exception) {
            // The default views are built before logging. If building them throws as well, the
            // exception reaches updateWidget's catch and no update is sent.
            val defaultViews = BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
            AppLogger.log(LOG_TAG, e.message ?: e.toString())
            defaultViews
        }
    }

    private fun setClickIntent(views: RemoteViews, context: Context) {
        try {
            // Request code 1 and the component match the other widget helpers, so the different
            // data URI is what keeps this PendingIntent separate.
            views.setOnClickPendingIntent(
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
                        .setData(Uri.parse("suki://appwidget?from=distance&to=/im")),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        } catch (e: Exception) {
            AppLogger.log(LOG_TAG, e.message ?: e.toString())
        }
    }
}
