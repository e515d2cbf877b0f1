/*
 * Draws the medium memorial widget by passing a MemorialWidgetModel, or null, to
 * MemorialWidgetHelper.updateMediumWidget. It also gives the base class request code 10087, the
 * provider name and the log tag.
 */
package com.fenlavo.suki.appwidget.provider.memorial

import android.appwidget.AppWidgetManager
import android.content.Context

import com.fenlavo.suki.appwidget.helper.MemorialWidgetHelper
import com.fenlavo.suki.appwidget.model.MemorialWidgetModel

import app.log.AppLogger

// 纪念日中组件
class MemorialMediumWidgetProvider : MemorialBaseWidgetProvider() {

    override fun getWidgetId() = 10087

    override fun getProviderName() = "MemorialMediumWidgetProvider"

    override fun getLogTag() = "MemorialMediumWidgetProvider"

    override fun renderWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newModel: Any?
    ) {
        if (newModel == null) {
            MemorialWidgetHelper
                .updateMediumWidget(
                    context,
                    appWidgetManager,
                    appWidgetId,
                    null
                )
            return
        }
        try {
            // The safe cast turns a model of any other type into null instead of throwing, so such
            // input draws the same null-model widget. A ClassCastException raised inside the
            // update is logged, and the widget is redrawn with null.
            val model = newModel as? MemorialWidgetModel
            MemorialWidgetHelper.updateMediumWidget(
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
            MemorialWidgetHelper.updateMediumWidget(
                context,
                appWidgetManager,
                appWidgetId,
                null
            )
        }
    }

}
