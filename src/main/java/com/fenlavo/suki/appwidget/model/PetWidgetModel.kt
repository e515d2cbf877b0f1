/*
 * Carries the pet widget's name, day count and stage string. fromJson decodes them in one Gson
 * call, accepting camelCase or capitalised keys for each field.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PetWidgetModel(
    @SerializedName("name", alternate = ["Name"]) val name: String,
    @SerializedName("day", alternate = ["Day"]) val day: Int,
    @SerializedName("stage", alternate = ["Stage"]) val stage: String,
) : Serializable {
    companion object {
        fun fromJson(jsonString: String): PetWidgetModel {
            return Gson().fromJson(jsonString, PetWidgetModel::class.java)
        }
    }
}
