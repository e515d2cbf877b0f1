/*
 * Holds the outcome of a payment or authorization call and flattens it into a string-keyed map
 * that a Flutter method channel can return.
 */
package pub.brimetor.top.cf_alipay_auth.core

data class AuthResult(
    val success: Boolean,
    val errorCode: Int = 0,
    val msg: String = "",
    val resultCode: String = "",
    val resultData: Map<String, Any> = emptyMap(),
) {
    /**
     * The keys match the property names, so the Dart side reads the same field names.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "success" to success,
            "errorCode" to errorCode,
            "msg" to msg,
            "resultCode" to resultCode,
            "resultData" to resultData,
        )
    }

    override fun toString(): String {
        return "AuthResult(success=$success, errorCode=$errorCode, msg='$msg',resultCode='$resultCode', resultData=$resultData)"
    }
}
