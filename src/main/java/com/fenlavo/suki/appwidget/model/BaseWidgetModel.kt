/*
 * Pairs a widget type and a small/medium flag with that type's parsed payload, and maps that pair
 * to and from the concrete widget provider classes. fromJson reads type, isSmall and data from a
 * JSON string and hands the data text to the matching model's parser. createComponentName turns
 * the pair into a provider ComponentName, and fromProviderName goes back from a provider's simple
 * class name. Both when blocks over type are expressions, so the compiler rejects a new
 * AppWidgetType until each handles it; fromProviderName has no such check and sends unknown names
 * to its default.
 */
package com.fenlavo.suki.appwidget.model

import android.content.ComponentName
import android.content.Context
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * data holds the model parsed for type, e.g. a BetterWidgetModel when type is BETTER; fromJson
 * always fills it, while fromProviderName leaves it null when originalData is absent or of another
 * class.
 */
data class BaseWidgetModel(
    @SerializedName("type")
    val type: AppWidgetType,

    @SerializedName("isSmall")
    val isSmall: Boolean,

    @SerializedName("data")
    val data: Any?
) {
    /**
     * 根据类型和尺寸创建对应的 ComponentName
     */
    fun createComponentName(context: Context): ComponentName {
        // Only MEMORIAL, MOOD and MENSTRUATION look at isSmall; every other type has a single
        // provider, so e.g. INTIMACY with isSmall = true still yields
        // IntimacyMediumWidgetProvider, and fromProviderName on that name then reports isSmall =
        // false.
        return when (type) {
            AppWidgetType.MEMORIAL -> ComponentName(
                context,
                if (isSmall) com.fenlavo.suki.appwidget.provider.memorial.MemorialSmallWidgetProvider::class.java
                else com.fenlavo.suki.appwidget.provider.memorial.MemorialMediumWidgetProvider::class.java
            )
            AppWidgetType.QUESTION -> ComponentName(
                context,
                com.fenlavo.suki.appwidget.provider.normal.QuestionSmallWidgetProvider::class.java
            )
            AppWidgetType.MOOD -> if (isSmall) {
                ComponentName(context, com.fenlavo.suki.appwidget.provider.normal.MoodSmallWidgetProvider::class.java)
            } else {
                ComponentName(context, com.fenlavo.suki.appwidget.provider.normal.MoodMediumWidgetProvider::class.java)
            }
            AppWidgetType.DAODAO -> {
                ComponentName(context, com.fenlavo.suki.appwidget.provider.normal.DaoDaoSmallWidgetProvider::class.java)
            }
            AppWidgetType.MENSTRUATION -> {
                if (isSmall)
                    ComponentName(context, com.fenlavo.suki.appwidget.provider.normal.MenstruationSmallWidgetProvider::class.java)
                else
                    ComponentName(context, com.fenlavo.suki.appwidget.provider.normal.MenstruationMediumWidgetProvider::class.java)
            }
            AppWidgetType.PET -> ComponentName(context, com.fenlavo.suki.appwidget.provider.normal.PetSmallWidgetProvider::class.java)
            AppWidgetType.INTIMACY -> ComponentName(context, com.fenlavo.suki.appwidget.provider.normal.IntimacyMediumWidgetProvider::class.java)
            AppWidgetType.BETTER -> ComponentName(context, com.fenlavo.suki.appwidget.provider.normal.BetterSmallWidgetProvider::class.java)
            AppWidgetType.TODAYDIARYMOOD -> ComponentName(context, com.fenlavo.suki.appwidget.provider.normal.TodayMoodMediumWidgetProvider::class.java)
            AppWidgetType.COMPANION -> ComponentName(context, com.fenlavo.suki.appwidget.provider.normal.CompanionSmallWidgetProvider::class.java)
        }
    }


    companion object {
        /**
         * 根据 type 字段和原始 data 字符串，将 data 字段映射为对应的实体模型
         */
        private fun mapDataToModel(type: AppWidgetType, data: String): Any {
            // Each branch parses the data text with that type's own fromJson; for BETTER an empty
            // string gives BetterWidgetModel(0, 0, null, false). Nothing here catches an
            // exception, so a parser failure reaches the caller of BaseWidgetModel.fromJson.
            return when (type) {
                AppWidgetType.MEMORIAL -> MemorialWidgetModel.fromJson(data)
                AppWidgetType.QUESTION -> QuestionWidgetModel.fromJson(data)
                AppWidgetType.MOOD -> MoodWidgetModel.fromJson(data)
                AppWidgetType.DAODAO -> DaoDaoWidgetModel.fromJson(data)
                AppWidgetType.MENSTRUATION -> MenstruationWidgetModel.fromJson(data)
                AppWidgetType.PET -> PetWidgetModel.fromJson(data)
                AppWidgetType.INTIMACY -> IntimacyWidgetModel.fromJson(data)
                AppWidgetType.BETTER -> BetterWidgetModel.fromJson(data)
                AppWidgetType.TODAYDIARYMOOD -> TodayMoodWidgetModel.fromJson(data)
                AppWidgetType.COMPANION -> CompanionWidgetModel.fromJson(data)
            }
        }

        /**
         * 从 JSON 字符串解析为 BaseWidgetModel，并根据 type 映射 data 字段
         */
        fun fromJson(json: String): BaseWidgetModel {
            // Malformed JSON makes the JSONObject constructor throw JSONException, and a missing
            // type field makes getString throw as well; neither is caught here.
            val jsonObject = JSONObject(json)
            val typeString = jsonObject.getString("type")
            // Type values match enum names once uppercased, so "todayDiaryMood" becomes
            // TODAYDIARYMOOD; uppercase() ignores the device locale, and an unknown value makes
            // valueOf throw IllegalArgumentException.
            val type = AppWidgetType.valueOf(typeString.uppercase())

            // 解析 isSmall 字段，默认为 true
            val isSmall = jsonObject.optBoolean("isSmall", true)

            // 获取原始 data 字段
            val rawData = jsonObject.optString("data", "")

            // isSmall is true when absent. A missing data field arrives here as an empty string,
            // and a nested JSON object arrives as its JSON text, because optString turns
            // non-string values into strings.
            val dataModel = mapDataToModel(type, rawData)
            return BaseWidgetModel(type, isSmall, dataModel)
        }

        /**
         * 根据 Provider 类名获取对应的 BaseWidgetModel
         * @param providerName Provider 类名
         * @param originalData 原始的 widgetModel 数据，如果是对应类型则使用，否则为 null
         */
        fun fromProviderName(providerName: String?, originalData: Any?): BaseWidgetModel {
            // Matches a provider's simple class name, undoing createComponentName: e.g.
            // "MoodMediumWidgetProvider" gives MOOD with isSmall = false. originalData is kept
            // only if as? finds it is that type's model class, otherwise data is null. A null or
            // unknown name falls to a small MEMORIAL with null data.
            return when (providerName) {
                // DAODAO, small
                "DaoDaoSmallWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.DAODAO,
                    isSmall = true,
                    data = originalData as? DaoDaoWidgetModel
                )

                // INTIMACY, medium
                "IntimacyMediumWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.INTIMACY,
                    isSmall = false,
                    data = originalData as? IntimacyWidgetModel
                )

                // TODAYDIARYMOOD, medium
                "TodayMoodMediumWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.TODAYDIARYMOOD,
                    isSmall = false,
                    data = originalData as? TodayMoodWidgetModel
                )

                // PET, small
                "PetSmallWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.PET,
                    isSmall = true,
                    data = originalData as? PetWidgetModel
                )

                // MENSTRUATION, small
                "MenstruationSmallWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.MENSTRUATION,
                    isSmall = true,
                    data = originalData as? MenstruationWidgetModel
                )
                "MenstruationMediumWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.MENSTRUATION,
                    isSmall = false,
                    data = originalData as? MenstruationWidgetModel
                )
                "CompanionSmallWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.COMPANION,
                    isSmall = true,
                    data = originalData as? CompanionWidgetModel
                )
                // MEMORIAL, medium
                "MemorialMediumWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.MEMORIAL,
                    isSmall = false,
                    data = originalData as? MemorialWidgetModel
                )

                // QUESTION, small
                "QuestionSmallWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.QUESTION,
                    isSmall = true,
                    data = originalData as? QuestionWidgetModel
                )

                // BETTER, small
                "BetterSmallWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.BETTER,
                    isSmall = true,
                    data = originalData as? BetterWidgetModel
                )

                // MEMORIAL, small
                "MemorialSmallWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.MEMORIAL,
                    isSmall = true,
                    data = originalData as? MemorialWidgetModel
                )

                // MOOD, medium
                "MoodMediumWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.MOOD,
                    isSmall = false,
                    data = originalData as? MoodWidgetModel
                )

                // MOOD, small
                "MoodSmallWidgetProvider" -> BaseWidgetModel(
                    type = AppWidgetType.MOOD,
                    isSmall = true,
                    data = originalData as? MoodWidgetModel
                )

                // 默认值
                else -> BaseWidgetModel(
                    type = AppWidgetType.MEMORIAL,
                    isSmall = true,
                    data = null
                )
            }
        }
    }
}
