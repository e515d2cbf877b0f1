/*
 * Typed API response whose payload is a single QuestionWidgetModel.
 */
package com.fenlavo.suki.http.response

import com.fenlavo.suki.appwidget.model.QuestionWidgetModel
import com.fenlavo.suki.http.ApiResponse

class QuestionResponse(
) : ApiResponse<QuestionWidgetModel>()
