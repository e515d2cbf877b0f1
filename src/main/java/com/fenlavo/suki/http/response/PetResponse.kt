/*
 * Typed API response whose payload is a single PetWidgetModel.
 */
package com.fenlavo.suki.http.response

import com.fenlavo.suki.appwidget.model.PetWidgetModel
import com.fenlavo.suki.http.ApiResponse

class PetResponse(
) : ApiResponse<PetWidgetModel>()
