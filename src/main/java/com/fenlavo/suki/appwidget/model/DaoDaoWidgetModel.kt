/*
 * Maps a JSON string with num and than fields, either lowercase or capitalised, onto a
 * Serializable model through Gson reflection.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DaoDaoWidgetModel(
    @SerializedName(value = "num", alternate = ["Num"])
    val num: Int,
    @SerializedName(value = "than", alternate = ["Than"])
    val than: Int
) : Serializable {
    companion object {
        /**
         * Gson parses directly here, so malformed JSON surfaces as a Gson exception to the caller.
         */
        fun fromJson(jsonString: String?): DaoDaoWidgetModel {
            return Gson().fromJson(jsonString, DaoDaoWidgetModel::class.java)
        }
    }
}
