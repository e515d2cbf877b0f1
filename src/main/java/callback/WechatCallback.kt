package callback

import top.brimetor.cf_wechat.model.ResultHolder

/**
 * What WechatInstance reports to the places that use WeChat; each implements the results it waits for.
 */
interface WechatCallback {
    fun onAuth(result: ResultHolder) {}

    fun onPay(result: ResultHolder) {}

    fun onShare(result: ResultHolder) {}
}
