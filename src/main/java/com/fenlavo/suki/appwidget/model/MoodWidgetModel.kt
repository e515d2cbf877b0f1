package com.fenlavo.suki.appwidget.model

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MoodWidgetModel(
    @SerializedName("self", alternate = ["Self"])
    val self: List<String>,
    @SerializedName("other", alternate = ["Other"]) val other: List<String>,
    @SerializedName("moodData", alternate = ["MoodData"]) val moodData: List<MoodItemModel>,
) : Serializable {
    companion object {
        fun fromJson(jsonString: String): MoodWidgetModel {
            // The keys Self/self, Other/other and moodData are read. An absent array becomes an
            // empty list.
            val jsonObject = JsonParser.parseString(jsonString).asJsonObject

            // 使用可空调用 + Elvis fallback
            val selfList = (jsonObject.getAsJsonArray("Self") ?: jsonObject.getAsJsonArray("self"))
                ?.map { it?.asString ?: "" }
                ?: emptyList()

            val otherList = (jsonObject.getAsJsonArray("Other") ?: jsonObject.getAsJsonArray("other"))
                ?.map { it?.asString ?: "" }
                ?: emptyList()

            // Entries may be encoded JSON strings or plain objects. Plain objects are read using
            // the key diary_mood, else diaryMood.
            val moodDataList = jsonObject.getAsJsonArray("moodData")
                ?.map { element ->
                    if (element.isJsonPrimitive) {
                        Gson().fromJson(element.asString, MoodItemModel::class.java)
                    } else {
                        val itemObject = element.asJsonObject
                        val avatar = itemObject.get("avatar")?.asString ?: ""
                        val diaryMood = (itemObject.get("diary_mood") ?: itemObject.get("diaryMood"))?.asString ?: ""
                        // Fields missing from a plain object become empty strings.
                        MoodItemModel(avatar, diaryMood)
                    }
                }
                ?: emptyList()

            return MoodWidgetModel(selfList, otherList, moodDataList)
        }
    }
}
