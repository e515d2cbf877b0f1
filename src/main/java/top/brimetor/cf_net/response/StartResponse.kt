package top.brimetor.cf_net.response

import androidx.annotation.Keep

/**
 * A request has started; no result yet.
 */
@Keep
class StartResponse<T> : ApiResponse<T>()
