/*
 * Generic backend envelope, with open members so subclasses can override them; a null code counts
 * as failure.
 */
package top.brimetor.cf_net.response

import androidx.annotation.Keep

/**
 * A backend answer as Gson reads it; the backend answers code 200 on success.
 */
@Keep
open class ApiResponse<T>(open val data: T? = null, open val code: Int? = null, open val msg: String? = null) {
    fun successful(): Boolean = code == 200
}
