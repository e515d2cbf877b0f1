/*
 * Configures NormalBaseWidgetProvider with alarm request code 10095, provider name and log tag.
 */
package com.fenlavo.suki.appwidget.provider.normal

class MenstruationMediumWidgetProvider : NormalBaseWidgetProvider() {

    override fun getWidgetId() = 10095

    override fun getProviderName() = "MenstruationMediumWidgetProvider"

    override fun getLogTag() = "MenstruationMediumWidgetProvider"
}
