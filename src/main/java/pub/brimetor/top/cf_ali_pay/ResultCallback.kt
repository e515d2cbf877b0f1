/*
 * Answers a Flutter method call with a PayState, converted to a map and passed to success.
 */
package pub.brimetor.top.cf_ali_pay

import pay.PayCallback
import io.flutter.plugin.common.MethodChannel.Result
import pub.brimetor.top.cf_alipay_auth.core.AuthResult as PayState

class ResultCallback(private val result: Result): PayCallback {
    override fun onPayResult(payState: PayState) {
        result.success(payState.toMap())
    }
}
