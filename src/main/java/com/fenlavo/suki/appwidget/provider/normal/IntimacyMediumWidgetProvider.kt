/*
 * Configures NormalBaseWidgetProvider with alarm request code 10089, provider name and log tag.
 */
package com.fenlavo.suki.appwidget.provider.normal

class IntimacyMediumWidgetProvider :NormalBaseWidgetProvider(){

    override fun getWidgetId() = 10089

    override fun getProviderName() = "IntimacyMediumWidgetProvider"

    override fun getLogTag() = "IntimacyMediumWidgetProvider"
}
