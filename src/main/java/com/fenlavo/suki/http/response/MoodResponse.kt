/*
 * Typed API response whose payload is a list of MoodItemModel items.
 */
package com.fenlavo.suki.http.response

import com.fenlavo.suki.appwidget.model.MoodItemModel
import com.fenlavo.suki.http.ApiResponse

class MoodResponse(
) : ApiResponse<List<MoodItemModel>>()
