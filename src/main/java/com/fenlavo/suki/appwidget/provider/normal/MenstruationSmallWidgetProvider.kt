/*
 * Configures NormalBaseWidgetProvider with alarm request code 10090, provider name and log tag.
 */
package com.fenlavo.suki.appwidget.provider.normal

class MenstruationSmallWidgetProvider :NormalBaseWidgetProvider(){

    override fun getWidgetId() = 10090

    override fun getProviderName() = "MenstruationSmallWidgetProvider"

    override fun getLogTag() = "MenstruationSmallWidgetProvider"
}
