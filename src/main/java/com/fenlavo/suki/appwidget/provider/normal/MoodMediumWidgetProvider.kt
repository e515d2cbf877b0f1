/*
 * Configures NormalBaseWidgetProvider with alarm request code 10094, provider name and log tag.
 */
package com.fenlavo.suki.appwidget.provider.normal

class MoodMediumWidgetProvider : NormalBaseWidgetProvider() {

    override fun getWidgetId() = 10094

    override fun getProviderName() = "MoodMediumWidgetProvider"

    override fun getLogTag() = "MoodMediumWidgetProvider"
}
