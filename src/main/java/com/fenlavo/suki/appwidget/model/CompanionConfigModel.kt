/*
 * Carries one companion widget configuration: id, status, content text, image URL and three colour
 * strings. fromJson reads each field by its snake_case key through intValue and stringValue calls
 * on JsonObject rather than Gson reflection, so the SerializedName annotations play no part there.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * 伙伴组件配置模型。
 */
data class CompanionConfigModel(
    val id: Int,
    val status: Int,
    val content: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("title_color")
    val titleColor: String,
    @SerializedName("content_color")
    val contentColor: String,
    @SerializedName("digit_color")
    val digitColor: String
) {

    companion object {

        /** 解析单个 JsonElement */
        fun fromJson(value: JsonElement): CompanionConfigModel {
            // asJsonObject throws IllegalStateException when the element is not a JSON object.
            val jsonObject = value.asJsonObject
            return CompanionConfigModel(
                id = jsonObject.intValue("id"),
                status = jsonObject.intValue("status"),
                content = jsonObject.stringValue("content"),
                imageUrl = jsonObject.stringValue("image_url"),
                titleColor = jsonObject.stringValue("title_color"),
                contentColor = jsonObject.stringValue("content_color"),
                digitColor = jsonObject.stringValue("digit_color")
            )
        }
    }
}
