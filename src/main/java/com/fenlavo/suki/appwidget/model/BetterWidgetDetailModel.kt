package com.fenlavo.suki.appwidget.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 更好小组件详情模型
 */
data class BetterWidgetDetailModel(
    @SerializedName("id")
    val id: Int,
    
    @SerializedName("goal_name")
    val goalName: String,
    
    @SerializedName("icon")
    val icon: String,
    
    @SerializedName("daily_count")
    val dailyCount: Int,
    
    @SerializedName("done_count")
    val doneCount: Int
) : Serializable
