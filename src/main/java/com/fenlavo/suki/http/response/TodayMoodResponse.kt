/*
 * Typed API response whose payload is a single TodayMoodWidgetModel.
 */
package com.fenlavo.suki.http.response

import com.fenlavo.suki.appwidget.model.TodayMoodWidgetModel
import com.fenlavo.suki.http.ApiResponse

class TodayMoodResponse(
) : ApiResponse<TodayMoodWidgetModel>()
