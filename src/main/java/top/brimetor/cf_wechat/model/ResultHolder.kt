/*
 * Holds a mutable result made of an integer code, a message and an optional extra map.
 */
package top.brimetor.cf_wechat.model

class ResultHolder {
    companion object {
        fun create(code: Int = -1, message: String = ""): ResultHolder {
            val holder = ResultHolder()
            holder.code = code
            holder.message = message
            return holder
        }

        /**
         * Leaves code at 0 here, unlike create, which defaults it to -1.
         */
        fun ofMessage(message: String) = ResultHolder().apply {
            this.message = message
        }
    }

    var code: Int = 0
    var message: String = ""
    var extra: Map<String, Any>? = null
}
