package pay

import pub.brimetor.top.cf_alipay_auth.core.AuthResult as PayState

/** Told of a payment's outcome. */
interface PayCallback {
    fun onPayResult(payState: PayState)
}
