/*
 * Turns the Tencent SDK's union-id response into one auth result sent to each registered
 * TencentResultCallback. LoginListener stores the access token here before asking UnionInfo for
 * the union id with this object as listener, so onComplete merges that token with the openid and
 * unionid read from the response. Each handler takes a snapshot of the callback list while holding
 * the list's lock, then reports success or a failure message to each callback in it.
 */
package top.brimetor.cf_tencent

import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject
import top.brimetor.cf_tencent.model.CallbackResult

class AuthListener : IUiListener {
    /**
     * Empty until setAccessToken is called; LoginListener sets it before the union-id request, so
     * a success result carries it.
     */
    private var accessToken: String = ""
    fun setAccessToken(token: String) {
        this.accessToken = token
    }

    override fun onComplete(response: Any?) {
        synchronized(TencentInstance.getCallbacks()) {
            // Iterating a copy lets a callback call removeCallback during dispatch; that call
            // reenters the same monitor on this thread and changes only the live list, not this
            // snapshot.
            val iterator = TencentInstance.copyCallbacks().iterator()
            if (response is JSONObject) {
                // Missing openid or unionid keys become empty strings through optString rather
                // than failing.
                val data = mapOf(
                    "accessToken" to accessToken,
                    "openId" to response.optString("openid"),
                    "unionId" to response.optString("unionid"),
                    "msg" to "授权成功"
                )
                val result = CallbackResult.successWithMessage(msg = "授权成功")
                result.setData(data)
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    next.onAuthResult(result)
                }
            } else {
                // A response that is not a JSONObject, including null, is reported as a failure.
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    next.onAuthResult(CallbackResult.failure(error = "授权失败"))
                }
            }
        }
    }

    override fun onCancel() {
        synchronized(TencentInstance.getCallbacks()) {
            val iterator = TencentInstance.copyCallbacks().iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                next.onAuthResult(CallbackResult.failure(error = "授权取消"))
            }
        }
    }

    /**
     * The UiError is ignored, so every error yields the same failure message.
     */
    override fun onError(error: UiError?) {
        synchronized(TencentInstance.getCallbacks()) {
            val iterator = TencentInstance.copyCallbacks().iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                next.onAuthResult(CallbackResult.failure(error = "授权失败"))
            }
        }
    }

    override fun onWarning(code: Int) {

    }
}
