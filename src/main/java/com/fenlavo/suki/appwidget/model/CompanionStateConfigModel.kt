/*
 * Holds three thresholds for CompanionWidgetModel: two offsets in seconds from local midnight and
 * one span in days from the last companion time.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class CompanionStateConfigModel(
    @SerializedName("light_unaccompanied_after_seconds")
    val lightUnaccompaniedAfterSeconds: Int,
    @SerializedName("moderate_unaccompanied_after_seconds")
    val moderateUnaccompaniedAfterSeconds: Int,
    @SerializedName("churned_after_days")
    val churnedAfterDays: Int
) {
    companion object {
        /**
         * Each field is read through intValue, so a missing, null or non-numeric field becomes 0,
         * which the state code treats as a disabled threshold.
         */
        fun fromJson(value: JsonObject): CompanionStateConfigModel {
            return CompanionStateConfigModel(
                lightUnaccompaniedAfterSeconds = value.intValue("light_unaccompanied_after_seconds"),
                moderateUnaccompaniedAfterSeconds = value.intValue("moderate_unaccompanied_after_seconds"),
                churnedAfterDays = value.intValue("churned_after_days")
            )
        }
    }
}
