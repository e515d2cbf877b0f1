/*
 * Typed API response whose payload is a single MenstruationWidgetModel.
 */
package com.fenlavo.suki.http.response

import com.fenlavo.suki.appwidget.model.MenstruationWidgetModel
import com.fenlavo.suki.http.ApiResponse

class MenstruationResponse(
) : ApiResponse<MenstruationWidgetModel>()
