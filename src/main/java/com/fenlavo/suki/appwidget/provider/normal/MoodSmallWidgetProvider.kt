/*
 * Configures NormalBaseWidgetProvider with alarm request code 10091, provider name and log tag.
 */
package com.fenlavo.suki.appwidget.provider.normal

class MoodSmallWidgetProvider : NormalBaseWidgetProvider() {

    override fun getWidgetId() = 10091

    override fun getProviderName() = "MoodSmallWidgetProvider"

    override fun getLogTag() = "MoodSmallWidgetProvider"
}
