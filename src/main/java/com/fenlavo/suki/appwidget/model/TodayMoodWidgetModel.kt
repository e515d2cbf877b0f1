/*
 * Parses the widget payload string into two mood entries (self and other) plus a title, preferring
 * snake_case keys over PascalCase ones and using empty values where keys are missing.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TodayMoodWidgetModel(
    @SerializedName(value = "self", alternate = ["Self"])
    val self: TodayMoodItemModel,
    @SerializedName(value = "other", alternate = ["Other"])
    val other: TodayMoodItemModel,
    @SerializedName(value = "title", alternate = ["Title"])
    val title: String
) : Serializable {

    companion object {

        /**
         * has() is true for a key whose value is JSON null, so that key still wins over the
         * PascalCase one. It is then passed on as null, which gives an empty entry.
         */
        private fun JsonObject.item(key: String, pascalKey: String): TodayMoodItemModel {
            val element = when {
                has(key) -> get(key)
                has(pascalKey) -> get(pascalKey)
                else -> null
            }
            return TodayMoodItemModel.fromJson(element?.takeUnless { it.isJsonNull })
        }

        fun fromJson(jsonString: String?): TodayMoodWidgetModel {
            // Null or blank text is rejected here. Text whose root isn't a JSON object still
            // throws at asJsonObject below.
            if (jsonString.isNullOrBlank()) throw IllegalArgumentException("Today mood widget data is empty")

            val root = JsonParser.parseString(jsonString).asJsonObject

            return TodayMoodWidgetModel(
                self = root.item("self", "Self"),
                other = root.item("other", "Other"),
                title = root.get("title")?.takeUnless { it.isJsonNull }?.asString
                    ?: root.get("Title")?.takeUnless { it.isJsonNull }?.asString
                    ?: ""
            )
        }
    }
}
