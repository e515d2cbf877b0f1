/*
 * Carries a failed request's error code and message, with code mutable.
 */
package top.brimetor.cf_net.response

import androidx.annotation.Keep

@Keep
data class FailureResponse<T>(override var code: Int?, override val msg: String?) :
    ApiResponse<T>(code = code, msg = msg)
