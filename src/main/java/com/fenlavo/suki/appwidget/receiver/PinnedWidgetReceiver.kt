/*
 * Draws a widget the user has just pinned: on the "action_pin_app_widget_success" broadcast it
 * reads the new widget id and a JSON "data" extra. It parses the extra with
 * BaseWidgetModel.fromJson and renders the result through BaseWidgetViewHelper.
 */
package com.fenlavo.suki.appwidget.receiver

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.log.AppLogger
import com.fenlavo.suki.appwidget.helper.BaseWidgetViewHelper
import com.fenlavo.suki.appwidget.model.BaseWidgetModel

class PinnedWidgetReceiver : BroadcastReceiver() {

    private val logTag = PinnedWidgetReceiver::class.java.simpleName

    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            if (context == null || intent == null || "action_pin_app_widget_success" != intent.action) {
                return
            }
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            val data = intent.getStringExtra("data")
            // Parsing runs before the id check, so a bad payload throws into the catch below and
            // is only logged.
            val widgetData = BaseWidgetModel.fromJson(data ?: "")
            // An invalid or missing widget id skips rendering.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                BaseWidgetViewHelper.updateWidget(context, appWidgetManager, appWidgetId, widgetData)
            }
        } catch (e: Exception) {
            AppLogger.log(logTag, e.message ?: e.toString())
        }
    }
}
