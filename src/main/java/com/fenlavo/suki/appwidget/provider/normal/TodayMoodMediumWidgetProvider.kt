/*
 * A medium "today mood" widget provider that only supplies its request code, provider name and log
 * tag to NormalBaseWidgetProvider.
 */
package com.fenlavo.suki.appwidget.provider.normal

/**
 * 今日情绪
 */
class TodayMoodMediumWidgetProvider : NormalBaseWidgetProvider() {

    private val className = TodayMoodMediumWidgetProvider::class.java.simpleName

    companion object {
        const val TAG = "TodayMoodMediumWidgetProvider"
        const val REQUEST_CODE = 10097
    }

    override fun getWidgetId() = REQUEST_CODE

    override fun getProviderName() = TAG

    override fun getLogTag() = className

}
