/*
 * Typed API response whose payload is a single BetterWidgetModel.
 */
package com.fenlavo.suki.http.response

import com.fenlavo.suki.appwidget.model.BetterWidgetModel
import com.fenlavo.suki.http.ApiResponse

class BetterResponse(
) : ApiResponse<BetterWidgetModel>()
