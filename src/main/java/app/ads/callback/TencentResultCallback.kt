package app.ads.callback

import top.brimetor.cf_tencent.model.CallbackResult

/**
 * Told of QQ sign-in and share outcomes; each implements the results it waits for.
 */
interface TencentResultCallback {
    fun onAuthResult(result: CallbackResult) {}
    fun onShareResult(result: CallbackResult) {}
}
