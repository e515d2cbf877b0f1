/*
 * Typed API response whose payload is a single DaoDaoWidgetModel.
 */
package com.fenlavo.suki.http.response

import com.fenlavo.suki.appwidget.model.DaoDaoWidgetModel
import com.fenlavo.suki.http.ApiResponse

class DaoDaoResponse(
) : ApiResponse<DaoDaoWidgetModel>()
