/*
 * Holds a status code and a seconds count for a widget, filled from JSON by Gson, which matches
 * each field against its snake_case name or its PascalCase alternate.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QuestionWidgetModel(
    @SerializedName(value = "status", alternate = ["Status"])
    val status: Int,

    @SerializedName(value = "seconds", alternate = ["Seconds"])
    val seconds: Int
) : Serializable {

    companion object {
        fun fromJson(jsonString: String?): QuestionWidgetModel {
            return Gson().fromJson(
                jsonString,
                QuestionWidgetModel::class.java
            )
        }
    }
}
