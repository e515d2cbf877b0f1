/*
 * Configures NormalBaseWidgetProvider with alarm request code 10092, provider name and log tag.
 */
package com.fenlavo.suki.appwidget.provider.normal

class PetSmallWidgetProvider : NormalBaseWidgetProvider() {

    override fun getWidgetId() = 10092

    override fun getProviderName() = "PetSmallWidgetProvider"

    override fun getLogTag() = "PetSmallWidgetProvider"
}
