/*
 * Holds the two sides of the intimacy widget as IntimacyWidgetItem values, plus a pet avatar
 * string, and builds them from JSON. fromJson accepts "self" and "other" either as nested objects
 * or as strings that hold encoded JSON, which take a second Gson pass. It reads "petAvatar" as a
 * primitive string.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class IntimacyWidgetModel(
    @SerializedName(value = "self", alternate = ["Self"])
    val self: IntimacyWidgetItem,
    @SerializedName(value = "other", alternate = ["Other"])
    val other: IntimacyWidgetItem,
    @SerializedName(value = "petAvatar", alternate = ["PetAvatar"])
    val petAvatar: String,
) : Serializable {
    companion object {
        fun fromJson(jsonString: String): IntimacyWidgetModel {
            val jsonObject = JsonParser.parseString(jsonString).asJsonObject
            // Only the lowercase keys are read here, unlike the capitalised alternates in the
            // annotations. A missing key makes get return null, so isJsonObject throws.
            val selfItem = if (jsonObject.get("self").isJsonObject) {
                // 处理直接的JsonObject
                Gson().fromJson(
                    jsonObject.getAsJsonObject("self"),
                    IntimacyWidgetItem::class.java
                )
            } else {
                // 处理JSON字符串
                val selfString = jsonObject.getAsJsonPrimitive("self").asString
                Gson().fromJson(selfString, IntimacyWidgetItem::class.java)
            }
            val otherItem = if (jsonObject.get("other").isJsonObject) {
                // 处理直接的JsonObject
                Gson().fromJson(
                    jsonObject.getAsJsonObject("other"),
                    IntimacyWidgetItem::class.java
                )
            } else {
                // 处理JSON字符串
                val otherString = jsonObject.getAsJsonPrimitive("other").asString
                Gson().fromJson(otherString, IntimacyWidgetItem::class.java)
            }

            // 解析petAvatar字段
            val petAvatar = jsonObject.getAsJsonPrimitive("petAvatar").asString
            // Each !! throws NullPointerException when Gson returned null for an item, for example
            // an inner string that is empty.
            return IntimacyWidgetModel(selfItem!!, otherItem!!, petAvatar!!)
        }
    }

}
