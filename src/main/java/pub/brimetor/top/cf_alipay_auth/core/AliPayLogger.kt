/*
 * Sends info and error messages to the shared LogHub instance under one fixed tag.
 */
package pub.brimetor.top.cf_alipay_auth.core

import logging.LogHub

internal object AliPayLogger {
    fun logInfo(message: String) {
        LogHub.instance.tag("[CfPay:ali]").info(message)
    }

    fun logError(message: String, throwable: Throwable) {
        LogHub.instance.tag("[CfPay:ali]").error(throwable, message)
    }
}
