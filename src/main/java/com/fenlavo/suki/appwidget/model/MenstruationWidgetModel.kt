/*
 * Carries the menstruation widget's status, day count and date string. fromJson maps them with one
 * Gson call.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MenstruationWidgetModel(
    @SerializedName("status", alternate = ["Status"]) val status: Int,
    @SerializedName("day", alternate = ["Day"]) val day: Int,
    @SerializedName("date", alternate = ["Date"]) val date: String,
) : Serializable {
    companion object {
        fun fromJson(jsonString: String): MenstruationWidgetModel {
            // Gson accepts either key form per field. Absent fields keep Gson defaults.
            return Gson().fromJson(jsonString, MenstruationWidgetModel::class.java)
        }
    }
}
