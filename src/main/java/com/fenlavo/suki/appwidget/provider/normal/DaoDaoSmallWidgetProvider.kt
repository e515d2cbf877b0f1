/*
 * Configures NormalBaseWidgetProvider with alarm request code 10088, provider name and log tag.
 */
package com.fenlavo.suki.appwidget.provider.normal

class DaoDaoSmallWidgetProvider : NormalBaseWidgetProvider() {

    override fun getWidgetId() = 10088

    override fun getProviderName() = "DaoDaoSmallWidgetProvider"

    override fun getLogTag() = "DaoDaoSmallWidgetProvider"
}
