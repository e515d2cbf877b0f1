/*
 * Reports the outcome of one share request to each registered TencentResultCallback, dispatching
 * over a snapshot taken under the callback list's lock, as AuthListener does.
 * TencentInstance.share sets the started flag once it has handed the request to the SDK, and that
 * flag decides how a cancel is reported.
 */
package top.brimetor.cf_tencent

import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import top.brimetor.cf_tencent.model.CallbackResult

class ShareListener : IUiListener {
    /**
     * Stays false when share aborts before reaching the SDK.
     */
    private var started = false

    fun setStarted(started: Boolean) {
        this.started = started
    }

    override fun onComplete(response: Any?) {
        synchronized(TencentInstance.getCallbacks()) {
            val iterator = TencentInstance.copyCallbacks().iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                next.onShareResult(CallbackResult.success())
            }
        }
    }

    override fun onCancel() {
        synchronized(TencentInstance.getCallbacks()) {
            val iterator = TencentInstance.copyCallbacks().iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                // After setStarted(true) a cancel, including one from
                // TencentInstance.cancelPending, is reported as success; before it, as a failure.
                if (started) {
                    next.onShareResult(CallbackResult.success())
                } else {
                    next.onShareResult(CallbackResult.failure(error = "取消分享"))
                }
            }
        }
    }

    override fun onError(error: UiError?) {
        synchronized(TencentInstance.getCallbacks()) {
            val iterator = TencentInstance.copyCallbacks().iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                // Uses the SDK's error message when present; the null errors passed by
                // TencentInstance.share fall back to the default text.
                next.onShareResult(CallbackResult.failure(error = error?.errorMessage ?: "分享失败"))
            }
        }
    }

    override fun onWarning(code: Int) {

    }
}
