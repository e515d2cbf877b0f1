/*
 * Draws the small memorial widget by passing a MemorialWidgetModel, or null, to
 * MemorialWidgetHelper.updateSmallWidget. It also gives the base class request code 10086, the
 * provider name and the log tag.
 */
package com.fenlavo.suki.appwidget.provider.memorial

import android.appwidget.AppWidgetManager
import android.content.Context

import com.fenlavo.suki.appwidget.helper.MemorialWidgetHelper
import com.fenlavo.suki.appwidget.model.MemorialWidgetModel

import app.log.AppLogger

class MemorialSmallWidgetProvider : MemorialBaseWidgetProvider() {

    override fun getWidgetId() = 10086

    override fun getProviderName() = "MemorialSmallWidgetProvider"

    override fun getLogTag() = "MemorialSmallWidgetProvider"

    override fun renderWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newModel: Any?
    ) {
        if (newModel == null) {
            MemorialWidgetHelper.updateSmallWidget(
                context,
                appWidgetManager,
                appWidgetId,
                null
            )
            return
        }
        try {
            // A model of another type becomes null through the safe cast rather than throwing. A
            // ClassCastException from inside the update is logged, and the widget is redrawn with
            // null.
            val model = newModel as? MemorialWidgetModel
            MemorialWidgetHelper.updateSmallWidget(
                context,
                appWidgetManager,
                appWidgetId,
                model
            )
        } catch (e: ClassCastException) {
            AppLogger.log(
                getLogTag(),
                e.toString()
            )
            MemorialWidgetHelper.updateSmallWidget(
                context,
                appWidgetManager,
                appWidgetId,
                null
            )
        }
    }

}
