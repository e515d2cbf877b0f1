/*
 * Parses a string as a JSON object; malformed text throws JSONException.
 */
package top.brimetor.cf_base_analysis

import org.json.JSONObject

fun String.toJsonObject(): JSONObject {
    return JSONObject(this)
}
