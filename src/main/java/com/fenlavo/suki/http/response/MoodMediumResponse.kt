/*
 * Typed API response whose payload is a single MoodWidgetModel.
 */
package com.fenlavo.suki.http.response

import com.fenlavo.suki.appwidget.model.MoodWidgetModel
import com.fenlavo.suki.http.ApiResponse

class MoodMediumResponse(
) : ApiResponse<MoodWidgetModel>()
