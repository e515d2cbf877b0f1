/*
 * Builds one mood entry (avatar, mood text, mood name and two colours) from a Gson tree, reading
 * each value under its snake_case key first and its PascalCase key second. fromJson passes a
 * possibly null object to two extension helpers, so a null or JSON-null element gives an entry
 * with empty strings and zero colours instead of failing.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TodayMoodItemModel(
    @SerializedName(value = "avatar", alternate = ["Avatar"])
    val avatar: String,

    @SerializedName(value = "diary_mood", alternate = ["DiaryMood"])
    val diaryMood: String,

    @SerializedName(value = "mood_name", alternate = ["MoodName"])
    val moodName: String,

    @SerializedName(value = "icon_bg_color", alternate = ["IconBgColor"])
    val iconBgColor: Long,

    @SerializedName(value = "text_color", alternate = ["TextColor"])
    val textColor: Long
) : Serializable {

    companion object {

        /**
         * Returns 0 when both keys are missing or null, or when the value can't be read as a long:
         * a string like "red" throws inside runCatching and becomes 0.
         */
        private fun JsonObject?.colorValue(
            snakeCase: String,
            pascalCase: String
        ): Long {
            return (this?.get(snakeCase)?.takeUnless { it.isJsonNull }
                ?: this?.get(pascalCase)?.takeUnless { it.isJsonNull })
                ?.let { element ->
                    runCatching { element.asLong }.getOrNull()
                } ?: 0L
        }

        /**
         * Returns the empty string when neither key holds a non-null value; a number comes back as
         * its text, so 5 gives "5".
         */
        private fun JsonObject?.string(
            snakeCase: String,
            pascalCase: String
        ): String {
            return (this?.get(snakeCase)?.takeUnless { it.isJsonNull })?.asString
                ?: (this?.get(pascalCase)?.takeUnless { it.isJsonNull })?.asString
                ?: ""
        }

        fun fromJson(element: JsonElement?): TodayMoodItemModel {
            val jsonObject = when {
                // Any element that is neither null nor a JSON object, such as a bare string, makes
                // asJsonObject throw.
                element == null || element.isJsonNull -> null
                else -> element.asJsonObject
            }

            return TodayMoodItemModel(
                avatar = jsonObject.string("avatar", "Avatar"),
                diaryMood = jsonObject.string("diary_mood", "DiaryMood"),
                moodName = jsonObject.string("mood_name", "MoodName"),
                iconBgColor = jsonObject.colorValue("icon_bg_color", "IconBgColor"),
                textColor = jsonObject.colorValue("text_color", "TextColor")
            )
        }
    }
}
