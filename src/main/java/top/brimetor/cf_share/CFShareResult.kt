/*
 * Packs a share outcome into JSON: code as the enum ordinal, msg never null.
 */
package top.brimetor.cf_share

import org.json.JSONObject

data class CFShareResult(val code: CFShareResultCode, val msg: String?) {
    fun toJson(): String {
        return JSONObject().apply {
            put("code", code.ordinal)
            put("msg", msg ?: "")
        }.toString()
    }
}
