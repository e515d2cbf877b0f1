/*
 * Typed API response whose payload is a single CompanionWidgetModel.
 */
package com.fenlavo.suki.http.response

import com.fenlavo.suki.appwidget.model.CompanionWidgetModel
import com.fenlavo.suki.http.ApiResponse

class CompanionResponse(
) : ApiResponse<CompanionWidgetModel>()
