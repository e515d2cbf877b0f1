/*
 * Typed API response whose payload is a single IntimacyWidgetModel.
 */
package com.fenlavo.suki.http.response

import com.fenlavo.suki.appwidget.model.IntimacyWidgetModel
import com.fenlavo.suki.http.ApiResponse

class IntimacyResponse(
) : ApiResponse<IntimacyWidgetModel>()
