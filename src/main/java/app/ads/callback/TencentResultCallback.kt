package app.ads.callback

import top.brimetor.cf_tencent.model.CallbackResult

/**
 * Both callbacks may receive a null result.
 */
interface TencentResultCallback {
    fun onSuccess(result: CallbackResult?)
    fun onFailure(result: CallbackResult?)
}
