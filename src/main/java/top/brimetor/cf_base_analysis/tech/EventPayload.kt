/*
 * Joins a batch of stored UTF-8 JSON event records into one object under an "events" array and
 * serializes it without indentation.
 */
package top.brimetor.cf_base_analysis.tech

import org.json.JSONArray
import org.json.JSONObject
import top.brimetor.cf_base_analysis.toJsonObject

internal fun Array<ByteArray>.toPayload(): String {
    val root = JSONObject()
    val eventsArray = JSONArray()
    forEach { bytes -> eventsArray.put(String(bytes, Charsets.UTF_8).toJsonObject()) }
    root.put("events", eventsArray)
    return root.toString(0)
}
