/*
 * Writes WeChat pay log lines through Logger2 at info or error level, each with a fixed tag
 * prefix.
 */
package wechat.pay

import top.brimetor.cf_base_log.Logger2

object WechatPayLogger {
    fun logInfo(content: String) {
        Logger2.getInstance().info("[CFPay:wx]=>${content}")
    }

    fun logError(content: String) {
        Logger2.getInstance().error("[CFPay:wx]=>${content}")
    }
}
