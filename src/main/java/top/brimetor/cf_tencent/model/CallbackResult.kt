/*
 * Holds one QQ result whose code and message are fixed at creation; data is attached afterwards,
 * only through setData.
 */
package top.brimetor.cf_tencent.model

/**
 * One QQ outcome: code 0 success, -1 failure (a code no share result code has, so shares report it as unKnow);
 * data carries the sign-in's ids.
 */
class CallbackResult(val code: Int, val message: String?) {
    var data: Map<String, Any?>? = null
        private set

    fun setData(data: Map<String, Any?>) {
        this.data = data
    }

    companion object {
        /**
         * Success carries an empty message, not null.
         */
        fun success() = CallbackResult(0, "")

        fun successWithMessage(msg: String) = CallbackResult(0, msg)

        fun failure(error: String) = CallbackResult(-1, error)
    }
}
