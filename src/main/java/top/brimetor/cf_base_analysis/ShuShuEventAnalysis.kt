/*
 * Provider for per-user events. trackUserEvent builds one JSON record per call and pushes its
 * UTF-8 bytes to the reporter. buildPayload turns stored records back into JSON objects under
 * "datas" for upload to the remote-config URL.
 */
package top.brimetor.cf_base_analysis

import config.RemoteConfig
import logging.LogHub
import org.json.JSONArray
import org.json.JSONObject

class ShuShuEventAnalysis : AnalysisProvider() {
    companion object Launcher {
        private var started = false
        fun launch() {
            if (started) return
            ShuShuEventAnalysis().start()
            started = true
        }
    }
    override val moduleName: String get() = "ShuShuEventAnalysis"

    override fun buildPayload(data: Array<ByteArray>): JSONObject {
        val json = JSONObject()
        val array = JSONArray()
        data.forEach {
            array.put(String(it, Charsets.UTF_8).toJsonObject())
        }
        json.put("datas", array)
        return json
    }

    override val reportUrl: String get() = RemoteConfig.getInstance().getString("shushu/event_url","") ?: ""

    override fun trackUserEvent(userID: String, name: String, args: Map<String, Any?>?) {
        // A call whose args are null or lack a Long "__timestamp__" is logged and dropped; an Int
        // value also fails this cast.
        val timeStamp = args?.get("__timestamp__") as? Long
        if (timeStamp==null){
            LogHub.logger(moduleName).info("事件埋点上报时间戳不合法~~")
            return
        }
        // args cannot be null here, because a null map fails the timestamp check. The timestamp
        // key is removed so it appears only at the top level and not among the properties.
        val eventArgs = args.minus("__timestamp__")
        val dataJson = JSONObject().apply {
            put("biz", CFAnalysisHelper.biz)
            put("account_id", userID)
            put("distinct_id", CFAnalysisHelper.deviceId)
            put("timestamp", timeStamp)
            // Resulting shape: {biz, account_id, distinct_id, timestamp, event:{name,
            // properties}}, serialized without indentation.
            put("event", JSONObject().apply {
                put("name", name)
                put("properties", JSONObject(eventArgs))
            })
        }.toString(0)
        reporter?.push(dataJson.toUtf8Bytes())
    }

}
