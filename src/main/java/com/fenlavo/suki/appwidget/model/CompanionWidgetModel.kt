/*
 * Parses the companion widget JSON into a model and derives two things from it: the current
 * CompanionState and the next time that state can change. fromJson never throws on bad input; it
 * falls back to an empty object and to zero or empty values. resolveState and nextStateAt use the
 * same rules. The timestamp is in seconds, and a value of zero or less means no companion yet. The
 * light and moderate thresholds count from the start of the local day. The churn threshold counts
 * from the last companion moment.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import java.util.Calendar

data class CompanionWidgetModel(
    @SerializedName("pet_stage")
    val petStage: String,
    @SerializedName("pet_type")
    val petType: Int,
    val configs: List<CompanionConfigModel>,
    @SerializedName("state_config")
    val stateConfig: CompanionStateConfigModel,
    @SerializedName("last_companion_timestamp")
    val lastCompanionTimestamp: Long,
    @SerializedName("companion_continuous_days")
    val companionContinuousDays: Int
) {
    companion object {
        private const val DAY_MILLIS = 24L * 60L * 60L * 1000L

        /**
         * A null input, unparseable text, or a root that is not a JSON object all give an empty
         * JsonObject, so fromJson then builds an all-default model.
         */
        private fun parseObject(value: String?): JsonObject = runCatching {
            JsonParser.parseString(value ?: "").takeIf { it.isJsonObject }?.asJsonObject
        }.getOrNull() ?: JsonObject()

        fun fromJson(jsonString: String?): CompanionWidgetModel {
            val jsonObject = parseObject(jsonString)
            return CompanionWidgetModel(
                petStage = jsonObject.stringValue("pet_stage"),
                petType = jsonObject.intValue("pet_type"),
                configs = jsonObject.get("configs")
                    ?.takeUnless { it.isJsonNull }
                    ?.takeIf { it.isJsonArray }
                    ?.asJsonArray
                    ?.mapNotNull { element ->
                        if (!element.isJsonNull && element.isJsonObject) {
                            // Only object entries reach CompanionConfigModel.fromJson, and null or
                            // scalar entries are dropped. A missing or non-array configs field
                            // yields an empty list through orEmpty.
                            element
                        } else {
                            null
                        }
                    }
                    ?.map { element -> CompanionConfigModel.fromJson(element) }
                    .orEmpty(),
                stateConfig = CompanionStateConfigModel.fromJson(jsonObject.objectValue("state_config")),
                lastCompanionTimestamp = jsonObject.longValue("last_companion_timestamp"),
                companionContinuousDays = jsonObject.intValue("companion_continuous_days")
            )
        }

        /**
         * Returns the earliest threshold strictly after now, or six hours from now if none
         * remains. Example: last companion yesterday 20:00, now 10:00, light 28800s, moderate
         * 50400s, churn 3 days. The candidates are 08:00, 14:00 and three days after yesterday
         * 20:00. Filtering keeps 14:00 and later, so the result is today 14:00.
         */
        fun CompanionWidgetModel.nextStateAt(now: Long): Long {
            if (lastCompanionTimestamp <= 0L) {
                // No companion time means no threshold can be placed, so a fixed six-hour recheck
                // is returned.
                return now + 6L * 60L * 60L * 1000L
            }

            // The timestamp is in seconds; if already accompanied today, thresholds count from tomorrow.
            val lastCompanionMillis = lastCompanionTimestamp * 1000L
            val todayStart = startOfDay(now)
            val effectiveUnaccompaniedStart = if (lastCompanionMillis < todayStart) {
                todayStart
            } else {
                todayStart + DAY_MILLIS
            }

            // A threshold of zero or less is excluded by takeIf, so disabled thresholds never
            // produce a wake-up time.
            return listOfNotNull(
                effectiveUnaccompaniedStart
                    .takeIf { stateConfig.lightUnaccompaniedAfterSeconds > 0 }
                    ?.plus(stateConfig.lightUnaccompaniedAfterSeconds * 1000L),
                effectiveUnaccompaniedStart
                    .takeIf { stateConfig.moderateUnaccompaniedAfterSeconds > 0 }
                    ?.plus(stateConfig.moderateUnaccompaniedAfterSeconds * 1000L),
                lastCompanionMillis
                    .takeIf { stateConfig.churnedAfterDays > 0 }
                    ?.plus(stateConfig.churnedAfterDays * DAY_MILLIS)
            ).sorted().filter { it > now }.firstOrNull() ?: (now + 6L * 60L * 60L * 1000L)
        }

        /**
         * Check order matters: churn first, then accompanied today, then moderate before light. If
         * both moderate and light have passed, the result is MODERATE. Example: last companion
         * yesterday 20:00, now 15:00, light 8h, moderate 14h, churn 3 days. Churn is not reached
         * and there is no companion time today, and 15:00 is at or after 14:00, so the result is
         * MODERATE.
         */
        fun CompanionWidgetModel.resolveState(now: Long): CompanionState {
            if (lastCompanionTimestamp <= 0L) return CompanionState.DEFAULT

            val lastCompanionMillis = lastCompanionTimestamp * 1000L
            val todayStart = startOfDay(now)

            // These are only consulted once the accompanied-today case has failed, so counting
            // from today's midnight is enough here.
            val lightStart = todayStart + stateConfig.lightUnaccompaniedAfterSeconds * 1000L
            val moderateStart = todayStart + stateConfig.moderateUnaccompaniedAfterSeconds * 1000L
            val churnedStart = lastCompanionMillis + stateConfig.churnedAfterDays * DAY_MILLIS

            return when {
                stateConfig.churnedAfterDays > 0 && now >= churnedStart -> CompanionState.CHURNED
                lastCompanionMillis >= todayStart -> CompanionState.ACCOMPANIED
                stateConfig.moderateUnaccompaniedAfterSeconds > 0 && now >= moderateStart -> CompanionState.MODERATE
                stateConfig.lightUnaccompaniedAfterSeconds > 0 && now >= lightStart -> CompanionState.LIGHT
                else -> CompanionState.DEFAULT
            }
        }

        /**
         * Uses the default Calendar, so midnight is taken in the device's current time zone.
         */
        private fun startOfDay(time: Long): Long {
            val calendar = Calendar.getInstance().apply {
                timeInMillis = time
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            return calendar.timeInMillis
        }

    }
}
