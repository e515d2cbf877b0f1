/*
 * Holds one memorial-day widget entry, which fromJson decodes with a single Gson call. Each
 * property accepts its camelCase key or the capitalised alternate.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MemorialWidgetModel(
    @SerializedName("id", alternate = ["ID"]) val id: Int,
    @SerializedName("title", alternate = ["Title"]) val title: String,
    @SerializedName("date", alternate = ["Date"]) val date: String,
    @SerializedName("isDefault", alternate = ["IsDefault"]) val isDefault: Boolean,
    @SerializedName("isYearRepet", alternate = ["IsYearRepet"]) val isYearRepet: Boolean,
    @SerializedName("isContainStart", alternate = ["IsContainStart"]) val isContainStart: Boolean,
    @SerializedName("style", alternate = ["Style"]) val style: String,
    @SerializedName("backgroundImage", alternate = ["BackgroundImage"]) val backgroundImage: String,
    @SerializedName("fontColor", alternate = ["FontColor"]) val fontColor: String,
    @SerializedName("isUnit", alternate = ["IsUnit"]) val isUnit: Boolean,
    @SerializedName("isLunar", alternate = ["IsLunar"]) val isLunar: Boolean,
) : Serializable {
    companion object {
        fun fromJson(jsonString: String): MemorialWidgetModel {
            // Gson fills these fields by reflection instead of through the Kotlin constructor.
            // Keys missing from the input can leave non-null Strings as null and Ints or Booleans
            // as 0 or false.
            return Gson().fromJson(jsonString, MemorialWidgetModel::class.java)
        }
    }
}
