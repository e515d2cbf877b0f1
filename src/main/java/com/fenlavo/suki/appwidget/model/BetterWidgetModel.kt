/*
 * Holds a done/total tally, one optional goal detail and an all-done flag, read by Gson through
 * the SerializedName keys. fromJson returns a zeroed model with no detail for null or empty text,
 * so that case never reaches Gson.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 更好小组件模型
 */
data class BetterWidgetModel(
    @SerializedName("done_num")
    val doneNum: Int,
    
    @SerializedName("total_num")
    val totalNum: Int,
    
    @SerializedName("better")
    val better: BetterWidgetDetailModel?,
    
    @SerializedName("is_all_done")
    val isAllDone: Boolean
) : Serializable {
    companion object {
        fun fromJson(jsonString: String?): BetterWidgetModel {
            return if (jsonString.isNullOrEmpty()) {
                BetterWidgetModel(0, 0, null, false)
            } else {
                Gson().fromJson(jsonString, BetterWidgetModel::class.java)
            }
        }
    }
}
