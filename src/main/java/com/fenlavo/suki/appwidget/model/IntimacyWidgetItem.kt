/*
 * Serializable avatar-and-score pair that Gson can read from either lowercase or capitalised keys.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class IntimacyWidgetItem(
    @SerializedName(value = "avatar", alternate = ["Avatar"])
    val avatar: String,
    @SerializedName(value = "score", alternate = ["Score"])
    val score: Int
) : Serializable
