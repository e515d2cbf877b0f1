/*
 * Configures NormalBaseWidgetProvider with alarm request code 10096, provider name and log tag.
 */
package com.fenlavo.suki.appwidget.provider.normal

class BetterSmallWidgetProvider : NormalBaseWidgetProvider() {

    override fun getWidgetId() = 10096

    override fun getProviderName() = "BetterSmallWidgetProvider"

    override fun getLogTag() = "BetterSmallWidgetProvider"
}
