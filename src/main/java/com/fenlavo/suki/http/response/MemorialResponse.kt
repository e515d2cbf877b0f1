/*
 * Typed API response whose payload is a list of MemorialWidgetModel items.
 */
package com.fenlavo.suki.http.response

import com.fenlavo.suki.appwidget.model.MemorialWidgetModel
import com.fenlavo.suki.http.ApiResponse

class MemorialResponse(
) : ApiResponse<List<MemorialWidgetModel>>()
