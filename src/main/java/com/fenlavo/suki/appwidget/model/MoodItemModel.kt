/*
 * Pairs an avatar with a diary-mood string, one entry of the mood widget's moodData list.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MoodItemModel(
    @SerializedName("avatar", alternate = ["Avatar"]) val avatar: String,
    @SerializedName("diaryMood", alternate = ["DiaryMood"]) val diaryMood: String,
) : Serializable
